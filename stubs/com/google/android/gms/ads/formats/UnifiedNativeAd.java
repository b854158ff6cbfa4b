// Stand-in for the SDK class com.google.android.gms.ads.formats.UnifiedNativeAd, written for this project; not the real SDK.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

/**
 * A fixed test ad without video.
 */
public class UnifiedNativeAd {

    private final VideoController videoController = new VideoController();

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "This is a stand-in native ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
