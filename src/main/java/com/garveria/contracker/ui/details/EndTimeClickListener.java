/*
 * Sets selectedField to 2 for the end, which onResume uses after recreation, then opens a time
 * picker on the end calendar.
 */
package com.garveria.contracker.ui.details;

import android.view.View;

class EndTimeClickListener implements View.OnClickListener {

    final ContractionDetailsFragment fragment;

    EndTimeClickListener(ContractionDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectedField = 2;
        fragment.showTimePicker(fragment.contraction.getEnd());
    }
}
