// A small stand-in written for this project for the class android.arch.lifecycle.LiveData.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A value holder whose observers get its values while their owners are at least started.
 *
 * @param <T> type of the value.
 */
public abstract class LiveData<T> {

    private final List<Binding> bindings = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private T value;
    /** Number of values set so far. 0 means no value yet. */
    private int version;

    /**
     * Observes this data while {@code owner} is at least started. The observer is removed when the
     * owner is destroyed. Main thread only.
     */
    public void observe(final LifecycleOwner owner, final Observer<T> observer) {
        assertMainThread("observe");
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        for (final Binding binding : bindings) {
            if (binding.observer == observer) {
                if (binding.owner != owner)
                    throw new IllegalArgumentException("Cannot add the same observer with different owners");
                return;
            }
        }
        final Binding binding = new Binding(owner, observer);
        bindings.add(binding);
        owner.getLifecycle().addObserver(binding);
    }

    /**
     * @return the current value, or {@code null} if none was set.
     */
    public T getValue() {
        return value;
    }

    /**
     * Sets the value and gives it to active observers. Main thread only.
     */
    protected void setValue(final T value) {
        assertMainThread("setValue");
        this.value = value;
        version++;
        for (final Binding binding : new ArrayList<>(bindings))
            binding.deliver();
    }

    /**
     * Sets the value on the main thread, from any thread.
     */
    protected void postValue(final T value) {
        // Each call posts its own task, so every value is set and delivered; the real LiveData
        // drops all but the last value posted before the main thread runs.
        mainHandler.post(() -> setValue(value));
    }

    private static void assertMainThread(final String method) {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Cannot invoke " + method + " on a background thread");
    }

    /**
     * Ties an observer to the lifecycle of its owner.
     */
    private final class Binding implements GenericLifecycleObserver {

        final LifecycleOwner owner;
        final Observer<T> observer;
        int lastVersion;

        Binding(final LifecycleOwner owner, final Observer<T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(final LifecycleOwner source, final Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                detach();
            else
                deliver();
        }

        /** Gives the latest value to the observer if it is active and has not seen it. */
        void deliver() {
            if (!bindings.contains(this) || lastVersion >= version
                    || !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                return;
            lastVersion = version;
            observer.onChanged(value);
        }

        void detach() {
            bindings.remove(this);
            owner.getLifecycle().removeObserver(this);
        }
    }
}
