package com.garveria.contracker.manager;

import com.garveria.contracker.ContrackerApp;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Static helpers that send hits through the single tracker from ContrackerApp.getTracker().
 */
public class AnalyticsTracker {

    public static final void trackScreen(String screenName) {
        // Both calls reach the same tracker, because getTracker creates it only once.
        ContrackerApp.getInstance().getTracker().a(screenName);
        // Send a screen view.
        ContrackerApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Same as trackEvent, but also attaches the value through setValue.
     */
    public static final void trackEventWithValue(String category, String action, String label, long value) {
        ContrackerApp.getInstance().getTracker().send(
                new HitBuilders.EventBuilder()
                .a(category)
                .b(action)
                .c(label)
                .setValue(value)
                        .build()
        );
    }

    public static final void trackEvent(String category, String action, String label) {
        ContrackerApp.getInstance().getTracker().send(
                new HitBuilders.EventBuilder()
                        .a(category)
                        .b(action)
                        .c(label)
                        .build()
        );
    }

    /**
     * Takes no label; category and action are passed as in trackEvent.
     */
    public static final void trackProductEvent(String category, String action,
            com.google.android.gms.analytics.a.a product,
            com.google.android.gms.analytics.a.b productAction) {
        ContrackerApp.getInstance().getTracker().send(
                new HitBuilders.EventBuilder()
                        .a(category)
                        .b(action)
                        .a(product)
                        .a(productAction)
                        .build()
        );
    }
}
