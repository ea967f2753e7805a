package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad listener: the callbacks the app overrides, all empty. The stand-in
 * AdView never calls them.
 */
public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
