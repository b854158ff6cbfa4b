// A small stand-in written for this project for the class android.arch.lifecycle.ViewModelProviders.
package android.arch.lifecycle;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives a {@link ViewModelProvider} for an activity or fragment. Each owner has one store. The
 * store is cleared when the owner is destroyed, unless its activity is changing configurations:
 * then the store is handed to the next owner of the same class (and the same task, id and tag).
 */
public final class ViewModelProviders {

    /** Stores of live owners. */
    private static final Map<LifecycleOwner, Map<String, ViewModel>> STORES = new WeakHashMap<>();
    /** Stores kept across a configuration change, by owner key. */
    private static final Map<String, Map<String, ViewModel>> RETAINED = new HashMap<>();

    private ViewModelProviders() {
    }

    /**
     * @return the provider for the activity's models.
     */
    public static ViewModelProvider of(final FragmentActivity activity) {
        return new ViewModelProvider(storeOf(activity, activity, key(activity)),
                new ViewModelProvider.AndroidViewModelFactory(activity.getApplication()));
    }

    /**
     * @return the provider for the fragment's models.
     * @throws IllegalStateException if the fragment is not attached to an activity.
     */
    public static ViewModelProvider of(final Fragment fragment) {
        final Activity activity = fragment.getActivity();
        if (activity == null)
            throw new IllegalStateException("Fragment is not attached: " + fragment);
        return new ViewModelProvider(storeOf(fragment, activity, activity.getTaskId() + "/" + key(fragment)),
                new ViewModelProvider.AndroidViewModelFactory(activity.getApplication()));
    }

    private static String key(final FragmentActivity activity) {
        return activity.getClass().getName() + "#" + activity.getTaskId();
    }

    private static String key(final Fragment fragment) {
        return fragment.getClass().getName() + "#" + fragment.getId() + "#" + fragment.getTag();
    }

    private static synchronized Map<String, ViewModel> storeOf(final LifecycleOwner owner, final Activity activity,
                                                               final String key) {
        Map<String, ViewModel> store = STORES.get(owner);
        if (store != null)
            return store;

        store = RETAINED.remove(key);
        if (store == null)
            store = new HashMap<>();
        STORES.put(owner, store);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(final LifecycleOwner source, final Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    onOwnerDestroyed(owner, activity.isChangingConfigurations(), key);
                }
            }
        });
        return store;
    }

    private static synchronized void onOwnerDestroyed(final LifecycleOwner owner, final boolean changingConfigurations,
                                                      final String key) {
        final Map<String, ViewModel> store = STORES.remove(owner);
        if (store == null)
            return;
        if (changingConfigurations) {
            clear(RETAINED.put(key, store));
        } else {
            clear(store);
        }
    }

    private static void clear(final Map<String, ViewModel> store) {
        if (store == null)
            return;
        for (final ViewModel model : store.values())
            model.clear();
        store.clear();
    }
}
