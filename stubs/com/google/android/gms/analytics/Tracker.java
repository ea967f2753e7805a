package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: keeps the values it is given and writes each hit
 * to the log instead of sending it.
 */
public class Tracker {

    private final int configResId;
    private boolean a;
    private boolean c;
    private String b;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void a(boolean value) {
        a = value;
    }

    public void c(boolean value) {
        c = value;
    }

    public void b(String value) {
        b = value;
    }

    /**
     * Sets the screen name that later hits are logged with.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "screen " + screenName + ": " + hit);
    }
}
