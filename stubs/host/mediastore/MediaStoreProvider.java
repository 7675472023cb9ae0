// Stand-in for a device's media store provider under Robolectric (whose own fake refuses deletes):
// a delete with the selection "_data=?" removes the file at that path, as a device's does.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if ("_data=?".equals(selection) && selectionArgs != null && selectionArgs.length == 1) {
            return new File(selectionArgs[0]).delete() ? 1 : 0;
        }
        return 0;
    }

    /**
     * Always null, where a device's media provider returns a cursor; insert and update here store
     * nothing either.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
