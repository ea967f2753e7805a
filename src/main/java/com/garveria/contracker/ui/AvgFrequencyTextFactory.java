/*
 * Builds the views for the average-frequency TextSwitcher. Each view is right-aligned, colored
 * with mainInactiveTextColor and sized by text_big, so it matches the average-duration column
 * beside it. ContractionTimerFragment.bindViews installs the factory, and the switcher then calls
 * makeView for each of its views.
 */
package com.garveria.contracker.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.garveria.contracker.R;

class AvgFrequencyTextFactory implements ViewSwitcher.ViewFactory{
    final ContractionTimerFragment fragment;

    AvgFrequencyTextFactory(ContractionTimerFragment fragment) {
        this.fragment = fragment;
    }

    public View makeView() {
        final TextView t = new TextView(fragment.getActivity());
        t.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        final TypedValue tv = new TypedValue();
        if (fragment.getActivity() != null) {
            fragment.getActivity().getTheme().resolveAttribute(R.attr.mainInactiveTextColor, tv, true);
        }
        // With no activity, resolveAttribute is skipped and tv.data stays 0, so 0 is used as the
        // text color.
        t.setTextColor(tv.data);
        if (fragment.getActivity() != null) {
            // The dimension is already in pixels, so after rounding it is applied as
            // COMPLEX_UNIT_PX.
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    Math.round(fragment.getActivity().getResources().getDimension(R.dimen.text_big)));
        }
        return t;
    }
}
