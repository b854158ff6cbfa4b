/*
 * Wraps a Google Mobile Ads banner view behind the program's own ad-view interface. The
 * constructor builds the banner with the smart-banner size and the unit ID looked up through
 * AdMob. setEventListener installs an SDK listener that forwards load success and failure. loadAd
 * sends a request built from the stored consent status, and resume, pause and destroy pass
 * straight to the banner, which getView hands out for placement.
 */
package pellarex.android.ad_mob;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import pellarex.android.ads.AdViewEventListener;

public final class AdView implements pellarex.android.ads.AdView {

    private final Context context;
    private final ConsentStatus consentStatus;
    private final com.google.android.gms.ads.AdView adView;
    private AdViewEventListener eventListener;

    public AdView(final Context context, final ConsentStatus consentStatus) {
        // The application context is kept instead of the one passed in, so this object never holds
        // on to an Activity.
        this.context = context.getApplicationContext();
        this.consentStatus = consentStatus;

        adView = new com.google.android.gms.ads.AdView(this.context);
        adView.setAdUnitId(AdMob.getBannerAdUnitId(this.context));
        adView.setAdSize(AdSize.SMART_BANNER);
    }

    @Override
    public String name() {
        return "AdMob AdView";
    }

    @Override
    public void setEventListener(final AdViewEventListener listener) {
        // Setting the same listener again returns early, so no second SDK listener is built; null
        // detaches the SDK listener entirely.
        if (eventListener == listener) {
            return;
        } else {
            eventListener = listener;
        }

        if (listener == null) {
            adView.setAdListener(null);
        } else {
            // The anonymous listener captures this argument rather than the field, which is why a
            // new SDK listener is installed whenever the listener changes.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    if (AdMob.DEBUG) {
                        Log.e("dl-admob::24ac2662::0.8.0", AdView.this.getClass() + "::onAdFailedToLoad() -> " + errorCode);
                    }

                    listener.onFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    if (AdMob.DEBUG) {
                        Log.e("dl-admob::24ac2662::0.8.0", AdView.this.getClass() + "::onAdLoaded()");
                    }

                    listener.onLoaded();
                }
            });
        }
    }

    @Override
    public void resume() {
        adView.resume();
    }

    @Override
    public void pause() {
        adView.pause();
    }

    @Override
    public void destroy() {
        adView.destroy();
    }

    @Override
    public void loadAd() {
        // Each call builds a fresh request from the consent status captured at construction.
        adView.loadAd(AdMob.newAdRequest(context, consentStatus));
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public View getView() {
        return adView;
    }
}
