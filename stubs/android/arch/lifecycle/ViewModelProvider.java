// A small stand-in written for this project for the class android.arch.lifecycle.ViewModelProvider.
package android.arch.lifecycle;

import android.app.Application;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Gives the {@link ViewModel}s of one owner, creating each class once.
 */
public class ViewModelProvider {

    /**
     * Creates view models.
     */
    public interface Factory {

        /**
         * @return a new instance of {@code modelClass}.
         */
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    /**
     * Creates {@link AndroidViewModel}s through their (Application) constructor, also where the
     * class or constructor is not public.
     */
    public static class AndroidViewModelFactory implements Factory {

        private final Application application;

        public AndroidViewModelFactory(final Application application) {
            this.application = application;
        }

        @Override
        public <T extends ViewModel> T create(final Class<T> modelClass) {
            try {
                // Only the (Application) constructor is tried; for non-AndroidViewModel classes
                // the library falls back to the no-argument constructor, where this stub throws.
                final Constructor<T> constructor = modelClass.getDeclaredConstructor(Application.class);
                constructor.setAccessible(true);
                return constructor.newInstance(application);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

    private static final String KEY_PREFIX = "android.arch.lifecycle.ViewModelProvider.DefaultKey:";

    private final Map<String, ViewModel> store;
    private final Factory factory;

    /**
     * @param store   where the models of one owner are kept, by key.
     * @param factory creates missing models.
     */
    public ViewModelProvider(final Map<String, ViewModel> store, final Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    /**
     * @return the model of the given class, created on first use.
     */
    public <T extends ViewModel> T get(final Class<T> modelClass) {
        final String key = KEY_PREFIX + modelClass.getName();
        synchronized (store) {
            final ViewModel existing = store.get(key);
            if (modelClass.isInstance(existing))
                return modelClass.cast(existing);
            final T model = factory.create(modelClass);
            store.put(key, model);
            return model;
        }
    }
}
