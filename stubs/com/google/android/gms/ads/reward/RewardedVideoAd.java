// Stand-in for the SDK class com.google.android.gms.ads.reward.RewardedVideoAd, written for this project; not the real SDK.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * Obtained from {@link com.google.android.gms.ads.MobileAds#getRewardedVideoAdInstance}.
 */
public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    void resume();

    void pause();

    void destroy();
}
