/*
 * Moves the contraction's end so its length equals the picked hours, minutes and seconds, with the
 * start left fixed.
 */
package com.garveria.contracker.ui.details;

import com.codetroopers.betterpickers.hmspicker.HmsPickerDialogFragment;

class DurationPickerListener implements HmsPickerDialogFragment.HmsPickerDialogHandler {

    final DurationClickListener durationListener;

    DurationPickerListener(DurationClickListener listener) {
        this.durationListener = listener;
    }

    @Override
    public void onDialogHmsSet(int reference, int hours, int minutes, int seconds) {
        // The products use int arithmetic. 0 h 1 m 30 s adds 90000 ms to the start, and hours
        // above 596 overflow before the long start is added.
        durationListener.fragment.contraction.getEnd().setTimeInMillis(
                (60 * 60 * 1000 * hours) + (60 * 1000 * minutes) + (1000 * seconds)
                        + durationListener.fragment.contraction.getStart().getTimeInMillis()
        );

        durationListener.fragment.updateViews();
    }
}
