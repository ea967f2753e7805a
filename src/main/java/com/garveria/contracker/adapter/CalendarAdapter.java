/*
 * Stores Calendar values in SQLite INTEGER columns as epoch milliseconds, converting both ways for
 * SQLDelight.
 */
package com.garveria.contracker.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import com.squareup.sqldelight.ColumnAdapter;

import java.util.Calendar;

public class CalendarAdapter implements ColumnAdapter<Calendar> {
    @Override
    public Calendar map(Cursor cursor, int index) {
        return readValue(cursor, index);
    }

    public Calendar readValue(Cursor cursor, int index) {
        Calendar calendar = null;
        if(!cursor.isNull(index)) {
            // Only the instant is restored; the time zone and locale come from
            // Calendar.getInstance defaults, not from the stored value.
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(cursor.getLong(index));
        }
        return calendar;
    }

    @Override
    public void marshal(ContentValues contentValues, String key, Calendar calendar) {
        // A null calendar puts nothing under key, so the column is left out of the ContentValues
        // rather than set to NULL.
        if(calendar != null) {
            contentValues.put(key, calendar.getTimeInMillis());
        }
    }
}
