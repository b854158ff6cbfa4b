// Stand-in for the SDK's rewarded video implementation behind com.google.android.gms.ads.reward.RewardedVideoAd, written for this project; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Rewarded video stand-in handed out by {@link MobileAds#getRewardedVideoAdInstance(Context)}.
 */
final class StandInRewardedVideoAd implements RewardedVideoAd {

    private final Context context;
    private RewardedVideoAdListener adListener;
    private boolean loaded;

    StandInRewardedVideoAd(final Context context) {
        this.context = context;
    }

    @Override
    public void setRewardedVideoAdListener(final RewardedVideoAdListener listener) {
        adListener = listener;
    }

    /**
     * Reports the result later on the main looper, as the real SDK does.
     */
    @Override
    public void loadAd(final String adUnitId, final AdRequest request) {
        // Unit ID and request are ignored; MobileAds.fill alone decides.
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = MobileAds.fill;
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onRewardedVideoAdLoaded();
            } else {
                adListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the video in {@link AdActivity}; closing it completes the video and grants one
     * "no_ads" reward. Does nothing unless loaded.
     */
    @Override
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.show(context, new AdActivity.Listener() {
            @Override
            public void onOpened() {
                if (adListener != null) {
                    adListener.onRewardedVideoAdOpened();
                    adListener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onClosed() {
                if (adListener != null) {
                    // Always rewards on close, unlike the SDK, which rewards only a video watched
                    // to the end.
                    adListener.onRewardedVideoCompleted();
                    adListener.onRewarded(new RewardItem() {
                        @Override
                        public String getType() {
                            return "no_ads";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                    adListener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }
}
