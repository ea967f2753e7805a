/*
 * Records which adapter positions are selected in a SparseBooleanArray and mirrors that state onto
 * bound holders by setting the activated flag on their item views. Holders register through
 * bindSelected each time they are rebound, and a ViewHolderCache keeps them keyed by position. A
 * change can then repaint one holder or all of them. Toggling has an effect only while selection
 * mode is on. saveState packs the selected positions and the mode flag into a Bundle.
 */
package com.garveria.contracker.ui.widget.recyclerview.selection;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the selected adapter positions of a list while selection mode is on.
 * <p/>
 * Selections are kept by position, so they do not follow changes to the adapter's order or content.
 */
public class SelectionTracker {

    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private ViewHolderCache viewHolderCache = new ViewHolderCache();
    private boolean selectionMode;


    public boolean isSelectionMode() {
        return selectionMode;
    }


    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        refreshAllViews();
    }


    public void setSelected(SelectableViewHolder holder, boolean selected) {
        setPositionSelected(holder.getAdapterPosition(), holder.getItemId(), selected);
    }


    /**
     * The id argument is ignored and entries are keyed by position alone. A deselected position
     * stays in the array with the value false.
     */
    public void setPositionSelected(int position, long id, boolean selected) {
        selectedPositions.put(position, selected);
        refreshView(viewHolderCache.getViewHolder(position));
    }


    /**
     * A position that was never set reads as false, the SparseBooleanArray default.
     */
    public boolean isPositionSelected(int position, long id) {
        return selectedPositions.get(position);
    }


    public void clearSelection() {
        selectedPositions.clear();
        deactivateAllViews();
    }


    /**
     * Entries stored as false are skipped, so only selected positions are returned, in ascending
     * key order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> selectedList = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.valueAt(i))
                selectedList.add(selectedPositions.keyAt(i));
        }
        return selectedList;
    }


    public void bindSelected(SelectableViewHolder holder, int position, long id) {
        viewHolderCache.putViewHolder(holder, position);
        refreshView(holder);
    }


    public boolean toggleSelected(SelectableViewHolder holder) {
        return togglePosition(holder.getAdapterPosition(), holder.getItemId());
    }


    /**
     * Example: in selection mode, toggling position 3 while it is unselected stores true and
     * returns true. Outside selection mode nothing changes and the method returns false.
     */
    public boolean togglePosition(int position, long id) {
        if (!selectionMode) {
            return false;
        } else {
            setPositionSelected(position, id, !isPositionSelected(position, id));
            return true;
        }
    }


    public void deactivateAllViews() {
        for (SelectableViewHolder holder : viewHolderCache.getAllViewHolders()) {
            if (holder == null) {
                break;
            }
            holder.itemView.setActivated(false);
        }
    }


    public void refreshAllViews() {
        for (SelectableViewHolder holder : viewHolderCache.getAllViewHolders())
            refreshView(holder);
    }


    private void refreshView(SelectableViewHolder holder) {
        if (holder != null) {
            // The state is looked up by the holder's current adapter position, not by the position
            // it was cached under.
            boolean isActivated = selectedPositions.get(holder.getAdapterPosition());
            holder.itemView.setActivated(isActivated);
        }
    }


    public Bundle saveState() {
        Bundle b = new Bundle();
        b.putIntegerArrayList("position", (ArrayList) getSelectedPositions());
        b.putBoolean("state", isSelectionMode());
        return b;
    }
}
