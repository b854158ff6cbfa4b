package bratania.android.wls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import bratania.android.underdogs.NonNull;

/**
 * Shows toasts from any thread.
 */
public final class ToastsService {

    private ToastsService() {
    }

    /**
     * Shows a long toast of the given string resource on the main thread.
     */
    public static void startToShowLongToast(@NonNull final Context context, final int resId) {
        // The application context keeps a posted toast from holding on to an activity that may
        // finish first.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Runnable show = () -> Toast.makeText(appContext, resId, Toast.LENGTH_LONG).show();
        // Toasts need a looper thread, so other threads post the toast to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            new Handler(Looper.getMainLooper()).post(show);
    }
}
