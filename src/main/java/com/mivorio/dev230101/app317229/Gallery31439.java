/*
 * Shows the app's bundled photos as a grid of thumbnails, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * grid from the display and installs GalleryAdapter, whose ThumbnailHolder rows pass taps to
 * onIndexSelected and encode long-press actions as menu group and item ids for
 * onContextItemSelected. The wallpaper action may first ask for storage permission, keeping the
 * chosen position in pendingPosition until onRequestPermissionsResult resumes it. setWallpaper
 * then either copies the asset into the public Pictures folder and offers it through a "set as"
 * chooser, or streams it straight to WallpaperManager. In the direct case the wallpaperPending
 * flag is shared with WallpaperReceiver, which shows a success toast when the system reports the
 * change.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity that hosts the photo grid and acts as the IndexCallback its adapter reports taps to.
 */
public class Gallery31439 extends MivorioActivity implements IndexCallback
{
    /**
     * Evaluated once, when the class loads, and shared by every instance. It gates the wallpaper
     * menu entry, whether holders register a context menu, and both wallpaper methods, which
     * return at once when it is false.
     */
    private static boolean showWallpaperOption = !DeviceSupport.isWallpaperBlocked();
    /**
     * Nothing in this class sets it to false, so holders always register a context menu and the
     * share entry is always added.
     */
    private static boolean showShareOption = true;
    /**
     * Set to true just before a direct WallpaperManager stream and cleared on IOException or by
     * WallpaperReceiver after its toast. The chooser path never sets it, so no success toast
     * follows a chooser launch.
     */
    private boolean wallpaperPending = false;
    
    /**
     * Static and shared by all instances; only isParentReachable uses it.
     */
    private static MivorioActivity.ThemeHelper activityHelper = new MivorioActivity.ThemeHelper();
    
    GalleryAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 before a permission request so the dialog listener can pass it on;
     * onRequestPermissionsResult acts only on code 2.
     */
    int permissionRequestCode;
    
    /**
     * Adapter position that is waiting for the storage permission; read again once the permission
     * is granted.
     */
    private int pendingPosition;
    
    /**
     * -1 means no theme has been resolved yet; onCreate resolves it only while it still holds that
     * value.
     */
    int themeId = -1;
    private int lastPosition = -1;
    /**
     * One receiver per activity instance, registered in onCreate and unregistered in onDestroy;
     * the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    
    /**
     * columnCount and itemWidth stay 0 until onCreate measures the display.
     */
    private int columnCount;
    private int itemWidth;
    /**
     * 0 selects a linear list and 1 a grid with spacing; any other value falls back to a linear
     * list.
     */
    private int layoutType;
    
    /**
     * layoutType 1 means a new instance always builds the grid layout and its spacing decoration.
     */
    public Gallery31439()
    {
        super();
        this.itemWidth = 0;
        this.columnCount = 0;
        this.layoutType = 1;
    }
    
    private Uri copyAssetToPictures(int position, boolean isWallpaper)
    {
        File fileObj = null;
        String assetPath = this.getAssetPath(position);
        // getAssetPath returns the literal "" for a blank entry in the photo array.
        if (assetPath != "")
        {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null)
            {
                String filename = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. blue.png gives .png; a name without one
                // gets .jpg.
                String fileExtension = filename != null && filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
                
                // Wallpaper copies get a fixed base name, which uniqueFileUri later numbers so
                // that earlier copies are not overwritten.
                if (isWallpaper)
                {
                    if (filename != null && !"".equals(filename))
                    {
                        filename = "wallpaper";
                        fileExtension = fileExtension.substring(fileExtension.lastIndexOf("."));
                    }
                    else
                    {
                        filename = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else
                {
                    // An asset name with no last segment falls back to image.jpg.
                    if (filename == null || "".equals(filename))
                    {
                        filename = "image";
                        fileExtension = ".jpg";
                    }
                }
                
                File fileCreationPath = null;
                
                // FROYO is API level 8, the first level with getExternalStoragePublicDirectory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    fileCreationPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Blue Wallpapers");
                }
                else
                {
                    // Fall back to the old implementation.
                    fileCreationPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Blue Wallpapers");
                }
                
                // Create the "Blue Wallpapers" directory if it isn't already there.
                if (!fileCreationPath.exists())
                {
                    // The result of mkdirs is not checked. If the folder cannot be created,
                    // opening the output file throws an IOException, which the catch below
                    // handles.
                    fileCreationPath.mkdirs();
                }
                
                // Get the path of the target folder and a unique file name for the image to create.
                String tempPath = fileCreationPath.getAbsolutePath();
                if (tempPath != null)
                {
                    tempPath = uniqueFileUri(tempPath, filename, fileExtension);
                }
                Uri fileUri = null;
                if (tempPath != null)
                {
                    fileUri = Uri.parse(tempPath);
                    if (fileUri != null)
                    {
                        fileObj = new File(fileUri.getPath());
                    }
                }
                
                if (fileObj != null)
                {
                    try
                    {
                        // openFd throws for assets that were packed compressed, so the catch below
                        // also covers that case.
                        AssetFileDescriptor photoFileDescriptor = this.getResources().getAssets().openFd(assetPath);
                        copyAsset(photoFileDescriptor, fileObj);
                        // Asks the media scanner to index the new file so that gallery apps can
                        // see it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        this.sendBroadcast(intent);
                    }
                    catch (IOException e)
                    {
                        // A partial copy is removed, so the caller finds no file to offer.
                        e.printStackTrace();
                        fileObj.delete();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }
    
    /**
     * Returns the MediaStore content Uri for a file, looking up an existing row by its _data path
     * first. If there is no row and the file exists, it inserts one holding only _data. If there
     * is no row and no file, it returns null. The cursor is closed on both branches before the
     * method returns.
     */
    private static Uri insertIntoMediaStore(Context context, File file)
    {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                           new String[] { "_id" }, "_data=? ",
                                                           new String[] { absolutePath }, null);

        if (cursor != null && cursor.moveToFirst())
        {
            int imageID = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (file.exists())
            {
                ContentValues values = new ContentValues();
                values.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }
    
    private static String uniqueFileUri(String basePath, String filenameBase, String fileExtension)
    {
        String tempFilename = filenameBase + fileExtension;
        File tempFile = new File(basePath, tempFilename);
        int i = 0;
        while (tempFile.exists())
        {
            i++;
            tempFilename = filenameBase + Integer.toString(i) + fileExtension;
            tempFile = new File(basePath, tempFilename);
        }
        return "file://" + basePath + File.separator + tempFilename;
    }
    
    /**
     * Streams the asset into the file in 8 KB chunks, logging and rethrowing any IOException.
     * Deleting a partial file after a failure is left to the caller.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        
        try
        {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the stream and may fill only part of the buffer, so
            // only len bytes are written each time.
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    // Closing the buffered output flushes its last bytes; without this the tail of
                    // the image would never reach the file.
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Maps an adapter position to an asset path through the photo_files array, for example
     * "blue.jpg" becomes "Gallery31439/gallery_0/blue.jpg". The adapter draws its thumbnails from
     * a different array, so the two arrays must list the same photos in the same order. A position
     * outside the array, including -1, throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position)
    {
        // Build the path for the target asset.
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery31439_photo_files);
        
        String assetPath;
        
        if (!"".equals(photoFiles[position]))
        {
            assetPath = "Gallery31439/gallery_0/" + photoFiles[position];
            return assetPath;
        }
        else
        {
            return "";
        }
    }
    
    /**
     * Opens the detail activity, which is looked up by name at run time, and passes the tapped
     * position as "index_position". CLEAR_TOP brings back an existing instance instead of stacking
     * another one. If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void onIndexSelected(int position)
    {
        Class contentActivity = null;
        try
        {
            contentActivity = Class.forName("com.mivorio.dev230101.app317229.Gallery31439_Content");
            Intent intent = new Intent(this, contentActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        }
        catch ( ClassNotFoundException e )
        {
            
        }
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Gallery31439_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Fixed label for this screen type, reported alongside the string title above.
        return "Photo Index";
    }
    
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    
    @Override
    public String[] getParentClassNamesArray()
    {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }
    
    /**
     * Up navigation is offered only while the "material" theme is active.
     */
    @Override
    protected boolean isParentReachable()
    {
        return activityHelper.isThemeActive(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    /**
     * Handles the long-press menu built in ThumbnailHolder.onCreateContextMenu. The item id
     * carries the adapter position and the group id carries the action: 1 sets the wallpaper, 3
     * shares, and 2 does nothing. These groups return true even when their option is switched off.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        int index = menuItem.getItemId();
        // The holder reports RecyclerView.NO_POSITION when it is not bound to a row; such items go
        // to the superclass.
        if (index == RecyclerView.NO_POSITION)
            return super.onContextItemSelected(menuItem);
        
        int contextActionId = menuItem.getGroupId();
        switch (contextActionId)
        {
        case 1:
        {
            if (Gallery31439.showWallpaperOption)
            {
                // Both values are stored before anything asynchronous starts, so the dialog
                // listener and onRequestPermissionsResult can find them later.
                this.permissionRequestCode = 2;
                this.pendingPosition = index;
                
                // Any result other than PERMISSION_GRANTED means the write permission is not held
                // yet.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    // Since the user manually requested this download, we will show an explanation dialog when appropriate.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        
                        String permissionBodyText = getString(R.string.file_save_permission_request);
                        
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                // Only BUTTON_POSITIVE goes on to the system request; any other
                                // button closes the dialog with nothing requested.
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                {
                                    String[] permissionList = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                                    ActivityCompat.requestPermissions(Gallery31439.this, permissionList, permissionRequestCode);
                                }
                                else
                                {
                                    return;
                                }
                            }
                        };
                        
                        // Build & launch a dialog simply telling the user what they are going to be authorizing.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        
                        builder = builder.setMessage(permissionBodyText);
                        builder = builder.setPositiveButton(android.R.string.ok, listener);
                        builder = builder.setNegativeButton(android.R.string.cancel, listener);
                        android.support.v7.app.AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                    else
                    {
                        String[] permissionList = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        // The literal 2 matches the only request code that
                        // onRequestPermissionsResult handles.
                        ActivityCompat.requestPermissions(this, permissionList, 2);
                    }
                }
                else
                {
                    // The permission is already held, so the wallpaper is applied right away.
                    this.setWallpaper(this.pendingPosition);
                }
            }
            break;
        }
        case 2:
        {
            break;
        }
        case 3:
        {
            if (Gallery31439.showShareOption)
            {
                Intent shareIntent = null;
                if (showShareOption)
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The MIME type is always image/jpeg, whatever the asset's extension.
                    intent.setType("image/jpeg");
                    String assetPath = getAssetPath(index);
                    if (assetPath != "")
                    {
                        // The stream Uri points at the app's own content provider with the asset
                        // path appended, so receiving apps read the asset through that provider
                        // rather than from a copied file.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev230101.app317229.provider.FileAssetProvider/" + assetPath));
                        shareIntent = Intent.createChooser(intent, this.getString(R.string.share_using));
                    }
                }
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
            }
            break;
        }
        default:
        {
            return super.onContextItemSelected(menuItem);
        }
        }
        return true;
    }
    
    /**
     * Registers the wallpaper receiver, resolves the theme once, sizes and installs the thumbnail
     * grid when the layout has a recycler view, and loads the content banner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        {
            IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            registerReceiver(wallpaperReceiver, filter);
            
            if (themeId == -1)
            {
                themeId = ThemeResolver.resolve(this);
            }
            
            this.setToolbarTitle(R.string.Gallery31439_activity_title);
            
            // Start adapter instantiation.
            recyclerView = this.findViewById(R.id.recycler);
            if (recyclerView != null)
            {
                // Measure the display for the grid layout.
                WindowManager windowMgr = (WindowManager)this.getSystemService(WINDOW_SERVICE);
                Display display = windowMgr.getDefaultDisplay();
                
                // Item width: a third of the smaller display dimension.
                itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
                
                // Column count, rounded up when the width does not divide evenly.
                columnCount = display.getWidth() / itemWidth;
                // For example, a 1080x1920 screen gives itemWidth min(360, 640) = 360 and exactly
                // 3 columns. A 1920x1080 screen gives 360, and 1920 / 360 = 5.33, so 6 columns,
                // after which the width becomes 1920 / 6 = 320.
                if (columnCount < (double)display.getWidth() / itemWidth)
                {
                    columnCount += 1;
                }
                
                // Recalculate item width based on new column count.
                itemWidth = display.getWidth() / columnCount;
                
                // Start to set up recycler view.
                recyclerView.setHasFixedSize(true);
                // layoutType is 1 from the constructor, so the grid branch is the one taken.
                switch (layoutType)
                {
                case 0:
                {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1:
                {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default:
                {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                }
                
                this.recyclerView.setLayoutManager(layoutManager);
                
                // Create the adapter.
                adapter = new GalleryAdapter(this, itemWidth, this);
                
                // Set the item spacing.
                switch (layoutType)
                {
                case 1:
                {
                    // Spacing is added only to the grid layout; the linear layouts get none.
                    recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0f));
                    break;
                }
                }
                
                // Connect the adapter to the UI.
                recyclerView.setAdapter(adapter);
            }
            
            // The same container is filled again in onDelayedAdLoad.
            LinearLayout adLayout = findViewById(R.id.contentAdLayout);
            AdHelper.loadBanner(this, adLayout, AdConfig.Placement.CONTENT);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Reloads the content banner into the same container that onCreate used.
        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, adLayout, AdConfig.Placement.CONTENT);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this call relies on onCreate having run its registerReceiver.
        this.unregisterReceiver(this.wallpaperReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        return super.onOptionsItemSelected(menuItem);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    /**
     * Only request code 2, the wallpaper save, is handled here. A denial, or the empty result
     * arrays of an interrupted request, leaves the pending position unused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        if (requestCode != 2)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Permission was granted.
                this.setWallpaper(this.pendingPosition);
            }
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    /**
     * On API level 9 and above, or when the helper forces it, the wallpaper goes through the
     * chooser flow. Otherwise the asset is streamed straight into WallpaperManager and a toast
     * reports any IOException.
     */
    private void setWallpaper(int position)
    {
        if (Gallery31439.showWallpaperOption == false)
            return;
        
        // Below API level 9 the wallpaper is set straight from the asset, unless the helper asks for the chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.forceChooser())
        {
            // Copy the asset to the pictures folder and offer it through the chooser.
            setWallpaperWithChooser(position);
        }
        else
        {
            // Get path of asset resource.
            String filePath = this.getAssetPath(position);
            if (filePath != "")
            {
                try
                {
                    // Set flag to indicate wallpaper is pending
                    wallpaperPending = true;
                    // setStream replaces the current wallpaper. The system then broadcasts
                    // ACTION_WALLPAPER_CHANGED, which WallpaperReceiver turns into the success
                    // toast while wallpaperPending is true.
                    InputStream wallpaperStream = getResources().getAssets().open(filePath);
                    WallpaperManager wallpaperMgr = WallpaperManager.getInstance(this);
                    wallpaperMgr.setStream(wallpaperStream);
                    wallpaperStream.close();
                    
                    this.getActivityTitleForAnalytics();
                }
                catch (IOException e)
                {
                    // Reset wallpaper pending flag
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    /**
     * Copies the asset to the Pictures folder, gets a MediaStore Uri for the copy, and launches an
     * ACTION_ATTACH_DATA chooser so that another app can apply it. If no activity can handle the
     * chooser, it uses the helper's fallback or, failing that, streams the asset directly to
     * WallpaperManager.
     */
    private void setWallpaperWithChooser(int index)
    {
        if (showWallpaperOption == false)
            return;
        
        // Get path of asset resource.
        String filePath = this.getAssetPath(index);
        if (filePath != "")
        {
            // Copy the source asset to the pictures directory & get the Uri.
            Uri uri = this.copyAssetToPictures(index, Gallery31439.showWallpaperOption);
            
            File wallpaperFile = new File(uri.getPath());
            
            // A MediaStore content Uri, rather than the file Uri, lets the receiving app open the
            // image with the granted read and write permissions.
            Uri wallpaperUri = insertIntoMediaStore(this, wallpaperFile);
            if (wallpaperUri != null)
            {
                // Offer the image through an 'attach data' intent.
                Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                // Repeats the MIME type as an extra for receivers that read it from "mimeType"
                // rather than from the intent type.
                wallpaperIntent.putExtra("mimeType", "image/*");
                wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                
                Intent chooserIntent = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chosen app start in its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                this.getActivityTitleForAnalytics();
                
                try
                {
                    // Launch the chooser.
                    startActivity(chooserIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    // Use the helper's fallback when it is available.
                    if (WallpaperHelper.isFallbackAvailable())
                    {
                        WallpaperHelper.launchFallback(this);
                    }
                    else
                    {
                        // Otherwise set the wallpaper straight from the asset.
                        try
                        {
                            // Same direct path as setWallpaper's branch for older API levels,
                            // including the pending flag that the receiver clears.
                            if (filePath != "")
                            {
                                try
                                {
                                    // Set flag to indicate wallpaper is pending
                                    wallpaperPending = true;
                                    InputStream wallpaperStream = getResources().getAssets().open(filePath);
                                    WallpaperManager wallpaperMgr = WallpaperManager.getInstance(this);
                                    wallpaperMgr.setStream(wallpaperStream);
                                    wallpaperStream.close();
                                    
                                    this.getActivityTitleForAnalytics();
                                }
                                catch (IOException e2)
                                {
                                    // Reset wallpaper pending flag
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException n)
                        {
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }
    
    /**
     * Supplies one square thumbnail row per entry of the thumbnail-file array, loading images
     * through the shared ImageCache and handing each row the activity's callback.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter
    {
        /**
         * Thumbnail names come from photo_index_files, while the wallpaper and share actions
         * resolve positions through photo_files.
         */
        int thumbnailFilesRes = R.array.Gallery31439_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private IndexCallback clickListener;
        private int thumbnailSize;
        
        public GalleryAdapter(Context context, int size, IndexCallback callback)
        {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.thumbnailFilesRes);
            this.thumbnailSize = size;
            this.clickListener = callback;
        }
        
        @Override
        public final int getItemCount()
        {
            return this.photoFiles.length;
        }
        
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)viewHolder;
            if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null))
            {
                // The path is set as the view's tag before loading. On a cache hit the drawable is
                // shown at once and the tag is cleared; a null result leaves the view's image and
                // tag as they are.
                String thumbnailPath = "Gallery31439/gallery_0/" + this.photoFiles[position];
                ImageLoadTask loadTask = new ImageLoadTask(thumbnailHolder.thumbnail, thumbnailPath);
                thumbnailHolder.thumbnail.setTag(thumbnailPath);

                BitmapDrawable thumbBmp = imageCache.loadDrawable(thumbnailPath, loadTask);
                
                if (thumbBmp != null)
                {
                    thumbnailHolder.thumbnail.setImageDrawable(thumbBmp);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflates with the parent's context rather than the inflater stored in the
            // constructor.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return (new ThumbnailHolder(view, this.thumbnailSize, this.clickListener));
        }
        
        /**
         * Forwards taps to the callback with the holder's adapter position. It builds the
         * long-press menu only when at least one of the two options is enabled.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private IndexCallback clickListener;
            
            public ThumbnailHolder(View view, int imageSize, IndexCallback callback)
            {
                super(view);
                this.clickListener = callback;
                view.setOnClickListener(this);
                if (Gallery31439.showWallpaperOption || Gallery31439.showShareOption)
                {
                    view.setOnCreateContextMenuListener(this);
                }
                
                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null)
                {
                    // Square size in pixels, taken from the itemWidth computed in onCreate.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                    this.thumbnail.setLayoutParams(params);
                }
            }
            
            @Override
            public final void onClick(View view)
            {
                if (this.clickListener != null)
                {
                    // This can be RecyclerView.NO_POSITION while the holder is being unbound; the
                    // value is passed on unchanged.
                    int index = this.getAdapterPosition();
                    this.clickListener.onIndexSelected(index);
                }
            }
            
            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
            {
                // The position is stored as the menu item id and the action as the group id, 1 for
                // wallpaper and 3 for share, which is the encoding onContextItemSelected decodes.
                int index = this.getAdapterPosition();
                
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery31439.showWallpaperOption)
                {
                    contextMenu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery31439.showShareOption)
                {
                    contextMenu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
    
    /**
     * Inner, not static, so it can read and clear the activity's wallpaperPending. Wallpaper
     * changes that happen while no direct set is pending produce no toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
