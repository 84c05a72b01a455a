/*
 * Stand-in for Android's contacts provider, which Robolectric doesn't have. It answers a query on
 * a picked phone row (content://com.android.contacts/data/phones/ID) with the number it was given
 * for that row id.
 */
package com.dormetra;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ContactsStandIn extends ContentProvider {

    public static final Map<Long, String> numbers = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order are ignored, and the number fills the row whatever
        // column is named; the real provider applies them.
        MatrixCursor cursor = new MatrixCursor(projection);
        String number = numbers.get(ContentUris.parseId(uri));
        if (number != null) cursor.addRow(new Object[]{number});
        return cursor;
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
