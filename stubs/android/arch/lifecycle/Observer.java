// A small stand-in written for this project for the class android.arch.lifecycle.Observer.
package android.arch.lifecycle;

/**
 * Receives values from a {@link LiveData}.
 *
 * @param <T> type of the values.
 */
public interface Observer<T> {

    /**
     * Called with a new value.
     */
    void onChanged(T t);
}
