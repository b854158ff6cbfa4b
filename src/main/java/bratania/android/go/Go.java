package bratania.android.go;

import android.util.Log;

/**
 * A small logger bound to one tag.
 */
public class Go {

    private final String tag;

    /**
     * @param tag the log tag.
     */
    public Go(final String tag) {
        this.tag = tag;
    }

    /**
     * Logs a debug message.
     */
    public void d(final String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs an error message.
     */
    public void e(final String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs a throwable as an error.
     */
    public void e(final Throwable t) {
        // t must not be null. Its message becomes the log text, and its stack trace follows it.
        Log.e(tag, t.getMessage(), t);
    }
}
