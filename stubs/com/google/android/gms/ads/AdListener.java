package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad listener: the callbacks the app overrides, all empty. The stand-in
 * AdView never calls them.
 */
public class AdListener {

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
