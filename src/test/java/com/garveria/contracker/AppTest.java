/*
 * Starts the main screen under Robolectric and checks what startup leaves behind: the
 * Contracker.db file at schema version 2 with a five-column Contractions table, and a pager with
 * the timer and history pages. The timer service is bound before the activity is built, so setup
 * runs with the binder already registered.
 */
package com.garveria.contracker;

import android.database.Cursor;
import android.support.v4.view.ViewPager;

import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** The app's start opens Contracker.db at version 2 and shows the timer and history pages. */
    @Test
    public void startOpensDatabaseAndShowsBothPages() {
        AppLauncher.bindTimerService();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // user_version is the schema version SQLite keeps in the file header.
        final Cursor version = DatabaseHelper.getBriteDatabase().query("PRAGMA user_version");
        version.moveToFirst();
        assertEquals(2, version.getInt(0));
        // The first row of database_list is the main database. Only the file name is checked,
        // because the directory depends on the sandbox.
        final Cursor file = DatabaseHelper.getBriteDatabase().query("PRAGMA database_list");
        file.moveToFirst();
        assertTrue(file.getString(file.getColumnIndex("file")).endsWith("/Contracker.db"));
        // The column count is known even when the table is empty.
        assertEquals(5, DatabaseHelper.getBriteDatabase().query("SELECT * FROM Contractions").getColumnCount());

        final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals("Timer", pager.getAdapter().getPageTitle(0));
        assertEquals("History", pager.getAdapter().getPageTitle(1));
        // By default ViewPager also creates the page next to the current one, so both pages' views
        // are found.
        assertNotNull(activity.findViewById(R.id.timer));
        assertNotNull(activity.findViewById(R.id.contractions_history));
    }
}
