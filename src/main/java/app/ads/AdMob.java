package app.ads;

import android.content.Context;

import app.R;

import bratania.android.underdogs.NonNull;

/**
 * The app's AdMob ads.
 */
public final class AdMob extends pellarex.android.ad_mob.AdMob {

    private AdMob() {
        super();
    }

    /** @return {@code true} if ads are supported and AdMob is enabled by its resource flag. */
    public static boolean isSupported(@NonNull final Context context) {
        // Both must hold: the resource flag turns AdMob off even outside a no-ads period.
        return Ads.isSupported(context) && context.getResources().getBoolean(R.bool.ad_mob__enabled);
    }
}
