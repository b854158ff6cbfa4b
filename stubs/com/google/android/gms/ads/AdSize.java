// Stand-in for the SDK class com.google.android.gms.ads.AdSize, written for this project; not the real SDK.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
