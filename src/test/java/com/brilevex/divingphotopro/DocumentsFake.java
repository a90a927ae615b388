/*
 * Answers the two requests a document folder needs: call builds the URI of a new document from the
 * tree URI and the requested name with its MIME subtype as extension, and openFile opens that
 * document as a file in the static folder, keeping the descriptor in opened so a test can reach
 * it. Every other operation returns null or 0.
 */
package com.brilevex.divingphotopro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;

/** The phone's documents provider for its shared storage: each document a file in the test's folder. */
public class DocumentsFake extends ContentProvider {
    public static File folder;
    public static ParcelFileDescriptor opened;

    /** android:createDocument: the new document is named as asked, with its type's extension. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name is not checked, so every call is handled as document creation. No file
        // exists yet; for "DCP_x" and "video/mp4" the document id is DCP_x.mp4, built from the
        // name alone.
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String type = extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE);
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent,
                extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME) + "." + type.substring(type.indexOf('/') + 1)));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The document id is taken as a file name inside folder, which a test must set first;
        // opening in mode "w" creates the file.
        opened = ParcelFileDescriptor.open(new File(folder, DocumentsContract.getDocumentId(uri)),
                ParcelFileDescriptor.parseMode(mode));
        return opened;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
