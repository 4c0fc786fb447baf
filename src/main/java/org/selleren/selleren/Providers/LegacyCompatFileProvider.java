/*
 * FileProvider whose query results are always wrapped in LegacyCompatCursorWrapper before being
 * returned; every other behaviour comes unchanged from FileProvider.
 */
package org.selleren.selleren.Providers;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;

public class LegacyCompatFileProvider extends FileProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return new LegacyCompatCursorWrapper(super.query(uri, projection,
                selection, selectionArgs, sortOrder));
    }
}
