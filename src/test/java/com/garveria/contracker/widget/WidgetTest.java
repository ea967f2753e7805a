package com.garveria.contracker.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garveria.contracker.R;
import com.garveria.contracker.TestSupport;
import com.garveria.contracker.manager.AppPreferences;
import com.garveria.contracker.timer.TimerService;
import com.garveria.contracker.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.garveria.contracker.TestSupport.save;
import static com.garveria.contracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    @Before
    public void emptyTable() {
        TestSupport.emptyTable();
    }

    /**
     * A medium widget kept across redraws; its toggle starts and stops TimerService, it shows
     * the running time, recomputes the averages when stopped, opens MainActivity and forgets its
     * size when deleted.
     */
    @Test
    public void widgetDrivesTimerAndShowsStatistics() throws Exception {
        final int id = widgets.createWidget(ContrackerWidgetProvider.class, R.layout.widget_small);
        resize(id, 150);
        assertEquals("medium", layout(id));

        click(id, R.id.widget_toggle_wrapper);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.garveria.contracker.ACTION_START_TIMER", service.getAction());
        assertTrue(service.getBooleanExtra("key_shownotification", false));

        app.sendBroadcast(new Intent("com.garveria.contracker.ACTION_TIMER_UPDATE").putExtra("key_timer_value", 125));
        idleMainLooper();
        assertEquals("02:05", text(id, R.id.widget_contraction_duration));
        assertEquals("medium", layout(id));

        final long now = System.currentTimeMillis();
        save(now - 1200000, 30000);
        save(now - 600000, 50000);
        // The running flag that TimerService.startTimer stores (the started service runs no timer here).
        prefs.setContractionRunning(app, true);
        click(id, R.id.widget_toggle_wrapper);
        service = shadowOf(app).getNextStartedService();
        assertEquals("com.garveria.contracker.ACTION_STOP_TIMER", service.getAction());
        assertTrue(service.getBooleanExtra("key_hidenotifonstop", false));
        waitFor(() -> "2".equals(text(id, R.id.widget_contractions_count)));
        assertEquals("00:00:40", text(id, R.id.widget_average_duration));
        assertEquals("00:10:00", text(id, R.id.widget_average_frequency));

        click(id, R.id.widget_average_wrapper);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, ContrackerWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idleMainLooper();
        assertEquals(2, prefs.getIntForKey(app, id));
    }

    /** The service's stop broadcast (a stop from the app or the notification) recomputes too. */
    @Test
    public void stopBroadcastRecomputesStatistics() throws Exception {
        final int id = widgets.createWidget(ContrackerWidgetProvider.class, R.layout.widget_small);
        save(System.currentTimeMillis() - 600000, 30000);
        app.sendBroadcast(new Intent("com.garveria.contracker.ACTION_STOP_TIMER"));
        waitFor(() -> "1".equals(text(id, R.id.widget_contractions_count)));
    }

    /** Rule: below 110 dp small, from 110 medium, from 180 big. */
    @Test
    public void widthPicksLayout() {
        final int[] ids = widgets.createWidgets(ContrackerWidgetProvider.class, R.layout.widget_big, 4);
        final int[] widths = {109, 110, 179, 180};
        final String[] layouts = {"small", "medium", "medium", "big"};
        for (int i = 0; i < ids.length; i++) {
            resize(ids[i], widths[i]);
            assertEquals(layouts[i], layout(ids[i]));
        }
    }

    /**
     * Rule: loadStats averages whole seconds over the rows of the last hour (the default window),
     * durations over n rows and gaps between starts over n - 1.
     */
    @Test
    public void loadStatsAveragesRowsInWindow() {
        final long now = System.currentTimeMillis();
        save(now - 2 * 3600000, 500000);
        save(now - 2400000, 60000);
        save(now - 1800000, 45000);
        save(now - 1070000, 90500);

        new ContrackerWidgetProvider().loadStats(app);

        assertEquals(65, prefs.getAverageDuration(app));
        assertEquals(665, prefs.getAverageFrequency(app));
        assertEquals(3, prefs.getContractionsNumber(app));
    }

    /**
     * Rule: no row in the window leaves the cached values alone; one row has no gap, so a new
     * provider (each broadcast gets one) stores frequency 0 without dividing by zero.
     */
    @Test
    public void loadStatsWithNoGap() {
        prefs.setAverageDuration(app, 7);
        prefs.setAverageFrequency(app, 300);
        prefs.setContractionsNumber(app, 5);

        new ContrackerWidgetProvider().loadStats(app);
        assertEquals(7, prefs.getAverageDuration(app));
        assertEquals(300, prefs.getAverageFrequency(app));
        assertEquals(5, prefs.getContractionsNumber(app));

        save(System.currentTimeMillis() - 600000, 42000);
        new ContrackerWidgetProvider().loadStats(app);
        assertEquals(42, prefs.getAverageDuration(app));
        assertEquals(0, prefs.getAverageFrequency(app));
        assertEquals(1, prefs.getContractionsNumber(app));
    }

    private void resize(int id, int minWidth) {
        final Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        manager.updateAppWidgetOptions(id, options);
    }

    /** The three layouts: small has no averages, medium stacks them under the timer, big beside it. */
    private String layout(int id) {
        final View view = widgets.getViewFor(id);
        if (view.findViewById(R.id.widget_average_wrapper) == null) {
            return "small";
        }
        return ((LinearLayout) view).getOrientation() == LinearLayout.VERTICAL ? "medium" : "big";
    }

    private String text(int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private void click(int id, int viewId) {
        widgets.getViewFor(id).findViewById(viewId).performClick();
        idleMainLooper();
    }
}
