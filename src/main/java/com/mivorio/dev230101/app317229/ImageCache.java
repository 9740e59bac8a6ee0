/*
 * Keeps decoded asset drawables in one process-wide LRU cache, made lazily under a lock. A caller
 * passes loadDrawable a new ImageLoadTask. On a miss that task decodes in the background and
 * writes the result back through put.
 */
package com.mivorio.dev230101.app317229;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's one cache of decoded asset images, keyed by asset path and sized to an eighth of the
 * app's memory class.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(int kilobytes) {
        drawables = new LruCache<String, BitmapDrawable>(kilobytes) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                // Entries are sized in kilobytes to match the limit: a 1000×1000 ARGB_8888 bitmap
                // is 4,000,000 bytes, which counts as 3906.
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class is in megabytes, so a class of 64 gives 64 × 1024 / 8 = 8192 KB for
            // the cache.
            instance = new ImageCache(activityManager.getMemoryClass() * 1024 / 8);
        }
        return instance;
    }

    /**
     * Returns the cached drawable, or starts the task that decodes and caches it and returns null.
     */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            // The task runs on the shared thread pool and the caller gets null. Nothing marks a
            // path as pending, so each miss starts its own task, and each task must be new because
            // an AsyncTask can run only once.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
