/*
 * Ties a support action mode to a SelectionTracker: creating the mode can first clear earlier
 * selections and then turns selection mode on, and destroying the mode turns it off.
 * onActionItemClicked is left to subclasses.
 */
package com.garveria.contracker.ui.widget.recyclerview.selection;

import android.view.Menu;

public abstract class SelectionActionModeCallback implements android.support.v7.view.ActionMode.Callback {

    /**
     * If true, clears the selection whenever action mode is started.
     */
    private boolean clearOnStart = true;

    private SelectionTracker tracker;


    public SelectionActionModeCallback(SelectionTracker tracker) {
        this.tracker = tracker;
    }


    @Override
    public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        if (clearOnStart) {
            // The selection is cleared before selection mode is switched on, so the refresh
            // started by setSelectionMode draws every cached holder as unselected.
            tracker.clearSelection();
        }

        tracker.setSelectionMode(true);

        return false;
    }

    @Override
    public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
        tracker.setSelectionMode(false);
    }
}
