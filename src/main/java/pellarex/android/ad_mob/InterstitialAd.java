/*
 * Wraps a Google Mobile Ads interstitial behind the program's Interstitial interface. The
 * constructor fixes the ad unit ID from AdMob. setEventListener bridges the SDK's loaded, failed,
 * opened and closed callbacks to the program's listener. load requests an ad using the stored
 * consent status, while isLoaded and show delegate directly to the SDK object.
 */
package pellarex.android.ad_mob;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;

import pellarex.android.ads.Interstitial;
import pellarex.android.ads.InterstitialEventListener;

public final class InterstitialAd implements Interstitial {

    private final Context context;
    private final ConsentStatus consentStatus;
    private final com.google.android.gms.ads.InterstitialAd ad;
    private InterstitialEventListener eventListener;

    public InterstitialAd(final Context context, final ConsentStatus consentStatus) {
        // The application context is stored so the wrapper does not keep a passed-in Activity
        // reachable.
        this.context = context.getApplicationContext();
        this.consentStatus = consentStatus;

        ad = new com.google.android.gms.ads.InterstitialAd(this.context);
        ad.setAdUnitId(AdMob.getInterstitialAdUnitId(this.context));
    }

    @Override
    public String name() {
        return "AdMob InterstitialAd";
    }

    @Override
    public void setEventListener(final InterstitialEventListener listener) {
        // Identity comparison: re-setting the current listener does nothing, and null removes the
        // SDK listener instead of wrapping it.
        if (eventListener == listener) {
            return;
        } else {
            eventListener = listener;
        }

        if (listener == null) {
            ad.setAdListener(null);
        } else {
            // The callbacks call the captured argument, not the field, so each listener change
            // needs its own SDK listener.
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (AdMob.DEBUG) {
                        Log.e("dl-admob::24ac2662::0.8.0", InterstitialAd.class + "::onAdFailedToLoad() -> " + errorCode);
                    }

                    // The SDK's integer error code reaches the listener unchanged.
                    listener.onFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    if (AdMob.DEBUG) {
                        Log.e("dl-admob::24ac2662::0.8.0", InterstitialAd.class + "::onAdLoaded()");
                    }

                    listener.onLoaded();
                }

                @Override
                public void onAdOpened() {
                    if (AdMob.DEBUG) {
                        Log.e("dl-admob::24ac2662::0.8.0", InterstitialAd.class + "::onAdOpened()");
                    }

                    listener.onOpened();
                }

                @Override
                public void onAdClosed() {
                    if (AdMob.DEBUG) {
                        Log.e("dl-admob::24ac2662::0.8.0", InterstitialAd.class + "::onAdClosed()");
                    }

                    listener.onClosed();
                }
            });
        }
    }

    @Override
    public void load() {
        // A new request is built per load from the consent status given at construction.
        ad.loadAd(AdMob.newAdRequest(context, consentStatus));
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
