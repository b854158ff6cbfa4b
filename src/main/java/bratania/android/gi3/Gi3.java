package bratania.android.gi3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * In-app broadcasts, on {@link LocalBroadcastManager}.
 */
public final class Gi3 {

    private Gi3() {
    }

    /**
     * Makes a filter for the given actions.
     *
     * @param dataScheme data scheme to add, or {@code null} for none.
     * @param actions    actions to add.
     */
    @NonNull
    public static IntentFilter newIntentFilter(@Nullable final String dataScheme, final String... actions) {
        final IntentFilter filter = new IntentFilter();
        // Once a scheme is added, an intent matches only if its data has that scheme, so intents
        // without data no longer match.
        if (dataScheme != null)
            filter.addDataScheme(dataScheme);
        // A null actions array adds no action.
        if (actions != null) {
            for (final String action : actions)
                filter.addAction(action);
        }
        return filter;
    }

    /**
     * Sends an in-app broadcast of the given action.
     */
    public static void sendBroadcast(@NonNull final Context context, @NonNull final String action) {
        sendBroadcast(context, new Intent(action));
    }

    /**
     * Sends an in-app broadcast.
     */
    public static void sendBroadcast(@NonNull final Context context, @NonNull final Intent intent) {
        // LocalBroadcastManager delivers only inside this process, later, on the main thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Registers a receiver for in-app broadcasts.
     */
    public static void registerReceiver(@NonNull final Context context, @NonNull final BroadcastReceiver receiver,
                                        @NonNull final IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Unregisters a receiver registered with {@link #registerReceiver(Context, BroadcastReceiver, IntentFilter)}.
     */
    public static void unregisterReceiver(@NonNull final Context context, @NonNull final BroadcastReceiver receiver) {
        // Unregister here rather than through the Context, since the receiver is registered with
        // LocalBroadcastManager, not the system.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
