package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics entry point: hands out trackers that only log their hits.
 */
public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /**
     * The resource id of the tracker configuration is only kept by the tracker.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
