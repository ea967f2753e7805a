/*
 * A long press enters selection mode. It starts the support action mode with the fragment's
 * callback, stores the mode where the click listener checks for it, selects the pressed row and
 * titles the bar with the selected count.
 */
package com.garveria.contracker.ui.history;

import android.view.View;

import com.garveria.contracker.R;
import com.garveria.contracker.ui.MainActivity;
import com.garveria.contracker.ui.widget.recyclerview.selection.SelectableViewHolder;

class ContractionLongClickListener implements View.OnLongClickListener {

    final HistoryFragment fragment;

    ContractionLongClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        fragment.actionMode = ((MainActivity) fragment.getActivity()).startSupportActionMode(fragment.selectionCallback);
        fragment.selectionTracker.setSelected(
                (SelectableViewHolder) fragment.recyclerView.getChildViewHolder(v), true);
        fragment.actionMode.setTitle(
                fragment.getResources().getQuantityString(R.plurals.title_selected_contractions,
                        fragment.selectionTracker.getSelectedPositions().size(), 
                        fragment.selectionTracker.getSelectedPositions().size()));

        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true;
    }
}
