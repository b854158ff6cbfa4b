/*
 * Shows an AdMob banner that follows the fragment's lifecycle when ads are supported, and no view
 * at all otherwise.
 */
package app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdMob;
import app.utils.AppSettings;

import bratania.android.underdogs.Nullable;

import pellarex.android.ad_mob.AdView;

/**
 * Banner ad: an AdMob banner while ads are supported, else no view.
 */
public final class AdsFragment extends Fragment {

    private AdView adView;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked once per creation: a no-ads period that starts later leaves the banner in place
        // until the fragment is created again. The consent status is read here too, which is why
        // saving a new choice recreates the activity.
        if (AdMob.isSupported(getContext())) {
            adView = new AdView(getContext(), AppSettings.Ads.getAdMobConsentStatus(getContext()));
            adView.loadAd();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // With no banner the fragment returns a null view.
        return adView == null ? null : adView.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
}
