package com.garveria.contracker.ui.widget.recyclerview.selection;

import android.support.v7.widget.RebindReportingHolder;
import android.view.View;

/**
 * Override this ViewHolder to make it be able to be selected.
 * This should make it reflect when it has been selected.
 */
public abstract class SelectableViewHolder extends RebindReportingHolder {

    private final SelectionTracker tracker;


    public SelectableViewHolder(View itemView, SelectionTracker tracker) {
        super(itemView);
        this.tracker = tracker;
    }


    @Override
    protected void onRebind() {
        // A holder built with a null tracker is never cached, so selection changes never reach its
        // view.
        if (tracker != null)
            tracker.bindSelected(this, getAdapterPosition(), getItemId());
    }

}
