package bratania.android.wls;

import android.os.Message;

/**
 * Listener of events of an IWakeLockService.
 */
interface IWakeLockServiceEventListener {

    /** Called when the state of the service changes. */
    void onStateChanged(int newState);

    /** Called when the service sends a message. */
    void onMessage(in Message msg);
}
