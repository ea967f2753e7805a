/*
 * Static helpers that send screen views and events through the tracker held by ContrackerApp. They
 * work only after the application's onCreate has set its instance. Each method builds one hit with
 * HitBuilders and sends it straight away.
 */
package com.garveria.contracker.manager;

import com.garveria.contracker.ContrackerApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class AnalyticsTracker {

    /**
     * The screen name is set on the shared tracker, so it also travels with later hits sent
     * through it until it is changed.
     */
    public static final void trackScreen(String screenName) {
        ContrackerApp.getInstance().getTracker().setScreenName(screenName);
        // Send a screen view.
        ContrackerApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends an event hit carrying category, action, label and a numeric value.
     */
    public static final void trackEventWithValue(String category, String action, String label, long value) {
        ContrackerApp.getInstance().getTracker().send(
                new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                        .build()
        );
    }

    /**
     * Sends the same kind of event hit as trackEventWithValue, but without a value.
     */
    public static final void trackEvent(String category, String action, String label) {
        ContrackerApp.getInstance().getTracker().send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build()
        );
    }

    /**
     * Sends an event hit with a Product and a ProductAction attached; no label is set.
     */
    public static final void trackProductEvent(String category, String action,
            Product product, ProductAction productAction) {
        ContrackerApp.getInstance().getTracker().send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .addProduct(product)
                        .setProductAction(productAction)
                        .build()
        );
    }
}
