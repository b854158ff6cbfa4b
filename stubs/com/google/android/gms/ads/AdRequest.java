// Stand-in for the SDK class com.google.android.gms.ads.AdRequest, written for this project; not the real SDK.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(final Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /**
     * Returns the extras added for the given adapter class, or null.
     */
    public Bundle getNetworkExtrasBundle(final Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static final class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(final Class<?> adapterClass, final Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
