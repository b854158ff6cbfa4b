// Stand-in for the SDK class com.google.android.gms.ads.formats.NativeAdOptions, written for this project; not the real SDK.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
