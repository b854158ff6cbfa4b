// A small stand-in written for this project for the class android.arch.lifecycle.ViewModelProviders.
package android.arch.lifecycle;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives a {@link ViewModelProvider} for an activity or fragment. Each owner has one store, cleared
 * when the owner is destroyed.
 */
public final class ViewModelProviders {

    private static final Map<LifecycleOwner, Map<String, ViewModel>> STORES = new WeakHashMap<>();

    private ViewModelProviders() {
    }

    public static ViewModelProvider of(final FragmentActivity activity) {
        return of(activity, activity.getApplication());
    }

    public static ViewModelProvider of(final Fragment fragment) {
        return of(fragment, fragment.getActivity().getApplication());
    }

    private static synchronized ViewModelProvider of(final LifecycleOwner owner, final Application application) {
        Map<String, ViewModel> store = STORES.get(owner);
        if (store == null) {
            final Map<String, ViewModel> newStore = new HashMap<>();
            STORES.put(owner, newStore);
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(final LifecycleOwner source, final Lifecycle.Event event) {
                    // Models are cleared on every ON_DESTROY here, even when an activity is only
                    // being recreated for a configuration change; the library keeps them across
                    // such a recreation.
                    if (event != Lifecycle.Event.ON_DESTROY)
                        return;
                    source.getLifecycle().removeObserver(this);
                    synchronized (ViewModelProviders.class) {
                        STORES.remove(owner);
                    }
                    for (final ViewModel model : newStore.values())
                        model.clear();
                }
            });
            store = newStore;
        }
        // Every model class here needs an (Application) constructor, while the library's factory
        // builds plain ViewModel subclasses through their no-argument constructor.
        return new ViewModelProvider(store, new ViewModelProvider.AndroidViewModelFactory(application));
    }
}
