package android.app.wallpaper;

/**
 * A patch to the test host, not to the app: Robolectric's WallpaperManager shadow names this API 36
 * type, which android-all 15 lacks; an empty class lets WallpaperManager load.
 */
public final class WallpaperDescription {
}
