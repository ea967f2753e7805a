package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporting kit: reported exceptions are only written to the
 * log.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
