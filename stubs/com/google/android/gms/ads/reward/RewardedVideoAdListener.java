// Stand-in for the SDK class com.google.android.gms.ads.reward.RewardedVideoAdListener, written for this project; not the real SDK.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoCompleted();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
