package app.utils;

import android.content.Context;

import app.R;

import bratania.android.underdogs.NonNull;

/**
 * Date and time formatting.
 */
public final class DateTime {

    private DateTime() {
    }

    /** Formats a duration in milliseconds as hours, minutes and seconds. */
    @NonNull
    public static String formatXHoursYMinutesZSeconds(@NonNull final Context context, final long millis) {
        // Integer division truncates, and hours do not wrap at 24. For example, 3,725,999 ms
        // becomes 3725 s, which shows as 1 h, 2 min, 5 s.
        final long seconds = millis / 1000;
        return context.getString(R.string.ptext__x_hours_y_minutes_z_seconds,
                seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
