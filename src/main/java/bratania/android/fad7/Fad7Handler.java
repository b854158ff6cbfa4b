package bratania.android.fad7;

import android.os.Handler;
import android.os.Message;

import bratania.android.underdogs.NonNull;

/**
 * Handler of messages sent by {@link Fad7}: each message carries its sender in {@link Message#obj}
 * and the sender's task ID in {@link Message#arg1}.
 */
public class Fad7Handler extends Handler {

    /**
     * Final, so subclasses handle messages only through the three-argument overload below.
     */
    @Override
    public final void handleMessage(final Message msg) {
        // Messages whose obj is not a Fad7, null included, are dropped without a call.
        if (msg.obj instanceof Fad7)
            handleMessage((Fad7) msg.obj, msg.arg1, msg);
    }

    /**
     * @param fad7 the sender.
     * @param taskId the sender's task ID.
     * @param msg the message.
     */
    public void handleMessage(@NonNull final Fad7 fad7, final int taskId, @NonNull final Message msg) {
    }
}
