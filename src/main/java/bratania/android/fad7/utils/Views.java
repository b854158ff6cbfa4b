/*
 * Returns a view found by ID in an activity or a view, typed as whatever the caller assigns it to.
 */
package bratania.android.fad7.utils;

import android.app.Activity;
import android.view.View;

/**
 * View look-ups without casts.
 */
public final class Views {

    private Views() {
    }

    /**
     * A view of another type fails with ClassCastException where the result is assigned.
     */
    public static <T extends View> T findById(final Activity activity, final int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T findById(final View view, final int id) {
        return view.findViewById(id);
    }
}
