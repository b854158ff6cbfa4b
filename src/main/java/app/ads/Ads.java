package app.ads;

import android.content.Context;

import app.utils.AppSettings;

import bratania.android.underdogs.NonNull;

/**
 * The app's ads.
 */
public final class Ads extends pellarex.android.ads.Ads {

    private Ads() {
        super();
    }

    /** @return {@code false} while a no-ads period runs. */
    public static boolean isSupported(@NonNull final Context context) {
        // The end time is in epoch milliseconds; a period ending exactly now already counts as
        // over.
        return AppSettings.Ads.getNoAdsRewardedVideosEnding(context) <= System.currentTimeMillis();
    }
}
