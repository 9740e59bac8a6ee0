/*
 * End-to-end checks of the Gallery31439 grid and its viewer, run under Robolectric with native
 * graphics so that bitmaps decode to real pixels. Each test gets a fresh activity started from the
 * package's launch intent. The test then drives it through taps, the long-press context menu and
 * permission results, and compares what appears on screen or on disk with the bundled assets.
 * ASSETS is also used by FileAssetProviderTest.
 */
package com.mivorio.dev230101.app317229;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * The asset folder of the photos and thumbnails; file names taken from the string arrays are
     * appended to it.
     */
    static final String ASSETS = "Gallery31439/gallery_0/";
    /**
     * Positions in the context menu's list: the wallpaper item is first, share is second.
     */
    private static final int WALLPAPER = 0;
    private static final int SHARE = 1;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityController<Gallery31439> controller;
    private final Gallery31439 activity;

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, already taken
     * through create, start and resume by setup.
     */
    public GalleryTest() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(Gallery31439.class, launch).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsTitleAndOneThumbnailPerPhotoFromItsAsset() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest makes Gallery31439 the launcher entry, which the constructor
        // relies on.
        assertEquals(Gallery31439.class.getName(), launch.getComponent().getClassName());
        assertEquals(app.getString(R.string.Gallery31439_activity_title), activity.getSupportActionBar().getTitle());

        String[] thumbnails = app.getResources().getStringArray(R.array.Gallery31439_photo_index_files);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // The child count equals the array length only when every item is laid out, that is, when
        // the grid shows all thumbnails at once.
        assertEquals(thumbnails.length, grid.getChildCount());
        // Thumbnails load asynchronously, so loadedBitmap waits for this one before its width is
        // compared with a direct decode of the same asset.
        Bitmap shown = loadedBitmap((ImageView) thumbnail(1).findViewById(R.id.thumbnail));
        Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open(ASSETS + thumbnails[1]));
        assertEquals(asset.getWidth(), shown.getWidth());
        // One sampled pixel, at (5, 5), shows that the right file was decoded, without comparing
        // whole bitmaps.
        assertEquals(asset.getPixel(5, 5), shown.getPixel(5, 5));
    }

    @Test
    public void tapOnThumbnailOpensViewerAtThatPhoto() throws Exception {
        // A tap must start Gallery31439_Content with the tapped position in index_position; the
        // default of -1 makes a missing extra fail.
        thumbnail(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery31439_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));

        // The recorded intent is replayed into a new viewer activity, which must open on page 1
        // with the matching title, caption and photo.
        Gallery31439_Content viewer = Robolectric.buildActivity(Gallery31439_Content.class, opened).setup().get();
        View page = ViewerTest.currentPage(viewer);
        assertEquals(app.getResources().getStringArray(R.array.Gallery31439_photo_titles)[1],
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.Gallery31439_photo_captions)[1],
                ((TextView) page.findViewById(R.id.caption)).getText().toString());
        Bitmap photo = loadedBitmap((ImageView) page.findViewById(R.id.photo));
        Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open(ASSETS + photo(1)));
        assertEquals(asset.getPixel(5, 5), photo.getPixel(5, 5));
    }

    @Test
    public void finishingTheGridDropsItsAdapter() {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // finish is followed by the remaining lifecycle steps; after destroy, the grid view left
        // behind must hold no adapter.
        activity.finish();
        controller.pause().stop().destroy();
        assertNull(grid.getAdapter());
    }

    @Test
    public void setAsWallpaperAsksPermissionThenCopiesAndOffersTheChooser() throws Exception {
        chooseFromContextMenu(0, WALLPAPER);
        // The wallpaper item must request storage permission with code 2; the replies below use
        // that same code.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Clears everything started so far, so the denied reply can be shown to start nothing.
        shadowOf(activity).clearNextStartedActivities();
        String[] permission = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        // A denial must start no activity.
        activity.onRequestPermissionsResult(2, permission, new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Grants the permission on the application before sending the granted result, so both
        // agree.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, permission, new int[] { PackageManager.PERMISSION_GRANTED });
        // The copy must land at Pictures/Blue Wallpapers/wallpaper.jpg in public storage and be
        // byte-identical to photo 0's asset.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Blue Wallpapers/wallpaper.jpg");
        assertArrayEquals(assetBytes(0), bytes(new FileInputStream(copy)));
        Intent attach = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // Setting the same photo again, now with permission granted, must not overwrite the first
        // copy; it lands as wallpaper1.jpg beside it.
        chooseFromContextMenu(0, WALLPAPER);
        assertTrue(new File(copy.getParentFile(), "wallpaper1.jpg").exists());
    }

    @Test
    public void withoutChooserOrPickerTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception {
        // Granted up front, so no permission request interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an intent that no activity handles fails as it would
        // on a device. This leaves the app no chooser or picker, so it must set the wallpaper
        // itself.
        shadowOf(app).checkActivities(true);
        chooseFromContextMenu(2, WALLPAPER);

        // The system wallpaper held by the shadow WallpaperManager must show photo 2's pixel.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open(ASSETS + photo(2)));
        assertEquals(asset.getPixel(5, 5), wallpaper.getPixel(5, 5));
        // Two change broadcasts, with the main looper drained afterwards, must yield exactly one
        // success toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsAnAssetUriThatOtherAppsCanOpen() throws Exception {
        // Share must start a chooser around ACTION_SEND.
        chooseFromContextMenu(1, SHARE);
        Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be the provider URI of photo 1's asset path, not a copied file.
        assertEquals("content://com.mivorio.dev230101.app317229.provider.FileAssetProvider/" + ASSETS + photo(1), stream.toString());

        // Reading the URI back through the resolver must give the asset's exact bytes, and a query
        // must report its file name and its length in bytes.
        assertArrayEquals(assetBytes(1), bytes(app.getContentResolver().openInputStream(stream)));
        Cursor row = app.getContentResolver().query(stream, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(photo(1), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(assetBytes(1).length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so asking
     * for one makes the calling test fail.
     */
    private View thumbnail(int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses a thumbnail and picks an item of the context menu it opens. */
    private void chooseFromContextMenu(int position, int item) {
        // The long press must be handled. The menu it opens is taken as the latest dialog, an
        // AlertDialog whose list rows are clicked by index.
        assertTrue(thumbnail(position).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(item);
        // Idling runs whatever the chosen item posted to the main thread before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unwraps a chooser: asserts ACTION_CHOOSER and returns the intent carried in EXTRA_INTENT.
     */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static Bitmap loadedBitmap(ImageView view) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds. Each pass idles the main looper so
        // that onPostExecute can set the drawable once the background decode is done.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private String photo(int position) {
        return app.getResources().getStringArray(R.array.Gallery31439_photo_files)[position];
    }

    /**
     * Raw bytes of that photo's asset, for exact comparison with copies and streams.
     */
    private byte[] assetBytes(int position) throws IOException {
        return bytes(app.getAssets().open(ASSETS + photo(position)));
    }

    /**
     * Reads the stream to its end in 4 KB chunks and then closes it, so callers pass streams they
     * are done with.
     */
    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
