package com.garveria.contracker.model;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ContractionTest {

    /** Model: toContentValues leaves _id out for a new contraction only, so the table assigns one. */
    @Test
    public void valuesDropIdOnlyWhenNew() {
        final Contraction contraction = new Contraction(1000, 5000, 2, "n");
        ContentValues values = contraction.toContentValues();
        assertFalse(values.containsKey("_id"));
        assertEquals(1000L, values.get("start_time"));
        assertEquals(5000L, values.get("end_time"));

        contraction.setRowId(4);
        values = contraction.toContentValues();
        assertEquals(4L, values.get("_id"));
    }

    /** Model: a stored contraction survives a parcel round trip, as it travels to the details screen. */
    @Test
    public void parcelRoundTripKeepsFields() {
        final Contraction contraction = new Contraction(1000, 5000, 2, "n");
        contraction.setRowId(4);
        final Parcel parcel = Parcel.obtain();
        contraction.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final Contraction copy = Contraction.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(4, copy.getRowId());
        assertEquals(1000, copy.getStart().getTimeInMillis());
        assertEquals(5000, copy.getEnd().getTimeInMillis());
        assertEquals(Integer.valueOf(2), copy.getIntensity());
        assertEquals("n", copy.getNotes());
    }

    /** Model: NULL time and notes columns are read as null, not as 0 or empty. */
    @Test
    public void nullColumnsReadAsNull() {
        final MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "start_time", "end_time", "intensity", "notes"});
        cursor.addRow(new Object[]{9, null, null, 0, null});
        cursor.moveToFirst();
        final Contraction contraction = Contraction.cursorMapper.call(cursor);

        assertEquals(9, contraction.getRowId());
        assertNull(contraction.getStart());
        assertNull(contraction.getEnd());
        assertNull(contraction.getNotes());
    }
}
