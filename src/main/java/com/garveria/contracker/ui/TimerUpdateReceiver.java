/*
 * Applies TimerService broadcasts to the fragment while it is registered, from onResume to
 * onPause. Update actions copy the timer value into the fragment and redraw the dial. Stop and
 * start actions run the fragment's stopTimer or startTimer, the same UI changes a local tap makes.
 */
package com.garveria.contracker.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garveria.contracker.format.DateFormatter;

import java.util.Calendar;

class TimerUpdateReceiver extends BroadcastReceiver {
    final ContractionTimerFragment fragment;

    TimerUpdateReceiver(ContractionTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.garveria.contracker.ACTION_TIMER_UPDATE")) {
            fragment.elapsedTime = intent.getIntExtra("key_timer_value", 0);
            fragment.timerView.updateProgress(fragment.elapsedTime, false);

            // startTime is null when the fragment has been neither started locally nor restored
            // with data, so the start is taken from the service. Without a bound service, the
            // label waits for a later broadcast.
            if (fragment.startTime == null) {
                if (fragment.timerService == null) {
                    return;
                }
                fragment.startTime = Calendar.getInstance();
                fragment.startTime.setTimeInMillis(fragment.timerService.getStartTime());
                fragment.startTimeSwitcher.setText(DateFormatter.format(fragment.startTime, "HH:mm:ss"));
            }
        } else if (intent.getAction().equals("com.garveria.contracker.ACTION_STOP_TIMER")) {
            fragment.stopTimer();
        } else if (intent.getAction().equals("com.garveria.contracker.ACTION_START_TIMER")) {
            fragment.startTimer();
        }
    }
}
