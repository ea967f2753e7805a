package com.c.b;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Reads a T from one cursor column and writes a T into ContentValues under a column name.
 */
public interface a<T> {
    T b(Cursor cursor, int columnIndex);
    void a(ContentValues values, String columnName, T value);
}
