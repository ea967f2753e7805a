package com.garveria.contracker;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;

import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** J1: the app's start opens Contracker.db at version 2 and shows the timer and history pages. */
    @Test
    public void startOpensDatabaseAndShowsBothPages() {
        AppLauncher.bindTimerService();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        final SQLiteDatabase db = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("Contracker.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, db.getVersion());
        db.close();
        assertEquals(5, DatabaseHelper.getBriteDatabase().query("SELECT * FROM Contractions").getColumnCount());

        final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals("Timer", pager.getAdapter().getPageTitle(0));
        assertEquals("History", pager.getAdapter().getPageTitle(1));
        assertNotNull(activity.findViewById(R.id.timer));
        assertNotNull(activity.findViewById(R.id.contractions_history));
    }
}
