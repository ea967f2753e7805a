/*
 * Handles a choice in the averaging-interval spinner. It saves the position to preferences, sets
 * the fragment's window from it, and restarts the contractions query with the new bound.
 */
package com.garveria.contracker.ui;

import android.view.View;
import android.widget.AdapterView;

import com.garveria.contracker.ContrackerApp;
import com.garveria.contracker.manager.AppPreferences;

class IntervalSelectedListener implements AdapterView.OnItemSelectedListener {
    final ContractionTimerFragment fragment;

    IntervalSelectedListener(ContractionTimerFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        AppPreferences.getInstance().setAveragePeriod(ContrackerApp.getInstance(), pos);
        fragment.setAveragePeriod(pos);
        // refreshFilter reads the period back from preferences, so it relies on the save above.
        // loadContractions must come last so the query binds the new filterStartTime.
        fragment.refreshFilter();
        fragment.loadContractions();
    }

    public void onNothingSelected(AdapterView<?> parent) {
        //do nothing
    }
}
