/*
 * Wraps the Google Mobile Ads rewarded-video object behind the program's RewardedVideo interface.
 * The SDK instance comes from MobileAds at construction. The ad unit ID is fetched from AdMob on
 * every loadAd and passed with a request built from the stored consent status. setEventListener
 * bridges the SDK's loaded, opened, started, closed, rewarded, completed and failed callbacks to
 * the program's listener, dropping only the left-application event. Lifecycle calls, isLoaded and
 * show delegate to the SDK object.
 */
package pellarex.android.ad_mob;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import pellarex.android.ads.RewardedVideoEventListener;

public final class RewardedVideo implements pellarex.android.ads.RewardedVideo {

    private final Context context;
    private final ConsentStatus consentStatus;
    private final RewardedVideoAd ad;
    private RewardedVideoEventListener eventListener;

    public RewardedVideo(final Context context, final ConsentStatus consentStatus) {
        // Only the application context is kept, so the object does not retain an Activity passed
        // in.
        this.context = context.getApplicationContext();
        this.consentStatus = consentStatus;

        ad = MobileAds.getRewardedVideoAdInstance(this.context);
    }

    @Override
    public String name() {
        return "AdMob RewardedVideoAd";
    }

    @Override
    public void setEventListener(final RewardedVideoEventListener listener) {
        // Re-setting the current listener returns early; null clears the SDK listener rather than
        // wrapping a null target.
        if (eventListener == listener) {
            return;
        } else {
            eventListener = listener;
        }

        if (listener == null) {
            ad.setRewardedVideoAdListener(null);
        } else {
            // Every callback calls the captured argument, not the field, so a replacement listener
            // needs this fresh SDK listener.
            ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if (AdMob.DEBUG) {
                        Log.d("dl-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoAdLoaded()");
                    }

                    listener.onLoaded();
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    if (AdMob.DEBUG) {
                        Log.d("dl-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoAdOpened()");
                    }

                    listener.onOpened();
                }

                @Override
                public void onRewardedVideoStarted() {
                    if (AdMob.DEBUG) {
                        Log.d("dl-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoStarted()");
                    }

                    listener.onStarted();
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (AdMob.DEBUG) {
                        Log.d("dl-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoAdClosed()");
                    }

                    listener.onClosed();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    if (AdMob.DEBUG) {
                        Log.d("dl-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewarded()");
                    }

                    // The RewardItem is passed through untouched, so the listener reads the reward
                    // type and amount from the SDK object itself.
                    listener.onRewarded(rewardItem);
                }

                // The program's listener has no matching callback for leaving the application, so
                // this event is only logged when AdMob.DEBUG is set.
                @Override
                public void onRewardedVideoAdLeftApplication() {
                    if (AdMob.DEBUG) {
                        Log.d("dl-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoAdLeftApplication()");
                    }

                    // Nothing to do.
                }

                @Override
                public void onRewardedVideoCompleted() {
                    if (AdMob.DEBUG) {
                        Log.d("dl-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoCompleted()");
                    }

                    listener.onCompleted();
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    if (AdMob.DEBUG) {
                        Log.d("dl-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::RewardedVideoAdListener::onRewardedVideoAdFailedToLoad() -> " + errorCode);
                    }

                    // The SDK's integer error code is forwarded unchanged.
                    listener.onFailedToLoad(errorCode);
                }
            });
        }
    }

    @Override
    public void resume() {
        ad.resume();
    }

    @Override
    public void pause() {
        ad.pause();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public void loadAd() {
        // The unit ID is looked up on each load and handed to loadAd, rather than being set on the
        // SDK object at construction as in the interstitial and banner wrappers.
        final String rewardedVideoAdUnitId = AdMob.getRewardedVideoAdUnitId(this.context);

        // With no unit ID the request is skipped and only an error is logged. The listener
        // receives no onFailedToLoad, so a caller waiting for a load result hears nothing.
        if (rewardedVideoAdUnitId == null) {
            Log.e("dl-admob::24ac2662::0.8.0", RewardedVideo.this.getClass() + "::loadAd() -> ad unit ID is null");
        } else {
            ad.loadAd(rewardedVideoAdUnitId, AdMob.newAdRequest(context, consentStatus));
        }
    }

    @Override
    public boolean isLoaded() {
        return ad.isLoaded();
    }

    @Override
    public void show() {
        ad.show();
    }
}
