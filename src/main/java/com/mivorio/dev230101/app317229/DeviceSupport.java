/*
 * Asks the platform WallpaperManager, through the application instance, whether this app may set
 * the wallpaper. Below API 24 the check does not exist and the answer is false.
 */
package com.mivorio.dev230101.app317229;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device lets this app do.
 */
public final class DeviceSupport {

    private DeviceSupport() {
    }

    /**
     * True where the device does not let apps set the wallpaper (a policy from API 24 on).
     */
    public static boolean isWallpaperBlocked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Relies on the instance that MivorioApplication.onCreate stores.
            return !WallpaperManager.getInstance(MivorioApplication.getInstance()).isSetWallpaperAllowed();
        }
        return false;
    }
}
