package bratania.android.fad7.utils;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;

/**
 * Theme helpers.
 */
public final class Themes {

    private Themes() {
    }

    /**
     * Gives the toolbar the popup theme of the activity's action bar.
     */
    public static void applyActionBarTheme(final Activity activity, final Toolbar toolbar) {
        final TypedValue value = new TypedValue();
        // A resolved attribute with resource ID 0 names no theme, so the toolbar keeps the popup
        // theme it already has.
        if (activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarPopupTheme, value, true)
                && value.resourceId != 0)
            toolbar.setPopupTheme(value.resourceId);
    }
}
