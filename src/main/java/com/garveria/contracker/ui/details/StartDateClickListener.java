/*
 * Marks the start as the picker target with selectedField 1, then opens a date picker on the start
 * calendar.
 */
package com.garveria.contracker.ui.details;

import android.view.View;

class StartDateClickListener implements View.OnClickListener {

    final ContractionDetailsFragment fragment;

    StartDateClickListener(ContractionDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectedField = 1;
        fragment.showDatePicker(fragment.contraction.getStart());
    }
}
