package bratania.android.wls;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import bratania.android.underdogs.CallSuper;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * A service that holds a partial wake lock while its state is {@link #STATE_WORKING}, and tells its
 * registered {@link IWakeLockServiceEventListener}s about state changes.
 */
public abstract class WakeLockService extends Service {

    /** The service is idle. */
    public static final int STATE_IDLE = -1;
    /** The service is working. The wake lock is held. */
    public static final int STATE_WORKING = -2;

    private final RemoteCallbackList<IWakeLockServiceEventListener> listeners = new RemoteCallbackList<>();
    private final Object lock = new Object();
    private PowerManager.WakeLock wakeLock;
    /**
     * Volatile, so getState reads the latest value without taking the lock.
     */
    private volatile int state = STATE_IDLE;

    private final IWakeLockService.Stub binder = new IWakeLockService.Stub() {
        @Override
        public void registerEventListener(final IWakeLockServiceEventListener listener) {
            if (listener == null)
                return;
            // Registration and the first report run under the lock that setState holds. A state
            // change therefore cannot slip between them and leave the new listener one change
            // behind.
            synchronized (lock) {
                // register returns false after kill() or when the listener's process is gone. Such
                // a listener gets no state.
                if (!listeners.register(listener))
                    return;
                try {
                    listener.onStateChanged(state);
                } catch (RemoteException e) {
                    // Dead listener. The list drops it.
                }
            }
        }

        @Override
        public void unregisterEventListener(final IWakeLockServiceEventListener listener) {
            if (listener != null)
                listeners.unregister(listener);
        }

        @Override
        public Bundle getBundleValue(final String key) {
            return WakeLockService.this.getBundleValue(key);
        }
    };

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        synchronized (lock) {
            // Releases a lock that is still held when the service is destroyed while working.
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
        // After kill, every listener is dropped and later register calls return false.
        listeners.kill();
        super.onDestroy();
    }

    /**
     * @return the current state.
     */
    public int getState() {
        return state;
    }

    /**
     * Stores the new state, acquires the wake lock for {@link #STATE_WORKING} (releases it otherwise),
     * then tells every listener.
     */
    protected void setState(final int newState) {
        synchronized (lock) {
            state = newState;
            if (newState == STATE_WORKING) {
                if (wakeLock == null) {
                    final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                    // Not reference counted, so repeated WORKING states acquire more than once,
                    // and a single release still frees the lock.
                    wakeLock.setReferenceCounted(false);
                }
                // No timeout: the lock stays held until a non-WORKING state or onDestroy.
                wakeLock.acquire();
            } else if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

            // The broadcast runs inside the lock. beginBroadcast must not run again before
            // finishBroadcast, and listeners see changes in the order they were set.
            final int count = listeners.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    try {
                        listeners.getBroadcastItem(i).onStateChanged(newState);
                    } catch (RemoteException e) {
                        // Dead listener. The list drops it.
                    }
                }
            } finally {
                listeners.finishBroadcast();
            }
        }
    }

    /**
     * @return a value by its key. Subclasses override this. The default is {@code null}.
     */
    @Nullable
    protected Bundle getBundleValue(@NonNull final String key) {
        return null;
    }
}
