// Stand-in for the SDK class com.google.android.gms.ads.AdLoader, written for this project; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(final Builder builder) {
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /**
     * Reports the result later on the main looper, as the real SDK does.
     */
    public void loadAd(final AdRequest request) {
        // The request is ignored and no network is used, so MobileAds.fill alone picks between a
        // fixed ad and a no-fill error.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.fill) {
                if (nativeAdListener != null) {
                    nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {

        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        /**
         * Both arguments are ignored in this stub, while the SDK loads from the given ad unit.
         */
        public Builder(final Context context, final String adUnitId) {
        }

        public Builder forUnifiedNativeAd(final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        /**
         * The options are dropped here, while the SDK applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(final NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(final AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
