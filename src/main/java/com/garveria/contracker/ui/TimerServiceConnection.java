/*
 * Links the fragment's bindService call to the TimerService instance. On connect, it stores the
 * service in the fragment and, if onResume ran before the bind completed, performs the
 * notification cancel that was deferred. On disconnect, only serviceBound is cleared, and
 * timerService keeps its previous reference.
 */
package com.garveria.contracker.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garveria.contracker.timer.TimerService;

class TimerServiceConnection implements ServiceConnection {
    final ContractionTimerFragment fragment;

    TimerServiceConnection(ContractionTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        final TimerService.LocalBinder binder = (TimerService.LocalBinder) service;
        fragment.timerService = binder.getService();
        if (fragment.cancelNotificationPending) {
            fragment.cancelNotificationPending = false;
            if (fragment.timerService != null) {
                fragment.timerService.cancelNotification();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.serviceBound = false;
    }
}
