/*
 * Handles errors from the history query by logging and reporting the throwable. After an error the
 * subscription ends, so the list keeps its last contents.
 */
package com.garveria.contracker.ui.history;

import com.crashlytics.android.Crashlytics;

import rx.functions.Action1;

class LoadErrorAction implements Action1<Throwable> {

    final HistoryFragment fragment;

    LoadErrorAction(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
        Crashlytics.logException(throwable);
    }
}
