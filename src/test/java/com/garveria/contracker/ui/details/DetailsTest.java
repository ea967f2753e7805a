package com.garveria.contracker.ui.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.codetroopers.betterpickers.hmspicker.HmsPickerDialogFragment;
import com.garveria.contracker.R;
import com.garveria.contracker.TestSupport;
import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.manager.ContractionManager;
import com.garveria.contracker.model.Contraction;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.GregorianCalendar;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private static final long START = new GregorianCalendar(2024, 0, 15, 10, 0, 0).getTimeInMillis();

    @Before
    public void setUp() {
        TestSupport.emptyTable();
    }

    /** The history menu's add opens the details screen; the picked date, time and duration are inserted and the screen closes. */
    @Test
    public void addSavesPickedTimesAndFinishes() {
        final ContractionDetailsActivity activity = open(null);
        activity.findViewById(R.id.start_date).performClick();
        idleMainLooper();
        ReflectionHelpers.<DatePickerDialog.OnDateSetListener>getField(
                activity.getFragmentManager().findFragmentByTag("DatePickerTag"), "mCallBack").onDateSet(null, 2024, 0, 15);
        activity.findViewById(R.id.start_time).performClick();
        idleMainLooper();
        ReflectionHelpers.<TimePickerDialog.OnTimeSetListener>getField(
                activity.getFragmentManager().findFragmentByTag("TimePickerTag"), "mCallback").onTimeSet(null, 10, 0, 0);
        pickDuration(activity, 1, 30);

        assertEquals("15 Jan 2024 10:00:00 15 Jan 2024 10:01:30 01:30", shown(activity));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(START / 1000 + ",90000;", rows("SELECT start_time / 1000, end_time - start_time"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A tap on a history row opens it titled for editing with its values; a new duration replaces the same _id. */
    @Test
    public void editShowsRowAndSavesUnderSameId() {
        final Contraction row = store(START, START + 60000);
        final ContractionDetailsActivity activity = open(row);
        assertEquals("Edit contraction", activity.getSupportActionBar().getTitle());
        assertEquals("15 Jan 2024 10:00:00 15 Jan 2024 10:01:00 01:00", shown(activity));

        pickDuration(activity, 1, 30);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(row.getRowId() + "," + START + "," + (START + 90000) + ";", rows("SELECT _id, start_time, end_time"));
        assertTrue(activity.isFinishing());
    }

    /** After the edit screen is recreated, saving still hands the contraction back. */
    @Test
    public void recreatedEditReturnsContraction() {
        final Contraction row = store(START, START + 60000);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractionDetailsActivity.class)
                .putExtra(ContractionDetailsActivity.ARG_CONTRACTION, row);
        final ContractionDetailsActivity activity =
                Robolectric.buildActivity(ContractionDetailsActivity.class, intent).setup().recreate().get();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        final Contraction result = shadowOf(activity).getResultIntent().getParcelableExtra(ContractionDetailsActivity.ARG_CONTRACTION);
        assertEquals(row.getRowId(), result.getRowId());
    }

    /** The toolbar's X closes the edit screen without saving. */
    @Test
    public void cancelLeavesRow() {
        final ContractionDetailsActivity activity = open(store(START, START + 60000));
        pickDuration(activity, 1, 30);
        ReflectionHelpers.<View>getField(activity.findViewById(R.id.toolbar), "mNavButtonView").performClick();
        assertEquals(START + "," + (START + 60000) + ";", rows("SELECT start_time, end_time"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Validation: a start after the end is refused with its message. */
    @Test
    public void startAfterEndIsRefused() {
        final ContractionDetailsActivity activity = open(null);
        assertEquals("The start time is after the end time.", save(activity, START + 1, START));
        assertEquals("", rows("SELECT _id"));
        assertFalse(activity.isFinishing());
    }

    /**
     * Validation: a start, then an end, strictly inside another stored row is refused; a start on
     * a stored end passes and the edit replaces its own _id.
     */
    @Test
    public void startOrEndInsideAnotherRowIsRefused() {
        final Contraction other = store(START, START + 10000);
        final Contraction row = store(START + 20000, START + 30000);
        final ContractionDetailsActivity activity = open(row);
        assertEquals("Start time falls inside another contraction.", save(activity, START + 5000, START + 30000));
        assertEquals("End time falls inside another contraction.", save(activity, START - 5000, START + 5000));
        assertNull(save(activity, START + 10000, START + 30000));
        assertEquals(other.getRowId() + "," + START + ";" + row.getRowId() + "," + (START + 10000) + ";",
                rows("SELECT _id, start_time"));
        assertTrue(activity.isFinishing());
    }

    /** Validation: a span holding a stored row is refused. */
    @Test
    public void spanHoldingARowIsRefused() {
        store(START, START + 10000);
        final ContractionDetailsActivity activity = open(null);
        assertEquals("Another contraction lies inside this one.", save(activity, START - 1, START + 10000));
        assertEquals(START + ";", rows("SELECT start_time"));
    }

    /** Opens the details screen as the history screen does: with a row's contraction to edit, or with none to add one. */
    private static ContractionDetailsActivity open(Contraction contraction) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractionDetailsActivity.class);
        if (contraction != null) {
            intent.putExtra(ContractionDetailsActivity.ARG_CONTRACTION, contraction);
        }
        return Robolectric.buildActivity(ContractionDetailsActivity.class, intent).setup().get();
    }

    /** Saves a row as the timer does and reads it back as the history list does. */
    private static Contraction store(long start, long end) {
        ContractionManager.save(new Contraction(start, end, 0, null));
        final Cursor cursor = DatabaseHelper.getBriteDatabase().query(
                "SELECT * FROM Contractions WHERE start_time = " + start);
        cursor.moveToFirst();
        final Contraction contraction = Contraction.cursorMapper.call(cursor);
        cursor.close();
        return contraction;
    }

    private static void pickDuration(ContractionDetailsActivity activity, int minutes, int seconds) {
        activity.findViewById(R.id.duration).performClick();
        idleMainLooper();
        ReflectionHelpers.<Vector<HmsPickerDialogFragment.HmsPickerDialogHandler>>getField(
                activity.getSupportFragmentManager().findFragmentByTag("hms_dialog"), "mHmsPickerDialogHandlers")
                .get(0).onDialogHmsSet(0, 0, minutes, seconds);
    }

    /** Sets the span on the screen and taps save; returns the error dialog's text, or null if none opened. */
    private static String save(ContractionDetailsActivity activity, long start, long end) {
        final Contraction contraction = ((ContractionDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_holder)).contraction;
        contraction.getStart().setTimeInMillis(start);
        contraction.getEnd().setTimeInMillis(end);
        final Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : ((MaterialDialog) dialog).getContentView().getText().toString();
    }

    private static String shown(Activity activity) {
        String text = "";
        for (int id : new int[]{R.id.start_date, R.id.start_time, R.id.end_date, R.id.end_time, R.id.duration}) {
            text += " " + ((TextView) activity.findViewById(id)).getText();
        }
        return text.trim();
    }

    /** The given columns of every row in _id order, comma-joined, each row ended by ";". */
    private static String rows(String select) {
        return TestSupport.rows(DatabaseHelper.getBriteDatabase().query(select + " FROM Contractions ORDER BY _id"));
    }
}
