/*
 * Opens an hours-minutes-seconds picker preset to the contraction's current length, and
 * DurationPickerListener applies the choice.
 */
package com.garveria.contracker.ui.details;

import android.view.View;

import com.codetroopers.betterpickers.hmspicker.HmsPickerBuilder;
import com.crashlytics.android.Crashlytics;
import com.garveria.contracker.R;

class DurationClickListener implements View.OnClickListener {

    final ContractionDetailsFragment fragment;

    DurationClickListener(ContractionDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Unlike the date and time pickers, this one runs on the support fragment manager and
        // takes its theme from a style resource.
        HmsPickerBuilder pickerDialog = new HmsPickerBuilder()
                .setFragmentManager(fragment.getActivity().getSupportFragmentManager())
                .setStyleResId(R.style.ContrackerBetterPickerTheme);
        // The preset is end minus start in milliseconds, so a contraction from 10:00:00 to
        // 10:01:30 opens at 90000 ms.
        pickerDialog.setTimeInMilliseconds(fragment.contraction.getEnd().getTimeInMillis() - fragment.contraction.getStart().getTimeInMillis());
        pickerDialog.addHmsPickerDialogHandler(new DurationPickerListener(this));

        try {
            pickerDialog.show();
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }
}
