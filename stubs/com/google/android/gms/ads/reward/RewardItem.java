// Stand-in for the SDK class com.google.android.gms.ads.reward.RewardItem, written for this project; not the real SDK.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
