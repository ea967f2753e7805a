/*
 * Sets selectedField to 1 so a restored picker is rebound to the start, then opens a time picker
 * on the start calendar.
 */
package com.garveria.contracker.ui.details;

import android.view.View;

class StartTimeClickListener implements View.OnClickListener {

    final ContractionDetailsFragment fragment;

    StartTimeClickListener(ContractionDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectedField = 1;
        fragment.showTimePicker(fragment.contraction.getStart());
    }
}
