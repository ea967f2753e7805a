package com.c.b;

import android.database.Cursor;

/**
 * Builds a T from the cursor's current row, with no column index.
 */
public interface b<T> {
    T b(Cursor cursor);
}
