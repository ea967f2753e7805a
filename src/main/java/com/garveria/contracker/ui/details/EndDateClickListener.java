/*
 * Marks the end as the picker target so onResume can rebind a restored picker, then opens a date
 * picker on the end calendar.
 */
package com.garveria.contracker.ui.details;

import android.view.View;

class EndDateClickListener implements View.OnClickListener {

    final ContractionDetailsFragment fragment;

    EndDateClickListener(ContractionDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectedField = 2;
        fragment.showDatePicker(fragment.contraction.getEnd());
    }
}
