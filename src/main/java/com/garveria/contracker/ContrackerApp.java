/*
 * Application subclass that sets up crash reporting, the database and Stetho debugging when the
 * process starts, and exposes itself through a static instance. It also builds one analytics
 * tracker from R.xml.global_tracker the first time one is requested.
 */
package com.garveria.contracker;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.garveria.contracker.database.DatabaseHelper;
import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class ContrackerApp extends Application {

    private Tracker mTracker;
    /**
     * Null until onCreate runs, so any static caller before then gets null.
     */
    private static ContrackerApp instance = null;

    public static ContrackerApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Must be set before DatabaseHelper.init, because opening the database can run onUpgrade,
        // which reads assets through ContrackerApp.getInstance().
        instance = this;

        DatabaseHelper.init(this);

        Stetho.initializeWithDefaults(this);
    }

    /**
     * Synchronized so that two threads asking at the same time still create only one tracker.
     */
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.a(true);
            mTracker.c(true);
            mTracker.b(String.valueOf(13600));
        }
        return mTracker;
    }

}
