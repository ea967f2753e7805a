/*
 * Background job for a stop broadcast: recomputes and saves averages through loadStats, then
 * redraws the given widgets so the new values show.
 */
package com.garveria.contracker.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

class StopTimerTask implements Runnable {

    /**
     * Captured when the broadcast arrived; onUpdate must run after loadStats because it reads the
     * stats just saved.
     */
    final ContrackerWidgetProvider provider;
    final Context context;
    final AppWidgetManager manager;
    final int[] appWidgetIds;

    StopTimerTask(ContrackerWidgetProvider provider, Context context,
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
