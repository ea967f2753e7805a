package com.google.android.gms.analytics.ecommerce;

/**
 * Stand-in for the Google Analytics product action type; only passed through to
 * HitBuilders.EventBuilder.
 */
public class ProductAction {
}
