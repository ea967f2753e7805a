package com.garveria.contracker;

import android.database.Cursor;

import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.manager.ContractionManager;
import com.garveria.contracker.model.Contraction;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Shared by the tests.
 */
public final class TestSupport {

    /**
     * DatabaseHelper keeps its helper and database in statics that outlive one test in a shared
     * sandbox, so each test that reads the table empties it first.
     */
    public static void emptyTable() {
        DatabaseHelper.getBriteDatabase().delete("Contractions", null);
    }

    /** Saves a contraction as the timer does, with intensity 0 and no notes. */
    public static void save(long start, long millis) {
        ContractionManager.save(new Contraction(start, start + millis, 0, null));
    }

    /** Every row's columns comma-joined, each row ended by ";"; the cursor is closed. */
    public static String rows(Cursor cursor) {
        String rows = "";
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                rows += (i > 0 ? "," : "") + cursor.getString(i);
            }
            rows += ";";
        }
        cursor.close();
        return rows;
    }

    /**
     * Waits at most about 5 s for work on other threads (sqlbrite's io scheduler, the timer
     * thread, the widget's tasks), running the main looper meanwhile.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
