/*
 * Click handler for the start/stop button. It forwards to toggleTimer, the same path that a tap on
 * the timer dial takes through onTap.
 */
package com.garveria.contracker.ui;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final ContractionTimerFragment fragment;

    ToggleClickListener(ContractionTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleTimer();
    }
}
