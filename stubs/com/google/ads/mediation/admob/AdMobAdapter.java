// Stand-in for the SDK class com.google.ads.mediation.admob.AdMobAdapter, written for this project; not the real SDK.
package com.google.ads.mediation.admob;

/**
 * Marker class; only used as the key of the AdMob network extras.
 */
public final class AdMobAdapter {
}
