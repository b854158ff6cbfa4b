// Stand-in for the SDK class com.google.android.gms.ads.InterstitialAd, written for this project; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(final Context context) {
        this.context = context;
    }

    public void setAdUnitId(final String adUnitId) {
    }

    public void setAdListener(final AdListener listener) {
        adListener = listener;
    }

    /**
     * Reports the result later on the main looper, as the real SDK does.
     */
    public void loadAd(final AdRequest request) {
        // No unit ID check; the SDK throws IllegalStateException if none was set before loadAd.
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = MobileAds.fill;
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the ad in {@link AdActivity}; does nothing unless loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.show(context, new AdActivity.Listener() {
            @Override
            public void onOpened() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
