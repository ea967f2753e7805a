/*
 * Background job for a stop from the widget toggle: recomputes and saves averages through
 * loadStats, then redraws the given widgets with them.
 */
package com.garveria.contracker.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

class ToggleStopTask implements Runnable {

    /**
     * Captured when the tap arrived; onUpdate must run after loadStats because it reads the stats
     * just saved.
     */
    final ContrackerWidgetProvider provider;
    final Context context;
    final AppWidgetManager manager;
    final int[] appWidgetIds;

    ToggleStopTask(ContrackerWidgetProvider provider, Context context,
                  AppWidgetManager manager, int[] appWidgetIds) {
        this.provider = provider;
        this.context = context;
        this.manager = manager;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public void run() {
        // update and save statistics
        provider.loadStats(context);
        provider.onUpdate(context, manager, appWidgetIds);
    }
}
