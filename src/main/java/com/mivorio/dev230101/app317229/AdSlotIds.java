/*
 * These are plain int codes rather than an enum; a helper's state picks one, and
 * InterstitialHelperBaseTest traces the order each one gives.
 */
package com.mivorio.dev230101.app317229;

/**
 * When InterstitialHelperBase runs the caller's action: before the ad request, after it, after the
 * ad closes, or at either finish.
 */
public final class AdSlotIds {

    public static final int BEFORE_AD = 0;
    public static final int AFTER_REQUEST = 1;
    public static final int AFTER_CLOSE = 2;
    public static final int AFTER_ANY = 3;

    private AdSlotIds() {
    }
}
