/*
 * Checks the app's FileAssetProvider through a real ContentResolver under Robolectric. An existing
 * asset is typed as JPEG and opens at the asset's own length. A missing asset fails to open with
 * the app's message, yet still answers a metadata query with its name and no size column.
 */
package com.mivorio.dev230101.app317229;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * The provider authority followed by the gallery asset folder; appending a file name gives the
     * URI the provider maps back to that asset.
     */
    private static final String BASE = "content://com.mivorio.dev230101.app317229.provider.FileAssetProvider/" + GalleryTest.ASSETS;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void servesAnAssetAsAJpegThroughTheTypedOpen() throws Exception {
        Uri photo = Uri.parse(BASE + "green_photo.jpg");
        assertEquals("image/jpeg", resolver.getType(photo));
        AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(photo, "image/*", null);
        // The typed descriptor must cover exactly the asset's bytes, measured by the length
        // AssetManager reports for the same file.
        assertEquals(app.getAssets().openFd(GalleryTest.ASSETS + "green_photo.jpg").getLength(), typed.getLength());
        typed.close();
    }

    @Test
    public void aMissingAssetFailsWithTheMessageAndHasNoSize() throws Exception {
        Uri missing = Uri.parse(BASE + "missing.jpg");
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // The expected message is the app's formatted string with the whole URI as its
            // argument, so changing that string or its argument breaks this check.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        Cursor row = resolver.query(missing, null, null, null, null);
        row.moveToFirst();
        assertEquals("missing.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // getColumnIndex returns -1 for an absent column, so the row for a missing file must lack
        // a size column altogether.
        assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
    }
}
