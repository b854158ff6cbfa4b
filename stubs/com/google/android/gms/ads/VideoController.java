// Stand-in for the SDK class com.google.android.gms.ads.VideoController, written for this project; not the real SDK.
package com.google.android.gms.ads;

/**
 * Stand-in ads have no video, so the callbacks are only kept, never called.
 */
public final class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(final VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
