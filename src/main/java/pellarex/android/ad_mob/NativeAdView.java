/*
 * Loads a Google Mobile Ads unified native ad and presents it through the program's ad-view
 * interface. The constructor configures an AdLoader whose native-ad callback releases any previous
 * ad, hooks video end, inflates the caller's layout, fills it via AdMob and then notifies the
 * listener. The loader's AdListener only reports failures. The listener is read from the field at
 * callback time, so setEventListener just stores it. isLoaded and getView both reflect the view
 * built by the latest successful load.
 */
package pellarex.android.ad_mob;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import pellarex.android.ads.AdViewEventListener;

public final class NativeAdView implements pellarex.android.ads.AdView {

    private final Context context;
    private final ConsentStatus consentStatus;
    /**
     * Layout resource ID whose root must be a UnifiedNativeAdView, because the inflated root is
     * cast to that type and a ClassCastException follows otherwise.
     */
    private final int layout;
    private final AdLoader adLoader;
    private AdViewEventListener eventListener;
    private UnifiedNativeAdView unifiedNativeAdView;
    private UnifiedNativeAd unifiedNativeAd;

    public NativeAdView(final Context context, final ConsentStatus consentStatus, final int layout) {
        this.context = context.getApplicationContext();
        this.consentStatus = consentStatus;
        this.layout = layout;

        final AdLoader.Builder builder = new AdLoader.Builder(this.context, AdMob.getNativeAdAdvancedAdUnitId(this.context));
        builder.forUnifiedNativeAd(ad -> {
            // A new load replaces the earlier ad, so that one is released first.
            if (unifiedNativeAd != null) {
                unifiedNativeAd.destroy();
            }
            unifiedNativeAd = ad;

            ad.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                    // Reading the field once into a local keeps the null check and the call on the
                    // same listener, even if setEventListener runs in between.
                    final AdViewEventListener eventListener = NativeAdView.this.eventListener;
                    if (eventListener != null) {
                        eventListener.onVideoEnded();
                    }
                }
            });

            // Inflated with no parent, so the view comes back detached. A new view is made on
            // every load, so callers fetch getView again after each onLoaded.
            unifiedNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(this.context).inflate(this.layout, null);
            AdMob.populateUnifiedNativeAdView(unifiedNativeAdView, ad);

            // The listener hears onLoaded only after the view is populated, so getView already
            // returns a filled view at that point.
            final AdViewEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onLoaded();
            }
        });

        builder.withNativeAdOptions(AdMob.buildNativeAdAdvancedOptions());

        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (AdMob.DEBUG) {
                    Log.d("dl-admob::24ac2662::0.8.0", NativeAdView.class + "::AdListener::onAdFailedToLoad() -> " + errorCode);
                }

                final AdViewEventListener eventListener = NativeAdView.this.eventListener;
                if (eventListener != null) {
                    eventListener.onFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdLoaded() {
                // Only logs; success reaches the listener from the native-ad callback once the
                // view is built.
                if (AdMob.DEBUG) {
                    Log.d("dl-admob::24ac2662::0.8.0", NativeAdView.class + "::AdListener::onAdLoaded()");
                }
            }
        }).build();
    }

    @Override
    public String name() {
        return "AdMob NativeAdView";
    }

    @Override
    public void setEventListener(final AdViewEventListener listener) {
        if (eventListener == listener) {
            return;
        } else {
            eventListener = listener;
        }
    }

    @Override
    public void resume() {
        // Nothing to do.
    }

    @Override
    public void pause() {
        // Nothing to do.
    }

    @Override
    public void destroy() {
        // A null field means nothing was loaded yet, so there is nothing to release.
        if (unifiedNativeAd != null) {
            unifiedNativeAd.destroy();
        }
    }

    @Override
    public void loadAd() {
        adLoader.loadAd(AdMob.newAdRequest(context, consentStatus));
    }

    @Override
    public boolean isLoaded() {
        // False until the first successful load builds a view; getView returns null until then.
        return unifiedNativeAdView != null;
    }

    @Override
    public View getView() {
        return unifiedNativeAdView;
    }
}
