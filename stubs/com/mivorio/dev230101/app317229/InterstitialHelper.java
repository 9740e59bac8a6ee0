package com.mivorio.dev230101.app317229;

import android.app.Activity;
import android.content.Context;

/**
 * STAND-IN for the ad network's interstitial: no ad ever loads, so every request fails and
 * InterstitialHelperBase runs the caller's action at once.
 */
public class InterstitialHelper extends InterstitialHelperBase {

    public InterstitialHelper(Context context) {
        super(context);
    }

    @Override
    protected boolean isAdAvailable() {
        return false;
    }

    @Override
    protected void showAdNow() {
    }

    @Override
    protected int getState() {
        return AdSlotIds.AFTER_CLOSE;
    }

    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    @Override
    protected boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected boolean requestAd() {
        return false;
    }
}
