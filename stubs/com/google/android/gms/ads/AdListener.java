// Stand-in for the SDK class com.google.android.gms.ads.AdListener, written for this project; not the real SDK.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(final int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
