/*
 * Tests the photo viewer Gallery31439_Content, opened at photo 1 through the "index_position"
 * extra. They cover paging and the caption toggle across recreation, Up navigation to the grid,
 * the set-as-wallpaper permission flow, and sharing through the FileProvider. currentPage idles
 * the main looper and then takes the current pager item's fragment view from
 * pagerAdapter.fragmentRefs. photoBytes reads the expected bytes straight from the assets, so that
 * they can be compared with what the viewer wrote.
 */
package com.mivorio.dev230101.app317229;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * JUnit makes a new instance for each test method, so these initialisers give every test a
     * freshly resumed viewer on photo 1.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityController<Gallery31439_Content> controller = Robolectric.buildActivity(Gallery31439_Content.class,
            new Intent(app, Gallery31439_Content.class).putExtra("index_position", 1)).setup();
    /**
     * This field is not final because the first test replaces it with the activity rebuilt by
     * recreate().
     */
    private Gallery31439_Content viewer = controller.get();

    @Test
    public void pagesFollowThePhotosAndTheCaptionStateSurvivesRecreation() {
        String[] titles = app.getResources().getStringArray(R.array.Gallery31439_photo_titles);
        assertEquals(app.getResources().getStringArray(R.array.Gallery31439_photo_files).length, viewer.pagerAdapter.getCount());
        assertEquals(View.INVISIBLE, currentPage(viewer).findViewById(R.id.title).getVisibility());

        // Calls onOptionsItemSelected directly with a RoboMenuItem, so this test does not depend
        // on the captions item being present in the menu.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, currentPage(viewer).findViewById(R.id.caption).getVisibility());
        // Page 2 already exists because it neighbours the current page 1. Its captions are forced
        // off first, so the visible title asserted after the switch shows that the viewer applies
        // its own caption state to the page that becomes current.
        PhotoViewerFragment next = (PhotoViewerFragment) viewer.pagerAdapter.fragmentRefs.get(2).get();
        next.setCaptionsShown(false, false);
        viewer.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(titles[2], ((TextView) currentPage(viewer).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, currentPage(viewer).findViewById(R.id.title).getVisibility());

        // recreate() destroys the activity and builds a new one from the saved state. The single
        // toggle that follows then hides the captions, which shows that the "shown" state came
        // through the recreation.
        viewer = controller.recreate().get();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.INVISIBLE, currentPage(viewer).findViewById(R.id.title).getVisibility());
    }

    @Test
    public void upReturnsToTheGridWhichShowsNoUp() {
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery31439.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());

        Gallery31439 grid = Robolectric.buildActivity(Gallery31439.class, up).setup().get();
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void setAsWallpaperFromTheMenuCopiesTheCurrentPhoto() throws Exception {
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // This drops anything started before the grant, so the next started activity checked is
        // the one caused by the permission result.
        shadowOf(viewer).clearNextStartedActivities();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission callback by itself, so the test calls it
        // with the same request code 2.
        viewer.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        Intent attach = GalleryTest.chosen(shadowOf(viewer).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        // The last MediaStore-style insert carries the path of the copied file, and its bytes must
        // equal asset 1, the photo the viewer shows.
        assertTrue(row.getAsString("_data").endsWith("/Blue Wallpapers/wallpaper.jpg"));
        assertArrayEquals(photoBytes(1), GalleryTest.bytes(new FileInputStream(row.getAsString("_data"))));
    }

    @Test
    public void theRationaleDialogAsksForThePermissionOnlyOnOk() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        // The same dialog object is clicked again after the negative button, so the request is
        // caused only by the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    public void shareFromTheMenuSendsACopyThroughTheFileProvider() throws Exception {
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.captions));
        // A copy that can't be written gives no chooser, and the viewer stays up.
        File filesDir = viewer.getFilesDir();
        // Swapping the files directory for a plain file makes writing the share copy fail.
        // Deleting that file afterwards lets the second share succeed, as the assertions below
        // require.
        assertTrue(filesDir.delete() && filesDir.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertTrue(filesDir.delete());

        shadowOf(viewer).clickMenuItem(R.id.share);
        Intent send = GalleryTest.chosen(shadowOf(viewer).getNextStartedActivity());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertFalse((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0);
        assertArrayEquals(photoBytes(1), GalleryTest.bytes(app.getContentResolver().openInputStream(stream)));

        // A long click on the photo opens a context menu dialog, and its item 1 must lead to the
        // same ACTION_SEND chooser.
        assertTrue(currentPage(viewer).findViewById(R.id.photo).performLongClick());
        android.app.AlertDialog contextMenu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(contextMenu.getListView()).performItemClick(1);
        assertEquals(Intent.ACTION_SEND, GalleryTest.chosen(shadowOf(viewer).getNextStartedActivity()).getAction());
    }

    static View currentPage(Gallery31439_Content viewer) {
        // Idling first lets pending pager and fragment work finish, so the fragment reference and
        // its view reflect the current item.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer.pagerAdapter.fragmentRefs.get(viewer.viewPager.getCurrentItem()).get().getView();
    }

    private byte[] photoBytes(int position) throws Exception {
        String photo = app.getResources().getStringArray(R.array.Gallery31439_photo_files)[position];
        // The file name comes from the same photo_files array the pager uses, read under the
        // GalleryTest.ASSETS prefix.
        return GalleryTest.bytes(app.getAssets().open(GalleryTest.ASSETS + photo));
    }
}
