/*
 * Drives the contextual action bar shown while history rows are selected. The long-click listener
 * starts it with this callback, which inflates the delete menu. On delete, the callback maps the
 * selected positions to database row ids, starts a background delete and removes the rows from the
 * adapter at once. It shares the fragment's actionMode, selectionTracker and adapter fields with
 * the click listeners.
 */
package com.garveria.contracker.ui.history;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.garveria.contracker.R;
import com.garveria.contracker.ui.widget.recyclerview.selection.SelectionActionModeCallback;
import com.garveria.contracker.ui.widget.recyclerview.selection.SelectionTracker;

import java.util.ArrayList;
import java.util.List;

class ContractionActionModeCallback extends SelectionActionModeCallback {

    final HistoryFragment fragment;

    ContractionActionModeCallback(HistoryFragment fragment, SelectionTracker tracker) {
        super(tracker);
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);

        // Returning true after inflating lets the mode be shown with the delete item.
        fragment.getActivity().getMenuInflater().inflate(R.menu.history_context_menu, menu);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);

        // Resetting actionMode to null is what makes later taps open details again rather than
        // toggle selection.
        fragment.actionMode = null;
        fragment.selectionTracker.clearSelection();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Row ids are read before removeItems runs, because after removal the same positions
            // would point at other rows or past the end; removeItems gets a second copy because it
            // empties the list it is given.
            List<Integer> selection = new ArrayList<>(
                    fragment.selectionTracker.getSelectedPositions());

            if (selection != null && selection.size() > 0) {
                List<Long> contractionsToDelete = new ArrayList<>(selection.size());
                for (int i = 0; i < selection.size(); i++) {
                    contractionsToDelete
                            .add(fragment.adapter.getItemId(selection.get(i)));
                }

                if (contractionsToDelete.size() > 0) {
                    // Delete from database in another thread
                    new Thread(new DeleteContractionsTask(this, contractionsToDelete))
                            .start();
                }

                // Remove from adapter and update UI
                fragment.adapter.removeItems(new ArrayList<>(selection));
            } 

            fragment.selectionTracker.clearSelection();
            // finish() also leads to onDestroyActionMode, which nulls fragment.actionMode.
            mode.finish();

            return true;
        }
        return false;
    }
}
