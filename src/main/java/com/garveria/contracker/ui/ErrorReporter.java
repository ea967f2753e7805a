/*
 * Error handler for the contractions query subscription. It prints the throwable's stack trace and
 * logs it to Crashlytics.
 */
package com.garveria.contracker.ui;

import com.crashlytics.android.Crashlytics;

import rx.functions.Action1;

class ErrorReporter implements Action1<Throwable> {
    final ContractionTimerFragment fragment;

    ErrorReporter(ContractionTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
        Crashlytics.logException(throwable);
    }
}
