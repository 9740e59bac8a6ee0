/*
 * Checks for, and launches, the system's set-wallpaper screen through an implicit
 * ACTION_SET_WALLPAPER intent.
 */
package com.mivorio.dev230101.app317229;

import android.content.Context;
import android.content.Intent;

/**
 * The way a wallpaper is set when no app takes the "set as" chooser: the system's own wallpaper
 * picker.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * This app does not force the chooser where the wallpaper could be set directly.
     */
    public static boolean forceChooser() {
        return false;
    }

    public static boolean isFallbackAvailable() {
        Context context = MivorioApplication.getInstance();
        // Uses the application instance, so the check works with no activity at hand. A null from
        // resolveActivity means no installed activity handles the action.
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(context.getPackageManager()) != null;
    }

    public static void launchFallback(Context context) {
        // Call this only after isFallbackAvailable returns true: with no handler, startActivity
        // throws ActivityNotFoundException. A context that is not an activity would also need
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
