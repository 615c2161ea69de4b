/*
 * Keeps images written through a content provider. insert creates a temporary .jpg file and
 * returns a URI ending in a running id, openFile opens that file in the requested mode, and delete
 * forgets the URI. The URI-to-file map is the only state; query returns null, and update reports
 * one row without storing anything.
 */
package th.co.calvanor.catalogue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The phone's media store, which Robolectric lacks: each image inserted is kept in a file. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Only insert adds to this map, so a URI must come from insert before openFile can open it.
     */
    final Map<Uri, File> images = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The id is the map size plus one: an empty map gives .../1, and after one insert the next
        // is .../2.
        Uri image = ContentUris.withAppendedId(uri, images.size() + 1);
        try {
            images.put(image, File.createTempFile("media", ".jpg"));
        } catch (IOException e) {
            // insert cannot throw a checked exception, so a failed file creation surfaces as an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        return image;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns mode strings such as "r" or "rw" into the flags that open needs.
        return ParcelFileDescriptor.open(images.get(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 0 for an unknown URI and 1 for a removed one; the file on disk is left in place.
        return images.remove(uri) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }
}
