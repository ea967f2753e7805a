/*
 * Drives MainActivity's timer page together with a TimerService from AppLauncher.bindTimerService,
 * and feeds ContractionTimerFragment's statistics code directly with hand-built contractions. The
 * activity only records startService calls, so deliverStarts hands each recorded intent to the
 * bound service itself; button taps and notification actions reach the service that way. Rows are
 * written with TestSupport.save, and TestSupport.waitFor polls until the asynchronous list load
 * has reached the screen. Cached averages are then read back through AppPreferences. Screen text
 * is read from a TextSwitcher's second child.
 */
package com.garveria.contracker.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.garveria.contracker.AppLauncher;
import com.garveria.contracker.R;
import com.garveria.contracker.TestSupport;
import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.format.DateFormatter;
import com.garveria.contracker.manager.AppPreferences;
import com.garveria.contracker.model.Contraction;
import com.garveria.contracker.timer.TimerService;
import com.garveria.contracker.ui.widget.timer.ProTimerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static com.garveria.contracker.TestSupport.save;
import static com.garveria.contracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timer page in MainActivity with TimerService bound, and the statistics rules
 * it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractionTimerFragmentTest {

    /**
     * One minute in milliseconds, used to place saved contractions relative to the current time.
     */
    private static final long MINUTE = 60000;

    /**
     * All four fields are set again in setUp, so each test gets a fresh activity and service over
     * an emptied table.
     */
    private TimerService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ContractionTimerFragment fragment;

    @Before
    public void setUp() {
        // The table is emptied before the activity starts, so its first load already sees an empty
        // table.
        TestSupport.emptyTable();
        // The service is bound before the activity is built, so the activity finds it running when
        // it is created.
        service = AppLauncher.bindTimerService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The timer page is taken to be the first fragment the activity adds.
        fragment = (ContractionTimerFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Start starts the service, its updates move the dial, a second tap saves the contraction. */
    @Test
    public void tapTimesAndSavesContraction() throws Exception {
        final ProTimerView dial = (ProTimerView) activity.findViewById(R.id.timer);
        activity.findViewById(R.id.btn_start).performClick();
        // The click has only queued the start intent; nothing runs in the service until it is
        // delivered here.
        deliverStarts();
        assertTrue(service.isRunning());
        assertEquals(DateFormatter.format(fragment.startTime, "HH:mm:ss"), text(R.id.contraction_start_time));
        // The dial moves only when the service's per-second updates arrive, so the test polls
        // instead of asserting at once.
        waitFor(() -> dial.getProgress() >= 1);

        activity.findViewById(R.id.btn_start).performClick();
        // The second tap goes through the bound service without deliverStarts, so the stop and the
        // saved row come from the click itself.
        assertFalse(service.isRunning());
        final Cursor row = DatabaseHelper.getBriteDatabase()
                .query("SELECT start_time, end_time FROM Contractions");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(service.getStartTime(), row.getLong(0));
        assertEquals(service.getEndTime(), row.getLong(1));
        row.close();
        // The fragment takes its own start time on the tap, so it may differ slightly from the
        // service's; a gap under one second is accepted.
        assertTrue(Math.abs(fragment.startTime.getTimeInMillis() - service.getStartTime()) < 1000);
        assertEquals(DateFormatter.format(calendar(service.getEndTime()), "HH:mm:ss"),
                text(R.id.contraction_end_time));
    }

    /** The spinner's window is kept; its averages and count are shown and cached. */
    @Test
    public void windowShowsAndCachesStatistics() throws Exception {
        final long now = System.currentTimeMillis();
        // Durations are 120 s, 90 s and 30 s; the first row starts 50 minutes ago, outside the
        // 30-minute window chosen next.
        save(now - 50 * MINUTE, 120000);
        save(now - 20 * MINUTE, 90000);
        save(now - 10 * MINUTE, 30000);
        ((Spinner) activity.findViewById(R.id.avg_time_interval)).setSelection(0);
        // The window keeps the 90 s and 30 s rows, so the count is 2 and the mean duration is (90
        // + 30) / 2 = 60 s.
        waitFor(() -> text(R.id.avg_num_contractions).equals("2"));

        assertEquals("00:01:00", text(R.id.avg_contraction_time));
        // Only the 10 min gap between the window's own two contractions counts.
        assertEquals("00:10:00", text(R.id.avg_frequency));
        final AppPreferences prefs = AppPreferences.getInstance();
        // Cached values are in seconds: 60 for the duration and 600 for the 10-minute gap.
        assertEquals(0, prefs.getAveragePeriod(activity));
        assertEquals(60, prefs.getAverageDuration(activity));
        assertEquals(600, prefs.getAverageFrequency(activity));
        assertEquals(2, prefs.getContractionsNumber(activity));
    }

    /** Leaving the screen while it runs posts notification 100 whose actions drive the service. */
    @Test
    public void leavingWhileRunningPostsNotification() throws Exception {
        activity.findViewById(R.id.btn_start).performClick();
        deliverStarts();
        // Pausing the activity while the timer runs is what posts notification 100.
        controller.pause();
        final NotificationManager manager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification running = shadowOf(manager).getNotification(100);
        // The title holds the elapsed mm:ss; only a few seconds have passed, so it must read 00:00
        // to 00:09.
        assertTrue(running.extras.getCharSequence(Notification.EXTRA_TITLE).toString().matches("00:0\\d"));
        assertEquals("Stop", running.actions[0].title);
        final Intent open = shadowOf(running.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("key_is_running", false));
        assertEquals(service.getStartTime(), open.getLongExtra("key_start_time", 0));

        // The Stop action only queues an intent for the service, so deliverStarts must run again
        // before the stop takes effect.
        running.actions[0].actionIntent.send();
        deliverStarts();
        assertFalse(service.isRunning());
        assertEquals("Start", shadowOf(manager).getNotification(100).actions[0].title);
    }

    /** Statistics: durations averaged over the size, gaps (nulls skipped) over size - 1. */
    @Test
    public void updateStatisticsAverages() {
        // The durations are 11000 s, 5 s and 0 s, and the gaps are 10 min, 20 min and none.
        fragment.updateStatistics(Arrays.asList(
                contraction(0, 11000, 600000L), contraction(0, 5, 1200000L), contraction(0, 0, null)));
        // (11000 + 5 + 0) / 3 gives 3668 s, which is 1 h 1 min 8 s; the fractional third of a
        // second is dropped.
        assertEquals("01:01:08", text(R.id.avg_contraction_time));
        // The null gap is skipped and the other two are divided by size - 1 = 2: (600000 +
        // 1200000) / 2 = 900000 ms, or 15 minutes.
        assertEquals("00:15:00", text(R.id.avg_frequency));
        assertEquals("3", text(R.id.avg_num_contractions));
        assertEquals(900, AppPreferences.getInstance().getAverageFrequency(activity));
    }

    /** Statistics: one contraction has no gap, so its average frequency is 0. */
    @Test
    public void updateStatisticsSingle() {
        // The lone contraction carries a 600000 ms gap, but with size - 1 = 0 that gap is not used
        // and the frequency stays 0.
        fragment.updateStatistics(Collections.singletonList(contraction(0, 90, 600000L)));
        assertEquals("00:01:30", text(R.id.avg_contraction_time));
        assertEquals("00:00:00", text(R.id.avg_frequency));
        assertEquals(0, AppPreferences.getInstance().getAverageFrequency(activity));
    }

    /** Statistics: an empty list shows zeros and count 0 and leaves the cached values alone. */
    @Test
    public void updateStatisticsEmpty() {
        // This first call caches a 90 s duration and a count of 1; the null gap adds nothing to
        // the frequency.
        fragment.updateStatistics(Collections.singletonList(contraction(0, 90, null)));
        // The empty list changes only the shown text, which is why the asserts below still find 90
        // and 1 in the cache.
        fragment.updateStatistics(Collections.<Contraction>emptyList());
        assertEquals("00:00:00", text(R.id.avg_contraction_time));
        assertEquals("0", text(R.id.avg_num_contractions));
        assertEquals(90, AppPreferences.getInstance().getAverageDuration(activity));
        assertEquals(1, AppPreferences.getInstance().getContractionsNumber(activity));
    }

    /** Statistics: positions 0..3 window the last 30, 60, 90 minutes and all; others start now. */
    @Test
    public void averagePeriodWindows() throws Exception {
        final long now = System.currentTimeMillis();
        // Starts lie 200, 85, 55 and 25 minutes back, so the 30-, 60- and 90-minute windows hold
        // 1, 2 and 3 rows and "all" holds 4.
        for (int minutes : new int[] {200, 85, 55, 25}) {
            save(now - minutes * MINUTE, 10000);
        }
        for (int position = 0; position < 5; position++) {
            // (position + 1) % 5 gives 1, 2, 3, 4 and then 0 for position 4, whose window starts
            // now and holds no row.
            final String count = String.valueOf((position + 1) % 5);
            fragment.setAveragePeriod(position);
            fragment.loadContractions();
            waitFor(() -> text(R.id.avg_num_contractions).equals(count));
        }
    }

    /** Statistics: the query's frequency column becomes the contraction's; NULL leaves it null. */
    @Test
    public void frequencyColumnFeedsFrequency() {
        final MatrixCursor cursor = new MatrixCursor(
                new String[] {"_id", "start_time", "end_time", "intensity", "notes", "frequency"});
        // The first row's frequency column holds a value and the second's is NULL, so the mapper
        // is checked on both cases.
        cursor.addRow(new Object[] {1, 0, 1000, 0, null, 600000});
        cursor.addRow(new Object[] {2, 0, 1000, 0, null, null});
        cursor.moveToFirst();
        assertEquals(Long.valueOf(600000), Contraction.cursorMapper.call(cursor).getFrequency());
        cursor.moveToNext();
        assertNull(Contraction.cursorMapper.call(cursor).getFrequency());
        cursor.close();
    }

    /** dimLeadingZeros: the leading run of '0' and ':' gets the color at alpha 102; other text none. */
    @Test
    public void dimLeadingZerosSpans() {
        // In "00:05:12" the run of '0' and ':' ends before the '5', so the span covers indexes 0
        // to 4, that is "00:0".
        final SpannableStringBuilder dimmed = ContractionTimerFragment.dimLeadingZeros("00:05:12", Color.RED);
        final ForegroundColorSpan span = dimmed.getSpans(0, 8, ForegroundColorSpan.class)[0];
        assertEquals(Color.argb(102, 255, 0, 0), span.getForegroundColor());
        assertEquals(0, dimmed.getSpanStart(span));
        // "10:00" begins with '1', so there is no leading run and no span is set.
        assertEquals(4, dimmed.getSpanEnd(span));
        assertEquals(0, ContractionTimerFragment.dimLeadingZeros("10:00", Color.RED)
                .getSpans(0, 5, ForegroundColorSpan.class).length);
    }

    /** Does the host's part of startService: hands each started intent to the bound service. */
    private void deliverStarts() {
        Intent intent;
        // Intents are taken one at a time until the queue is empty, so a start and a stop queued
        // together reach the service in order.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    /**
     * The switcher's last text: Robolectric's ViewAnimator shadow leaves the real displayed index at
     * 0, so TextSwitcher.setText always writes child 1.
     */
    private String text(int id) {
        return ((TextView) ((TextSwitcher) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }

    private static Calendar calendar(long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private static Contraction contraction(long start, int seconds, Long gap) {
        // The end is the start plus the duration in milliseconds; intensity is 0 and notes are
        // null, and the gap is stored as the frequency, where null stays null.
        final Contraction contraction = new Contraction(start, start + seconds * 1000L, 0, null);
        contraction.setFrequency(gap);
        return contraction;
    }
}
