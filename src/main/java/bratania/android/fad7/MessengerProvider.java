package bratania.android.fad7;

import android.os.Messenger;

import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * Gives a {@link Fad7} the messenger that receives its messages.
 */
public interface MessengerProvider {

    /**
     * @param fad7 the fragment that sends a message.
     * @return the messenger for that fragment, or {@code null} to receive nothing.
     */
    @Nullable
    Messenger getMessenger(@NonNull Fad7 fad7);
}
