/*
 * Every start goes through one shared InterstitialHelper, which receives the startActivity call as
 * the action to run around its ad.
 */
package com.mivorio.dev230101.app317229;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen through the app's interstitial helper, which runs the start around its ad.
 */
public final class ActivityLauncher {

    private static InterstitialHelper interstitialHelper;

    private ActivityLauncher() {
    }

    public static void start(final Activity activity, final Intent intent) {
        // The helper is built once, from the activity of the first call, and then reused for every
        // later start from any activity.
        if (interstitialHelper == null) {
            interstitialHelper = new InterstitialHelper(activity);
        }
        interstitialHelper.showAdAndRun(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
