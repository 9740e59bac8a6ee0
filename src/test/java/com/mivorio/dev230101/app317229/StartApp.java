/*
 * Starts the app the way the launcher would, by resolving the package's launch intent to an
 * activity class and driving it to the resumed state under Robolectric. It then polls the main
 * looper until every laid-out grid cell has a thumbnail drawable, giving up after 100 rounds. Next
 * it lays the window out at the display size and reads each view's title, size and position.
 * Finally it draws the same window into a bitmap for the PNG.
 */
package com.mivorio.dev230101.app317229;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the app's start here. It launches the manifest's MAIN/LAUNCHER activity under
 * Robolectric, as Android would, prints what the screen shows and saves target/start-screen.png.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no MAIN/LAUNCHER
        // activity, and the next line would then throw a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, resume and visible before it is
        // returned.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        View screen = activity.getWindow().getDecorView();
        // Waits at most about 100 × 20 ms = 2 s. Sleeping lets work on other threads finish, and
        // idle() then runs whatever that work posted to the main looper. If time runs out the
        // method carries on, and the unfilled cells print "no picture".
        for (int i = 0; i < 100 && !allThumbnailsShown(grid); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // An exact measure and layout at the display size fixes the sizes and positions that
        // getLeft, getTop and getWidth report below and that draw() renders.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);

        System.out.println("Screen " + launcher.getSimpleName() + ", " + width + "x" + height + " px");
        // This assumes the launcher is an AppCompatActivity with a support action bar; otherwise
        // the cast or the call fails.
        System.out.println("Toolbar title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        System.out.println("Grid: " + grid.getChildCount() + " thumbnails, "
                + ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount() + " columns");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View entry = grid.getChildAt(i);
            ImageView thumbnail = (ImageView) entry.findViewById(R.id.thumbnail);
            // Any drawable that is not a BitmapDrawable throws ClassCastException here.
            BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
            String picture = drawable == null ? "no picture"
                    : String.format("picture %dx%d, colour #%06X", drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight(),
                    drawable.getBitmap().getPixel(0, 0) & 0xFFFFFF);
            System.out.println("  thumbnail " + i + " at (" + entry.getLeft() + "," + entry.getTop() + ") "
                    + thumbnail.getWidth() + "x" + thumbnail.getHeight() + " px, " + picture);
        }
        View adArea = activity.findViewById(R.id.contentAdLayout);
        // Any state other than VISIBLE, whether INVISIBLE or GONE, counts as hidden.
        System.out.println("Ad area: " + (adArea.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory, so FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * This returns false for an empty grid so that the polling keeps waiting until the adapter has
     * laid out cells. It only checks the children currently laid out, not every adapter item.
     */
    private static boolean allThumbnailsShown(RecyclerView grid) {
        if (grid.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
