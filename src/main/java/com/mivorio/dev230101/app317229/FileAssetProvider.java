/*
 * Serves files bundled in the app's assets through a content provider, taking the Uri path minus
 * its first character as the asset name. onCreate caches the AssetManager that both open methods
 * and query use, so it must run before them. Open failures become FileNotFoundException, query
 * reports name, size and type, every Uri is typed image/jpeg, and writes do nothing.
 */
package com.mivorio.dev230101.app317229;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *
 * Provides access to files in assets.
 * The Uri path without its leading slash is used as the asset name.
 *
 */

public class FileAssetProvider extends ContentProvider {

    /**
     * Formats a string resource with the Uri as its argument, reached through the application
     * singleton rather than this provider's context.
     */
    private static String getUnableToOpenMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    private AssetManager assetManager;

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // substring(1) strips the leading slash, so a Uri with path /dir/a.jpg opens the asset
        // dir/a.jpg.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
        try {
            // openFd works only on assets stored uncompressed in the package; for others it
            // throws, and that surfaces as FileNotFoundException.
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
    }


    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // mimeTypeFilter and opts are ignored; this opens the same asset as openAssetFile.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
        try {
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        // Length stays 0 when the asset cannot be opened, which drops the SIZE column below.
        long length = 0;
        if (path != null) {
            try {
                AssetFileDescriptor file = assetManager.openFd(path);
                if (file != null) {
                    length = file.getLength();

                    try {
                        // Only the length is needed, so the descriptor is closed at once, and a
                        // failed close is ignored.
                        file.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException ignored) {
                length = 0;
            }
        }
        // A zero length gives three columns without SIZE; otherwise SIZE comes second, so a
        // 2048-byte asset named a.jpg yields a.jpg, 2048, image/jpeg, a.jpg.
        final String[] columns = length == 0
                ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        final MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(length == 0
                ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
