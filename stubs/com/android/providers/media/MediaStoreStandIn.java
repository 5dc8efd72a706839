// Stand-in for the system's MediaStore provider (authority "media"): image rows kept in memory.
package com.android.providers.media;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // The uri argument is ignored: every row goes to one list and gets an external-images uri,
        // whereas the real provider inserts into the table the uri names.
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put("_id", id);
        rows.add(row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {"_id", "_data"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : matching(uri, selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = matching(uri, null, null);
        if (!isItem(uri) || found.isEmpty()) {
            throw new FileNotFoundException("No image row for " + uri);
        }
        File file = new File(found.get(0).getAsString("_data"));
        // The mode is ignored and the file always opens read-only, unlike the real provider, which
        // can open an item for writing.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    // "create_delete_request" is what MediaStore.createDeleteRequest sends; it deletes at once,
    // without the user's confirmation, and answers a PendingIntent under "result".
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return super.call(method, arg, extras);
        }
        ClipData clip = extras.getParcelable("clip_data", ClipData.class);
        for (int i = 0; i < clip.getItemCount(); i++) {
            for (ContentValues row : matching(clip.getItemAt(i).getUri(), null, null)) {
                new File(row.getAsString("_data")).delete();
                rows.remove(row);
            }
        }
        Bundle answer = new Bundle();
        answer.putParcelable("result",
                PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        rows.removeAll(found);
        return found.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and always answers 0, unlike the real provider, which updates the
        // matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "image/jpeg" : null;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    // Supports the item uri .../media/<id>, the whole table, and the selection "_data=?".
    private List<ContentValues> matching(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = new ArrayList<>();
        boolean byData = selection != null && selection.replace(" ", "").equals("_data=?");
        if (selection != null && !byData) {
            throw new IllegalArgumentException("Unsupported selection: " + selection);
        }
        for (ContentValues row : rows) {
            if ((!isItem(uri) || row.getAsLong("_id") == ContentUris.parseId(uri))
                    && (!byData || selectionArgs[0].equals(row.getAsString("_data")))) {
                found.add(row);
            }
        }
        return found;
    }
}
