/*
 * Stands in for the MediaStore provider under Robolectric. register() installs a new instance at
 * MediaStore.AUTHORITY, and tests add rows per content URI with addFile or insert. The app's
 * queries read those rows back through a MatrixCursor, sorted when a sort order is given. The
 * selection is ignored, and delete, update and getType change or report nothing.
 */
package com.melranex.removemark;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore, the host's part in tests: rows inserted per content URI, queried with a
 * projection and an optional "COLUMN ASC|DESC" sort order. Register it with {@link #register()}.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Each URI's rows in insertion order, which is also the query order when no sort is given.
     */
    private final Map<Uri, List<ContentValues>> tables = new LinkedHashMap<>();

    public static FakeMediaStore register() {
        // Binds a new provider to the MediaStore authority, so content resolver calls on
        // MediaStore URIs reach it.
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a video or picture row for a real file (id, data, title, size, date_added, duration). */
    public void addFile(Uri table, File file, long durationMs) {
        ContentValues row = new ContentValues();
        // Ids are 1-based positions: the table's row count plus one, counted before the row is
        // added.
        row.put(MediaStore.MediaColumns._ID, (long) (tables.containsKey(table) ? tables.get(table).size() + 1 : 1));
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.TITLE, file.getName());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // MediaStore dates are in seconds, so the millisecond modification time is divided by
        // 1000. A file set to 1_600_000_000_000 ms gets 1600000000.
        row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        insert(table, row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        tables.computeIfAbsent(uri, u -> new ArrayList<>()).add(values);
        // The returned URI ends in the new row's 1-based position, which is the id addFile gives
        // it.
        return Uri.withAppendedPath(uri, String.valueOf(tables.get(uri).size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Works on a copy, so sorting never reorders the stored rows. An unknown URI gives an
        // empty cursor.
        List<ContentValues> rows = new ArrayList<>(tables.getOrDefault(uri, new ArrayList<>()));
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            // The first word names the column, and a second word of DESC reverses the order.
            // Values compare as strings, and whole numbers are zero-padded to 20 digits so 9 sorts
            // before 10. A missing value compares as the string "null".
            String[] parts = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> order = Comparator.comparing(r -> String.valueOf(r.get(parts[0])),
                    Comparator.comparing((String s) -> s.matches("-?\\d+") ? String.format("%020d", Long.parseLong(s)) : s));
            rows.sort(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? order.reversed() : order);
        }
        // Without a projection, the first row's keys become the columns. With no rows either, the
        // cursor has no columns.
        String[] columns = projection != null ? projection
                : rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            // A projected column that a row lacks is filled with null.
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
