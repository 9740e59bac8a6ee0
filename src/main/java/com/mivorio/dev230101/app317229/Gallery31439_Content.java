/*
 * Shows the gallery's photos, which are asset files listed in a string array under a fixed asset
 * folder, as swipeable pages, and lets the user toggle captions, share the current photo or set it
 * as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per array entry and keeps weak
 * references to the live ones. The caption toggle and the page-change callbacks use those
 * references to push the shared captionsShown flag to each page. The wallpaper action checks
 * write-storage permission first, then either streams the asset straight into WallpaperManager or
 * copies it into a public Pictures subfolder, finds or adds its media-store row and offers a "set
 * as" chooser. Sharing copies the asset into internal files and hands it out through a file
 * provider Uri.
 */
package com.mivorio.dev230101.app317229;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class Gallery31439_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Created in onCreate and installed on viewPager; its fragmentRefs map is also read directly
     * by the caption toggle.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    int pendingIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean restoreIndexFromExtras = true;
    /**
     * Shared by every instance of this activity; only isParentReachable uses it.
     */
    private static MivorioActivity.ThemeHelper reachabilityChecker = new MivorioActivity.ThemeHelper();

    /**
     * Fixed when the activity is constructed; when false the wallpaper menu item and context entry
     * are left out, and setWallpaperAt and setAsImage return at once.
     */
    private boolean wallpaperSupported = !DeviceSupport.isWallpaperBlocked();
    /**
     * Gates the share action item, the share context entry and both share-intent builders.
     */
    private boolean shareEnabled = true;
    /**
     * When false, the captions menu item is removed; it is also the caption state used when there
     * is no saved state.
     */
    private boolean captionsEnabled = false;

    /**
     * Final so that the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream and cleared on failure or by the
     * receiver after its toast, so wallpaper changes made through the chooser or by other apps
     * show no toast here.
     */
    private boolean wallpaperPending = false;
    /**
     * Always set to 2 before a request, which is the literal case handled in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;


    /**
     * Caption visibility shared by all pages; it is saved and restored under the "CaptionState"
     * key and passed to each new fragment in getItem.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Obtained in onCreate and handed to every fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    /**
     * Listens for ACTION_WALLPAPER_CHANGED and toasts success only for a direct set started in
     * this activity.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // region Wallpaper support

    private Uri copyToPicturesFolder(int i, boolean addWallpaperLabel) {

        // Get the wallpaper file from assets
        String photoFile = getPhotoPath(i);
        if (photoFile != "") {
            Uri photoFileUri = Uri.parse(photoFile);
            if (photoFileUri != null) {
                String filename = photoFileUri.getLastPathSegment();
                // The extension comes from the last dot of the asset's last path segment, e.g.
                // "sunset.png" gives ".png"; a name without a dot falls back to ".jpg".
                String filenameSuffix = filename != null && filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";

                // Get a suitable wallpaper destination folder and filename
                String wallpaperFolderPath = null;
                String wallpaperFileName = "image";
                String wallpaperSuffix = ".jpg"; // Default to jpg
                // With addWallpaperLabel the base name is "wallpaper", so "sunset.png" becomes
                // wallpaper.png, or wallpaper1.png and so on if taken; otherwise the asset's own
                // last segment is the base name.
                if (addWallpaperLabel) {
                    wallpaperFileName = "wallpaper";
                    if (filename == null || "".equals(filename)) {
                        wallpaperSuffix = ".jpg"; // Default to jpg
                    }
                    else {
                        wallpaperSuffix = filenameSuffix;
                    }
                }
                else {
                    // Get the image file filename
                    if (filename == null || "".equals(filename)) {
                        wallpaperSuffix = ".jpg"; // Default to jpg
                    }
                    else {
                        wallpaperFileName = filename;
                        wallpaperSuffix = filenameSuffix;
                    }
                }


                Uri wallpaperFileUri = null;
                File wallpaperFile = null;

                // Both branches resolve the same folder inside external Pictures; the older one
                // builds the path by hand because the public-directory call does not exist on
                // those platforms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    File wallpaperFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Blue Wallpapers");
                    if (!wallpaperFolder.exists()) {
                        wallpaperFolder.mkdirs();
                    }
                    wallpaperFolderPath = wallpaperFolder.getAbsolutePath();
                    if (wallpaperFolderPath != null) {
                        String wallpaperFilePath = uniqueFilePath(wallpaperFolderPath, wallpaperFileName, wallpaperSuffix);
                        if (wallpaperFilePath != null) {
                            wallpaperFileUri = Uri.parse(wallpaperFilePath);
                            if (wallpaperFileUri != null) {
                                wallpaperFile = new File(wallpaperFileUri.getPath());
                            }
                        }
                    }
                }
                else {
                    File wallpaperFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Blue Wallpapers");
                    // have the object build the directory structure, if needed.
                    if (!wallpaperFolder.exists()) {
                        wallpaperFolder.mkdirs();
                    }
                    wallpaperFolderPath = wallpaperFolder.getAbsolutePath();
                    if (wallpaperFolderPath != null) {
                        String wallpaperFilePath = uniqueFilePath(wallpaperFolderPath, wallpaperFileName, wallpaperSuffix);
                        if (wallpaperFilePath != null) {
                            wallpaperFileUri = Uri.parse(wallpaperFilePath);
                            if (wallpaperFileUri != null) {
                                wallpaperFile = new File(wallpaperFileUri.getPath());
                            }
                        }
                    }
                }

                // Create the wallpaper image in the wallpapers folder
                if (wallpaperFile != null) {
                    // A failed copy is logged and its partial file removed; the Uri is still
                    // returned, and findOrInsertMediaUri checks exists() before inserting.
                    try {
                        Resources res = getResources();
                        AssetManager assets = res.getAssets();
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; for a compressed one it throws IOException, and the catch below
                        // deletes the target file.
                        AssetFileDescriptor wallpaperAssetFd = assets.openFd(photoFile);
                        copyAssetToFile(wallpaperAssetFd, wallpaperFile);

                        // Let the media scanner know about the new file
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperFileUri);
                        // Asks the media scanner to index the new file so other gallery and
                        // wallpaper apps can see it.
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        wallpaperFile.delete();
                    }
                }
                return wallpaperFileUri;
            }
        }
        return null;
    }

    /**
     * Looks up the media-store image row whose DATA column equals the file's absolute path and
     * returns its content Uri, e.g. row id 42 gives EXTERNAL_CONTENT_URI/42; if no row matches, it
     * inserts one, but only for a file that exists, and otherwise returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        final String path = file.getAbsolutePath();
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int id = cursor.getInt(idColumn);
            // The cursor is closed on both the match and no-match paths before anything is
            // returned.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        // A failed copy leaves no file, so no media-store row is created for it.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    private static String uniqueFilePath(String rootPath, String baseName, String suffix) {
        String fullFilename = baseName + suffix;
        File file = new File(rootPath, fullFilename);
        int fileNumber = 0;
        while (file.exists()) {
            fileNumber++;
            fullFilename = baseName + fileNumber + suffix;
            file = new File(rootPath, fullFilename);
        }
        return "file://" + rootPath + File.separator + fullFilename;
    }

    /**
     * Streams the asset into destinationFile in 8 KB chunks, replacing any content; read, write
     * and close errors are printed and rethrown so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File destinationFile) throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(assetDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing the output stream also flushes the last buffered chunk, so a close failure
            // means the file may be incomplete and is rethrown like a copy failure.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Shared entry for the menu and context-menu wallpaper actions: with write-storage permission
     * held it sets the current page at once, otherwise it requests the permission, first showing a
     * rationale dialog when the platform advises it. A grant then continues in
     * onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;
        // Request permission if needed
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Check if we should show the reason we want the permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String rationaleText = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener permissionRequestClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener, so a cancel arrives here too
                        // and does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery31439_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                        }
                    }
                };
                showRationaleDialog(rationaleText, permissionRequestClickListener);
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
        }
        else {
            // WriteExternalFiles already allowed, so just set the wallpaper
            int wallpaperIndex = viewPager.getCurrentItem();
            // Reads the page showing now, not one stored when the action started.
            setWallpaperAt(wallpaperIndex);
        }
    }

    /**
     * Builds and shows the dialog immediately; the result arrives only through onClickListener,
     * which receives the button id in which.
     */
    private void showRationaleDialog(String rationaleText, DialogInterface.OnClickListener onClickListener) {
        // Create a dialog to show rationale and use click listener to request permission
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(rationaleText)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }

    /**
     * Only request code 2, the wallpaper request, is handled here; any other code is passed to the
     * superclass.
     */
    @Override
    // Callback with the request from calling requestPermissions(...)
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // We are now allowed to write files, so go ahead
                    int wallpaperIndex = viewPager.getCurrentItem();
                    // A grant runs the same path as the already-allowed case in
                    // setWallpaperWithPermission; a denial does nothing further.
                    setWallpaperAt(wallpaperIndex);

                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Sets the photo at index as wallpaper, either directly or through setAsImage, depending on
     * platform level and WallpaperHelper.forceChooser.
     */
    private void setWallpaperAt(int index) {
        // If this Gallery doesn't support setting wallpapers simply do nothing
        if (!wallpaperSupported) {
            return;
        }

        // On old platforms set the wallpaper directly through WallpaperManager, otherwise hand the image
        // to a "set as" chooser.

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.forceChooser()) {

            // The direct path reads the asset straight from the package, so no copy in Pictures
            // and no permission use is involved.
            String photoFile = getPhotoPath(index);
            if (photoFile != "") {
                try {
                    // Raised before setStream so that the wallpaper-changed broadcast which
                    // follows shows the success toast.
                    wallpaperPending = true;
                    Resources res = getResources();
                    AssetManager assets = res.getAssets();
                    InputStream is = assets.open(photoFile);
                    WallpaperManager.getInstance(this).setStream(is);
                    is.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            setAsImage(index);
        }
    }

    /**
     * Copies the photo into Pictures, resolves its media-store Uri and offers an
     * ACTION_ATTACH_DATA chooser so another app can use it, for example as wallpaper; if no
     * activity can take it, WallpaperHelper's fallback or a direct WallpaperManager set is used
     * instead.
     */
    private void setAsImage(int index) {
        // If this Gallery doesn't support setting wallpapers simply do nothing
        if (!wallpaperSupported) {
            return;
        }

        String photoFile = getPhotoPath(index);
        if (photoFile != "") {
            // Copy the image to the pictures folder and look up its media store entry
            Uri wallpaperFileUri = copyToPicturesFolder(index, wallpaperSupported);
            Uri mediaUri = findOrInsertMediaUri(this, new File(wallpaperFileUri.getPath()));
            if (mediaUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                // The type is also sent as a plain "mimeType" extra for receivers that read it
                // there.
                intent.putExtra("mimeType", "image/*");

                // Grant read and write permission to the app which will receive intent
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Create chooser and flag as new activity
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();

                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // When WallpaperHelper provides a fallback, it is launched and the direct set
                    // below is skipped.
                    if (WallpaperHelper.isFallbackAvailable()) {
                        WallpaperHelper.launchFallback(this);
                        return;
                    }

                    // No app can take the image, so set the wallpaper directly
                    try {
                        if (photoFile != "") {
                            try {
                                wallpaperPending = true;
                                Resources res = getResources();
                                AssetManager assets = res.getAssets();
                                InputStream is = assets.open(photoFile);
                                WallpaperManager.getInstance(this).setStream(is);
                                is.close();
                                getActivityTitleForAnalytics();
                            } catch (IOException ioException) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException npe) {
                        // Nothing to do
                    }
                }
            }
        }
    }


    // endregion


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The superclass runs first, so the views that findViewById looks up below must exist by
        // the time it returns.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery31439_activity_title);

        if (savedInstanceState != null) {
            // A saved state without the key shows captions, since the default is true.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsShown = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime and paired with unregisterReceiver in
        // onDestroy.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangedFilter);
       
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        // Converts a 16 dp gap between pages into pixels; at a density of 2.0 the margin is 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        // Lets onPageScrolled and onPageSelected keep every visible page's captions in line with
        // captionsShown.
        viewPager.setOnPageChangeListener(this);

        if (restoreIndexFromExtras) {
            int startIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Missing extras or a missing key leave startIndex at -1, and the pager stays on
                // its first page.
                startIndex = extras.getInt("index_position", -1);
            }
            if (startIndex != -1) {
                // Jumps without animation so the activity opens directly on the chosen photo.
                viewPager.setCurrentItem(startIndex, false);
            }
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The same banner load is repeated in onDelayedAdLoad.
        AdHelper.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // region Options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items for disabled features are removed from the inflated menu rather than hidden.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Show the Share item as an action
        if (shareEnabled) {
            // The share item is added in code rather than inflated, and is always shown as a
            // toolbar action with the share icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page animates its caption change; every other page found in
                // fragmentRefs changes without animation.
                captionsShown = !captionsShown;
                int currentIndex = viewPager.getCurrentItem();
                updateFragment(currentIndex, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment pageFragment = null;
                    // A missing entry, a cleared reference or a collected fragment all give null
                    // and that page is skipped; it gets the new state later from getItem or
                    // updateFragment.
                    WeakReference<Fragment> fragWeakRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragWeakRef != null) {
                        pageFragment = fragWeakRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionsShown(captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;

            case R.id.share:
                int shareIndex = viewPager.getCurrentItem();
                // createShareChooser returns null when sharing is off or the copy fails, in which
                // case nothing starts.
                Intent shareIntent = createShareChooser(shareIndex);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content banner into the same layout as onCreate.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so both restore paths agree.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Stored after the superclass has saved its own state into the same bundle.
            savedInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate; the superclass has already been told the
        // activity is destroyed.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Page change callbacks

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Applies the caption state to page position and to the page after it; updateFragment ignores an
     * index past the last page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the page being left and the page coming in both get the current caption
        // state.
        updateFragment(position, captionsShown, false);
        updateFragment(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.nextFragment = null;
        updateFragment(position, captionsShown, false);
    }

    private void updateFragment(int index, boolean show, boolean animate) {

        // Out-of-range positions are ignored, which covers position + 1 on the last page.
        // instantiateItem may build the fragment, and it also records it in fragmentRefs.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // FragmentStatePagerAdapter returns the fragment it already holds for index, and only
            // calls getItem to create one when it holds none.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);

            if (fragment != null) {
                fragment.setCaptionsShown(show, animate);
            }
        }
    }

    /**
     * Supplies one PhotoViewerFragment per entry in the photo files array and records each
     * fragment it hands out in fragmentRefs.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps page position to a weak reference of its fragment; entries are cleared but never
         * removed, so a looked-up reference may give null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {

                // The three arrays are read again on every call and indexed by the same position,
                // so titles and captions need at least as many entries as the files array that
                // getCount counts.
                String[] photoPaths = res.getStringArray(R.array.Gallery31439_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery31439_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery31439_photo_captions);

                if (photoPaths != null && photoTitles != null && photoCaptions != null) {
                    // Uses the same asset folder prefix as getPhotoPath, so the pager and the
                    // share and wallpaper actions point at the same asset.
                    return PhotoViewerFragment.newInstance("Gallery31439/gallery_0/" + photoPaths[position], photoTitles[position], photoCaptions[position], captionsShown, imageCache);
                }
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoViewerFragment fragment = null;
            // The superclass either reuses its fragment for position or creates one through
            // getItem.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                fragment = (PhotoViewerFragment) obj;
                // The old reference is cleared before a new one replaces it at the same position.
                WeakReference<Fragment> fragWeakRef = fragmentRefs.get(position);
                if (fragWeakRef != null) {
                    fragWeakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the reference is cleared; the key stays in fragmentRefs and later lookups see
            // null.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragWeakRef = fragmentRefs.get(position);
            if (fragWeakRef != null) {
                fragWeakRef.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count follows the files array alone, read from resources on each call.
            return getResources().getStringArray(R.array.Gallery31439_photo_files).length;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the asset path for index, e.g. entry "a.jpg" gives "Gallery31439/gallery_0/a.jpg";
     * an out-of-range index or a blank entry gives an empty string, which callers check before
     * using the path.
     */
    private String getPhotoPath(int index) {

        String photoFile = "";
        String[] files = getResources().getStringArray(R.array.Gallery31439_photo_files);
        if (index >= 0 && index < files.length) {
            photoFile = files[index];
            if (!"".equals(photoFile)) {
                photoFile = "Gallery31439/gallery_0/" + photoFile;
            }
        }
        return photoFile;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart and returns any other style
        // unchanged.
        int resid = super.getDetailOverridesResId();
        if (resid == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resid = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resid == R.style.DetailOverrides_UnpinnedNoImage) {
            resid = R.style.DetailOverrides_PinnedNoImage;
        }
        return resid;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static helper with the "material" theme name.
        return reachabilityChecker.isThemeActive(Gallery31439_Content.this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery31439_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        // Uses the layout that holds R.id.pager and R.id.contentAdLayout, which onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    // endregion

    // region Context menu support

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Entries are told apart by group id, 1 for wallpaper and 3 for share, with item id 0 in
        // both; onContextItemSelected dispatches on that group id.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int i = viewPager.getCurrentItem();

        switch (i) {

            case -1:
                return super.onContextItemSelected(item);

            default:

                // Group 2 has no entry added in onCreateContextMenu but is still consumed as
                // handled; unknown groups go to the superclass.
                switch (item.getGroupId()) {

                    case 1:
                        if (wallpaperSupported) {
                            setWallpaperWithPermission();
                        }
                        break;

                    case 2:
                        break;

                    case 3:
                        if (shareEnabled) {
                            Intent shareChooserIntent = createShareChooser(i);
                            if (shareChooserIntent != null) {
                                startActivity(shareChooserIntent);
                            }
                        }
                        break;

                    default:
                        return super.onContextItemSelected(item);
                }

                return true;
        }
    }

    /**
     * Copies the asset for page i into internal files under a name made of the current millisecond
     * time plus the asset's extension, e.g. "<millis>.png", and wraps a file provider Uri for it
     * in an ACTION_SEND intent. It returns null when sharing is off, the index has no photo, or
     * any step of the copy or Uri lookup throws.
     */
    private Intent createShareIntent(int i) {

        // Do nothing if sharing is not enabled
        if (!shareEnabled) {
            return null;
        }

        // Create the sharing intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        // Get the file from assets
        String photoFile = getPhotoPath(i);
        if (photoFile != "") {
            // Get the filename and extension
            String filenameSuffix = photoFile.substring(photoFile.lastIndexOf("."));
            String filename = System.currentTimeMillis() + filenameSuffix;

            // Create a temp file in the internal directory for the file share
            File sharedFile = new File(getFilesDir(), filename);

            // Copy the file to the temp folder
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                inputStream = getAssets().open(photoFile);
                int length;
                byte[] buffer = new byte[1024];
                fos = new FileOutputStream(sharedFile);
                // Copies in 1 KB chunks until read reports no more bytes.
                while ((length = inputStream.read(buffer, 0, 1024)) > 0) {
                    fos.write(buffer, 0, length);
                }
                fos.close();
                inputStream.close();

                // Get a URI to the file
                String authority = getPackageName() + ".provider";
                // The provider authority is the package name plus ".provider".
                Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), authority, sharedFile);
                // Lets the receiving app read the provider Uri without holding any storage
                // permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                return shareIntent;

            }
            catch (Exception ex) {
                // Streams still open when a step fails are closed here, and a close error is
                // ignored because null is returned anyway.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
                catch (IOException closeException) {
                    // Nothing more to release
                }
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null share intent makes this
     * return null as well.
     */
    private Intent createShareChooser(int i) {

        // Do nothing if sharing is not enabled
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = createShareIntent(i);
        if (shareIntent != null) {
            Intent shareChooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            if (shareChooserIntent != null) {
                return shareChooserIntent;
            }
        }
        return null;
    }

    // endregion
}
