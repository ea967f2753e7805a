/*
 * Handles a tap on a history row. In selection mode it toggles the row and keeps the action bar
 * title in step; otherwise it opens the details screen for that contraction. It reads the
 * fragment's tracker, action mode and adapter, which the long-click listener and action mode
 * callback also change.
 */
package com.garveria.contracker.ui.history;

import android.content.Intent;
import android.view.View;

import com.garveria.contracker.R;
import com.garveria.contracker.ui.details.ContractionDetailsActivity;
import com.garveria.contracker.ui.widget.recyclerview.selection.SelectableViewHolder;

class ContractionClickListener implements View.OnClickListener {

    final HistoryFragment fragment;

    ContractionClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A true result from toggleSelected leads to the selection branch; false falls through to
        // opening details.
        if (fragment.selectionTracker.toggleSelected((SelectableViewHolder) fragment.recyclerView
                .getChildViewHolder(v))) {
            if (fragment.actionMode != null) {
                // With no rows left selected, the mode is closed through finish() and the tracker
                // cleared. Otherwise the count string is refreshed.
                if (fragment.selectionTracker.getSelectedPositions().size() > 0) {
                    // The count is passed twice: once to pick the plural form and once to fill it.
                    // With three rows selected, the quantity 3 selects the form and 3 is written
                    // into it.
                    fragment.actionMode.setTitle(fragment.getResources()
                            .getQuantityString(R.plurals.title_selected_contractions,
                                    fragment.selectionTracker.getSelectedPositions().size(),
                                    fragment.selectionTracker.getSelectedPositions().size()));
                } else {
                    fragment.actionMode.finish();
                    fragment.selectionTracker.clearSelection();
                }
            }
        } else {
            int position = fragment.recyclerView.getChildViewHolder(v).getAdapterPosition();
            // getAdapterPosition returns -1 when the holder has no current position, so such taps
            // and out-of-range ones are ignored.
            if (position >= 0 && position < (fragment.adapter.getContractions().size())) {
                Intent intent = new Intent(fragment.getActivity(), ContractionDetailsActivity.class);
                intent.putExtra(ContractionDetailsActivity.ARG_CONTRACTION,
                        fragment.adapter.getContractions().get(position));
                // Request code 20001 marks editing an existing row; the fragment's add action uses
                // 20002.
                fragment.startActivityForResult(intent, 20001);
            }
        }
    }
}
