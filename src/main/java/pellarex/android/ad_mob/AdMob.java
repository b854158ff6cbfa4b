package pellarex.android.ad_mob;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.R;

/**
 * Shared AdMob helpers: ad unit IDs from resources, consent-aware ad requests and native ad
 * views.
 */
public class AdMob {

    public static boolean DEBUG = false;

    protected AdMob() {
        super();
    }

    /**
     * Returns null when the ID is blank or only whitespace, otherwise the trimmed ID.
     */
    public static String getBannerAdUnitId(final Context context) {
        return getAdUnitId(context, R.string.dl_ad_mob__025f9c20__banner_ad_unit_id);
    }

    /**
     * Returns null when the ID is blank or only whitespace, otherwise the trimmed ID.
     */
    public static String getInterstitialAdUnitId(final Context context) {
        return getAdUnitId(context, R.string.dl_ad_mob__025f9c20__interstitial_ad_unit_id);
    }

    /**
     * Returns null when the ID is blank or only whitespace, otherwise the trimmed ID.
     */
    public static String getNativeAdAdvancedAdUnitId(final Context context) {
        return getAdUnitId(context, R.string.dl_ad_mob__025f9c20__native_ad_advanced_ad_unit_id);
    }

    /**
     * Returns null when the ID is blank or only whitespace, otherwise the trimmed ID.
     */
    public static String getRewardedVideoAdUnitId(final Context context) {
        return getAdUnitId(context, R.string.dl_ad_mob__025f9c20__rewarded_video_ad_unit_id);
    }

    private static String getAdUnitId(final Context context, final int resId) {
        String result = context.getString(resId);
        if (result != null) {
            result = result.trim();
            // An ID of only spaces trims to length 0 and gives null, the same as an empty ID.
            if (result.length() > 0) {
                return result;
            }
        }
        return null;
    }

    /**
     * Builds an ad request that asks for non-personalised ads unless the consent status is
     * {@link ConsentStatus#PERSONALIZED}.
     */
    public static AdRequest newAdRequest(final Context context, final ConsentStatus consentStatus) {
        final AdRequest.Builder builder = new AdRequest.Builder();
        // Any status other than PERSONALIZED, including UNKNOWN and null, asks for
        // non-personalised ads.
        if (consentStatus != ConsentStatus.PERSONALIZED) {
            final Bundle extras = new Bundle();
            // The extra "npa" set to "1" in the AdMobAdapter bundle is the AdMob flag for
            // non-personalised ads.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /**
     * Builds the options used when loading native advanced ads.
     */
    public static NativeAdOptions buildNativeAdAdvancedOptions() {
        return new NativeAdOptions.Builder().build();
    }

    /**
     * Fills the headline, body and call-to-action views of the given view with the ad's texts,
     * registers them and attaches the ad to the view.
     */
    public static void populateUnifiedNativeAdView(final UnifiedNativeAdView view, final UnifiedNativeAd ad) {
        // The layout must contain all three IDs. A missing one gives null, and the setText below
        // throws NullPointerException.
        final TextView headlineView = view.findViewById(R.id.dl_ad_mob__025f9c20__headline);
        final TextView bodyView = view.findViewById(R.id.dl_ad_mob__025f9c20__body);
        final Button callToActionView = view.findViewById(R.id.dl_ad_mob__025f9c20__call_to_action);

        // A null text from the ad sets an empty text in the view.
        headlineView.setText(ad.getHeadline());
        bodyView.setText(ad.getBody());
        callToActionView.setText(ad.getCallToAction());

        // Registering the views lets the ad SDK treat taps on them as ad clicks.
        view.setHeadlineView(headlineView);
        view.setBodyView(bodyView);
        view.setCallToActionView(callToActionView);

        // The ad is attached last, once all its asset views are registered.
        view.setNativeAd(ad);
    }
}
