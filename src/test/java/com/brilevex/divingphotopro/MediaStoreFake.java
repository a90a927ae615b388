/*
 * Answers media-store queries from two static lists of file paths that the tests fill. The audio
 * list is used when the URI path contains "audio", the video list otherwise. Only query does any
 * work; the other operations change nothing and report no rows or type.
 */
package com.brilevex.divingphotopro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The phone's media store: the files the test puts in it, matched by the path in the query. */
public class MediaStoreFake extends ContentProvider {
    /**
     * Full file paths; query returns each entry that contains the searched path.
     */
    public static final List<String> audio = new ArrayList<>();
    public static final List<String> video = new ArrayList<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        // The first selection argument must be present. Its % wildcards are stripped, so a LIKE
        // pattern such as "%dir%" becomes the plain substring "dir". Projection, selection and
        // sort order are ignored, and the cursor has only the DATA column.
        String path = selectionArgs[0].replace("%", "");
        for (String file : uri.getPath().contains("audio") ? audio : video) {
            if (file.contains(path)) cursor.addRow(new Object[]{file});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded.
        return true;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
