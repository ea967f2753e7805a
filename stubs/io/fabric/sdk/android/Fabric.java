package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric kit loader: starting a kit keeps nothing and does nothing.
 */
public class Fabric {

    public static void with(Context context, Crashlytics kit) {
    }
}
