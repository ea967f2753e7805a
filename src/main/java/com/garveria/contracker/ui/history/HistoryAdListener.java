/*
 * Ad event listener that the history fragment sets on its banner after requesting an ad for
 * non-premium users.
 */
package com.garveria.contracker.ui.history;

import com.garveria.contracker.manager.AnalyticsTracker;
import com.google.android.gms.ads.AdListener;

/**
 * Every override forwards to the base class. onAdOpened() also records the history_ad_clicked
 * analytics event.
 */
class HistoryAdListener extends AdListener {

    final HistoryFragment fragment;

    HistoryAdListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    @Override
    public void onAdOpened() {
        // Opening the ad is the event that gets counted as a history ad click.
        super.onAdOpened();
        AnalyticsTracker.trackEvent("ui_action", "ad_open", "history_ad_clicked");
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }
}
