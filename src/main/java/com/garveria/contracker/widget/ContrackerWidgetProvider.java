/*
 * Runs a home-screen widget that starts and stops the contraction timer in TimerService and shows
 * the running time, plus averages read from AppPreferences on the larger sizes. Broadcasts enter
 * through onReceive, which either sends a start or stop command to the service or stores the
 * latest timer value, then redraws every widget through onUpdate and buildViews. After a stop,
 * loadStats runs on a separate thread to recompute averages from the Contractions table and save
 * them to preferences, where populateStats reads them back. The size chosen in
 * onAppWidgetOptionsChanged is stored per widget id and reused by onUpdate.
 */
package com.garveria.contracker.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.garveria.contracker.R;
import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.manager.AppPreferences;
import com.garveria.contracker.model.Contraction;
import com.garveria.contracker.timer.TimerService;
import com.garveria.contracker.ui.ContractionTimerFragment;
import com.garveria.contracker.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class ContrackerWidgetProvider extends AppWidgetProvider {


    /**
     * Action of the broadcast that each widget's toggle area sends back to this provider;
     * onReceive compares incoming actions against it to start or stop the timer.
     */
    public static String toggleAction = "com.garveria.contracker.widgets.TOGGLE_TIMER";

    /**
     * Elapsed seconds of the current contraction; it is static, so a value stored while handling
     * one broadcast is still there when a later redraw formats it.
     */
    private static int timerValue = 0;

    /**
     * Cutoff set by computePeriodStart just before loadStats uses it in its query.
     */
    private Calendar periodStart;

    /**
     * Seconds and count behind the stats views; populateStats reloads them from preferences and
     * loadStats overwrites them with freshly computed values.
     */
    private int averageDuration = 0;
    private int averageFrequency = 0;
    private int contractionsCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), ContrackerWidgetProvider.class.getName());
        // Every placed instance of this widget, so each branch below redraws all of them.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        String action = intent.getAction();
        if (action.equals(toggleAction)) {
            // The stored running flag decides whether a tap stops or starts the timer.
            if (AppPreferences.getInstance().isContractionRunning(context)) {
                Intent stopContractionIntent = new Intent(context, TimerService.class);
                stopContractionIntent.setAction("com.garveria.contracker.ACTION_STOP_TIMER");
                stopContractionIntent.putExtra("key_hidenotifonstop", true);
                context.startService(stopContractionIntent);

                // loadStats queries the database, so it and the redraw that follows run on a new
                // thread instead of inside this callback.
                new Thread(new ToggleStopTask(this, context, appWidgetManager, appWidgetIds)).start();

            } else {
                Intent startContractionIntent = new Intent(context, TimerService.class);
                startContractionIntent.setAction("com.garveria.contracker.ACTION_START_TIMER");
                startContractionIntent.putExtra("key_shownotification", true);
                context.startService(startContractionIntent);

                // Clears the static counter so the first redraw shows 00:00 instead of the
                // previous contraction's time.
                timerValue = 0;
                this.onUpdate(context, appWidgetManager, appWidgetIds);
            }
        } else if (action.equals("com.garveria.contracker.ACTION_TIMER_UPDATE")) {
            // Without the extra, the previous value is kept and the widgets are only redrawn.
            if (intent.hasExtra("key_timer_value")) {
                timerValue = intent.getIntExtra("key_timer_value", 0);
            }
            this.onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (action.equals("com.garveria.contracker.ACTION_STOP_TIMER")) {
            // A stop broadcast gets the same stats refresh as a stop from the toggle, but no
            // command is sent to the service here.
            new Thread(new StopTimerTask(this, context, appWidgetManager, appWidgetIds)).start();
        } else if (action.equals("com.garveria.contracker.ACTION_START_TIMER")) {

        }

        // Lets AppWidgetProvider route the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Size type saved per widget id by onAppWidgetOptionsChanged: 0 is small, 1 is medium,
            // and anything else is drawn as big.
            int viewType = AppPreferences.getInstance().getIntForKey(context, appWidgetIds[i]);
            RemoteViews views = buildViews(context, appWidgetIds[i], viewType);
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }

    private RemoteViews buildViews(Context context, int appWidgetId, int viewType) {
        RemoteViews views;
        // Only the medium and big layouts carry the stats views, so the small one skips
        // populateStats; any value other than 0 or 1 falls through to the big layout.
        switch (viewType) {
            case 0: // small widget
                views = new RemoteViews(context.getPackageName(), R.layout.widget_small);
                break;
            case 1: // medium widget
                views = new RemoteViews(context.getPackageName(), R.layout.widget_medium);
                populateStats(context, views);
                break;
            default: // big widget
                views = new RemoteViews(context.getPackageName(), R.layout.widget_big);
                populateStats(context, views);
        }

        Intent widgetToggleIntent = new Intent(context, ContrackerWidgetProvider.class);
        widgetToggleIntent.setAction(ContrackerWidgetProvider.toggleAction);
        // Every widget gets the same broadcast intent with request code 0, so all toggles map to
        // one PendingIntent.
        PendingIntent pendingWidgetToggleIntent = PendingIntent.getBroadcast(context, 0, widgetToggleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_toggle_wrapper, pendingWidgetToggleIntent);

        // timerValue is whole seconds shown as minutes:seconds, e.g. 125 gives 02:05; minutes are
        // not capped at 59, so 3600 gives 60:00.
        views.setTextViewText(R.id.widget_contraction_duration, String.format("%02d:%02d", timerValue / 60, timerValue % 60));

        return views;
    }

    private void populateStats(Context context, RemoteViews views) {
        int accentColor = context.getResources().getColor(R.color.accent);

        // Reads the averages last saved to preferences instead of querying the database.
        averageDuration = AppPreferences.getInstance().getAverageDuration(context);
        averageFrequency = AppPreferences.getInstance().getAverageFrequency(context);
        contractionsCount = AppPreferences.getInstance().getContractionsNumber(context);

        // Seconds are split into hours, minutes and seconds, e.g. 3725 gives 01:02:05, before
        // dimLeadingZeros is applied with the accent color.
        views.setTextViewText(R.id.widget_average_duration, ContractionTimerFragment.dimLeadingZeros(String.format("%02d:%02d:%02d",
                averageDuration / 3600, averageDuration%3600 / 60, averageDuration%60),
                accentColor));
        views.setTextViewText(R.id.widget_average_frequency, ContractionTimerFragment.dimLeadingZeros(String.format("%02d:%02d:%02d",
                averageFrequency / 3600, averageFrequency%3600 / 60, averageFrequency%60),
                accentColor));
        views.setTextViewText(R.id.widget_contractions_count, String.valueOf(contractionsCount));

        // SINGLE_TOP with CLEAR_TOP reuses a MainActivity already in the task, clearing activities
        // above it, instead of stacking a new one.
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.widget_average_wrapper,
                PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;

        // Min width in dp picks the layout: 200 gives big (2), 150 gives medium (1), 100 gives
        // small (0); the choice is saved so later onUpdate calls redraw this widget at the same
        // size.
        if (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) >= 180) {
            AppPreferences.getInstance().setIntForKey(context, appWidgetId, 2);
            views = buildViews(context, appWidgetId, 2);
        } else if (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) >= 110) {
            AppPreferences.getInstance().setIntForKey(context, appWidgetId, 1);
            views = buildViews(context, appWidgetId, 1);
        } else {
            AppPreferences.getInstance().setIntForKey(context, appWidgetId, 0);
            views = buildViews(context, appWidgetId, 0);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Drops each removed widget's stored size type so no preference keys remain for ids that
        // no longer exist.
        for (int i = 0; i < appWidgetIds.length; i++) {
            AppPreferences.getInstance().removeKey(context, appWidgetIds[i]);
        }
    }

    /**
     * Called from the background threads of StopTimerTask and ToggleStopTask; averages are whole
     * seconds and are saved to preferences for populateStats to show.
     */
    final void loadStats(Context context) {
        // update and save statistics
        computePeriodStart(context);
        Cursor cursor = DatabaseHelper.getBriteDatabase()
                .query("SELECT end_time, start_time FROM Contractions WHERE start_time > ?",
                        new String[]{String.valueOf(periodStart.getTimeInMillis())});
        List<Contraction> contractions;

        // With no matching rows nothing is recomputed or saved, so the previously stored averages
        // remain.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                contractions = new ArrayList<>(cursor.getCount());
                long totalDuration = 0;
                long totalFrequency = 0;

                // Column positions are looked up once and reused for every row.
                int startTimeColumnIndex = cursor.getColumnIndex("start_time");
                int endTimeColumnIndex = cursor.getColumnIndex("end_time");

                do {
                    Contraction c = new Contraction(cursor.getLong(startTimeColumnIndex),
                            cursor.getLong(endTimeColumnIndex), 0, null);
                    // Frequency sums the gaps between consecutive start times in cursor order, so
                    // n rows give n-1 gaps; starts at 0, 300000 and 660000 ms give 660000 ms over
                    // 2 gaps, which averages to 330 s.
                    if (cursor.getPosition() > 0) {
                        totalFrequency += c.getStartTime().getTimeInMillis() - contractions.get(contractions.size() - 1)
                                .getStartTime().getTimeInMillis();
                    }
                    contractions.add(c);
                    totalDuration += c.getEndTime().getTimeInMillis() - c.getStartTime().getTimeInMillis();
                } while (cursor.moveToNext());

                // Milliseconds become whole seconds before dividing, and each step truncates:
                // 125500 ms over 2 rows gives 125 / 2 = 62 s.
                averageDuration = (int) (totalDuration / 1000) / contractions.size();
                AppPreferences.getInstance().setAverageDuration(context, averageDuration);
                // A single contraction has no gap, so averageFrequency keeps its current field
                // value, and that value is what gets saved.
                if (contractions.size() > 1) {
                    averageFrequency = (int) (totalFrequency / 1000) / (contractions.size() - 1);
                }
                AppPreferences.getInstance().setAverageFrequency(context, averageFrequency);
                contractionsCount = contractions.size();
                AppPreferences.getInstance().setContractionsNumber(context, contractionsCount);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Sets periodStart from the averaging-period setting: 0, 1 and 2 move it back 30, 60 and 90
     * minutes from now, and 3 moves it to the epoch so every row counts; any other value leaves it
     * at now.
     */
    private void computePeriodStart(Context context) {
        periodStart = Calendar.getInstance();
        switch(AppPreferences.getInstance().getAveragePeriod(context)) {
            case 0:
                periodStart.add(Calendar.MINUTE, -30);
                break;
            case 1:
                periodStart.add(Calendar.MINUTE, -60);
                break;
            case 2:
                periodStart.add(Calendar.MINUTE, -90);
                break;
            case 3:
                periodStart.setTimeInMillis(0);
                break;
        }
    }
}
