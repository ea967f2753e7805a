/*
 * Ad listener for the details screen that records an analytics event in the ui_action category
 * whenever an ad is opened.
 */
package com.garveria.contracker.ui.details;

import com.garveria.contracker.manager.AnalyticsTracker;
import com.google.android.gms.ads.AdListener;

class DetailsAdListener extends AdListener {

    private static final String CAT_UI_ACTION = "ui_action";
    private static final String ACTION_AD_OPEN = "ad_open";
    private static final String LABEL_DETAILS_AD = "details_ad_clicked";

    final ContractionDetailsFragment fragment;

    DetailsAdListener(ContractionDetailsFragment fragment) {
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
        super.onAdOpened();
        AnalyticsTracker.trackEvent(CAT_UI_ACTION, ACTION_AD_OPEN, LABEL_DETAILS_AD);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }
}
