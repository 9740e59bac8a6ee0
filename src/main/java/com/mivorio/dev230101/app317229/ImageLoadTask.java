/*
 * Runs one asset decode for ImageCache.loadDrawable. doInBackground opens and decodes the asset on
 * a worker thread and stores the drawable in the cache. onPostExecute then runs on the main thread
 * and sets the drawable on the view only if the view's tag still equals this path.
 */
package com.mivorio.dev230101.app317229;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread into the ImageCache, and shows it in the view unless
 * the view's tag has moved on to another path in the meantime.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String assetPath;
    private final Context context;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        // Keeps only the application context, so the background work needs no reference to the
        // view's own context.
        this.context = imageView.getContext().getApplicationContext();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // A stream that cannot be decoded gives a null bitmap. Nothing is cached, so the next
            // request for this path decodes again.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // Caching happens here, off the main thread, so the drawable is kept even if the view
            // no longer wants it.
            ImageCache.getInstance(context).put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // The caller sets the tag to the path before loading. A view retagged with another path
        // while the decode ran keeps its current image.
        if (drawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
