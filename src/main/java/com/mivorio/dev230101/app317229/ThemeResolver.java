/*
 * Looks up the theme resource of the running activity through the PackageManager.
 */
package com.mivorio.dev230101.app317229;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Reads the theme an activity runs with.
 */
public final class ThemeResolver {

    private ThemeResolver() {
    }

    /**
     * The activity's theme resource id: its own from the manifest, else the application's.
     */
    public static int resolve(Activity activity) {
        try {
            // getThemeResource itself falls back to the application's theme when the activity
            // declares none; the catch covers a component the PackageManager cannot find.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
