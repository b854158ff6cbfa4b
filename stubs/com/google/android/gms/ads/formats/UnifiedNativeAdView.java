// Stand-in for the SDK class com.google.android.gms.ads.formats.UnifiedNativeAdView, written for this project; not the real SDK.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class UnifiedNativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(final Context context) {
        super(context);
    }

    public UnifiedNativeAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(final View view) {
        headlineView = view;
    }

    public void setBodyView(final View view) {
        bodyView = view;
    }

    public void setCallToActionView(final View view) {
        callToActionView = view;
    }

    /**
     * This stub only stores the ad, while the SDK's setNativeAd also registers the view so the
     * ad's impressions and clicks are tracked.
     */
    public void setNativeAd(final UnifiedNativeAd ad) {
        nativeAd = ad;
    }
}
