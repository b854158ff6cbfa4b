/*
 * Stand-in for the app's Google Analytics tracker (the analytics service can't be had here): it
 * logs each screen view and event instead of sending it.
 */
package app.utils;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";

    private GoogleAnalytics() {
    }

    public enum Screen {
        RADIO_CHANNELS, FAVORITE_RADIO_CHANNELS, RADIO_PLAYER
    }

    public enum Action {
        USER_WATCHES_5TH_INTERSTITIAL_AD;

        public void sendEvent(final Context context) {
            Log.i(TAG, "event: " + name());
        }
    }

    public static void sendScreenView(final Context context, final Screen screen) {
        Log.i(TAG, "screen view: " + screen.name());
    }
}
