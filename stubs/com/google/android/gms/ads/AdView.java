// Stand-in for the SDK class com.google.android.gms.ads.AdView, written for this project; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Banner stand-in: a successful load shows a plain "Ad" text.
 */
public class AdView extends FrameLayout {

    private AdListener adListener;
    private AdRequest adRequest;

    public AdView(final Context context) {
        super(context);
    }

    public void setAdUnitId(final String adUnitId) {
    }

    public void setAdSize(final AdSize adSize) {
    }

    public void setAdListener(final AdListener listener) {
        adListener = listener;
    }

    /**
     * Reports the result later on the main looper, as the real SDK does.
     */
    public void loadAd(final AdRequest request) {
        // Size and unit ID are not checked; the SDK throws IllegalStateException if either was
        // unset.
        adRequest = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.fill) {
                final TextView text = new TextView(getContext());
                text.setText("Ad");
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(text);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Not in the SDK: the last request loaded, for tests. */
    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
