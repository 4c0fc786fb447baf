/*
 * Presents the wrapped cursor's columns followed by any legacy columns it lacks, leaving the
 * original indexes unchanged. The extended name list is built once in the constructor, and index
 * lookups search it. Reads at or past the wrapped column count return null instead of reaching the
 * wrapped cursor, which has no such column.
 */
package org.selleren.selleren.Providers;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.MediaStore;

import java.util.Arrays;

/**
 * Adds the columns that older camera and gallery apps ask a content provider for
 * (_data and mime_type) when the wrapped cursor lacks them; they read as null.
 */
public class LegacyCompatCursorWrapper extends CursorWrapper {

    private static final String[] LEGACY_COLUMNS = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
    private final String[] columns;
    private final int wrappedCount;

    public LegacyCompatCursorWrapper(Cursor cursor) {
        super(cursor);
        String[] names = cursor.getColumnNames();
        // Indexes below wrappedCount belong to the wrapped cursor; every index from here on is an
        // added column.
        wrappedCount = names.length;
        String[] all = Arrays.copyOf(names, names.length + LEGACY_COLUMNS.length);
        int count = names.length;
        for (String legacy : LEGACY_COLUMNS) {
            // Only missing columns are appended. For example, a cursor with _display_name and
            // _size gets _data at 2 and mime_type at 3, while one that already has mime_type gets
            // only _data at 2.
            if (cursor.getColumnIndex(legacy) < 0) all[count++] = legacy;
        }
        // Trims the unused slots left when some legacy columns were already present.
        columns = Arrays.copyOf(all, count);
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String[] getColumnNames() {
        // Returns a copy, so callers can't alter the wrapper's column list.
        return columns.clone();
    }

    @Override
    public int getColumnIndex(String columnName) {
        // A linear search over a handful of names; it returns -1 when the name is absent, as
        // Cursor.getColumnIndex does.
        return Arrays.asList(columns).indexOf(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int index = getColumnIndex(columnName);
        if (index < 0) throw new IllegalArgumentException("No column " + columnName);
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Throws ArrayIndexOutOfBoundsException for an index outside the extended list.
        return columns[columnIndex];
    }

    @Override
    public String getString(int columnIndex) {
        // Added columns have no backing data, so reads return null without asking the wrapped
        // cursor.
        return columnIndex < wrappedCount ? super.getString(columnIndex) : null;
    }

    @Override
    public int getType(int columnIndex) {
        return columnIndex < wrappedCount ? super.getType(columnIndex) : FIELD_TYPE_NULL;
    }

    @Override
    public boolean isNull(int columnIndex) {
        return columnIndex >= wrappedCount || super.isNull(columnIndex);
    }
}
