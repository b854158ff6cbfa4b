// A small stand-in written for this project for the class android.arch.lifecycle.AndroidViewModel.
package android.arch.lifecycle;

import android.app.Application;

/**
 * A {@link ViewModel} that knows the {@link Application}.
 */
public class AndroidViewModel extends ViewModel {

    private final Application application;

    /**
     * @param application the application.
     */
    public AndroidViewModel(final Application application) {
        this.application = application;
    }

    /**
     * @return the application.
     */
    @SuppressWarnings("unchecked")
    public <T extends Application> T getApplication() {
        return (T) application;
    }
}
