// Stand-in for the SDK class com.google.ads.consent.ConsentStatus, written for this project; not the real SDK.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
