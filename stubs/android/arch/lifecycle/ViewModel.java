// A small stand-in written for this project for the class android.arch.lifecycle.ViewModel.
package android.arch.lifecycle;

/**
 * Holds data for an activity or fragment, kept until its owner is finally destroyed.
 */
public abstract class ViewModel {

    /**
     * Called when this model is no longer used and is about to be dropped.
     */
    protected void onCleared() {
    }

    /**
     * Clears this model.
     */
    final void clear() {
        onCleared();
    }
}
