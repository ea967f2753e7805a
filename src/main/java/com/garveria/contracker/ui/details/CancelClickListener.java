/*
 * Toolbar navigation handler that closes the details screen with a cancelled result, so the caller
 * gets no contraction back.
 */
package com.garveria.contracker.ui.details;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ContractionDetailsActivity activity;

    CancelClickListener(ContractionDetailsActivity detailsActivity) {
        this.activity = detailsActivity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
