package bratania.android.res;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import bratania.android.underdogs.NonNull;

/**
 * Resource helpers.
 */
public final class Ru {

    private Ru() {
    }

    /**
     * @return the color of the given resource ID.
     */
    public static int getColor(@NonNull final Context context, final int colorResId) {
        // ContextCompat resolves the color against the context's theme where the platform supports
        // themed colors.
        return ContextCompat.getColor(context, colorResId);
    }
}
