// Stand-in for the SDK class com.google.android.gms.ads.MobileAds, written for this project; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    /**
     * The one switch for all Google ad stand-ins: when false, every load fails with
     * {@link AdRequest#ERROR_CODE_NO_FILL}.
     */
    public static boolean fill = true;

    private MobileAds() {
    }

    /**
     * Returns a new stand-in rewarded video ad on each call.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(final Context context) {
        // The SDK returns one shared instance.
        return new StandInRewardedVideoAd(context);
    }
}
