package bratania.android.wls;

import android.os.Bundle;
import bratania.android.wls.IWakeLockServiceEventListener;

/**
 * Interface of a service that holds a wake lock while working.
 */
interface IWakeLockService {

    /** Registers a listener. It is told the current state at once. */
    void registerEventListener(IWakeLockServiceEventListener listener);

    /** Unregisters a listener. */
    void unregisterEventListener(IWakeLockServiceEventListener listener);

    /** Returns a value of the service by its key, or null. */
    Bundle getBundleValue(String key);
}
