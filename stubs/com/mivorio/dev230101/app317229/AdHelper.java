package com.mivorio.dev230101.app317229;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * STAND-IN for the ad network's banner plumbing: no ad network can be reached here, so no banner
 * ever fills and the ad area is hidden.
 */
public final class AdHelper {

    private AdHelper() {
    }

    public static void loadBanner(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    public static void onInterstitialDone() {
    }
}
