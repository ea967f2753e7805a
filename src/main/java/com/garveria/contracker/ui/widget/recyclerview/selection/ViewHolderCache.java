package com.garveria.contracker.ui.widget.recyclerview.selection;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps weak references to the bound view holders by adapter position.
 */
public class ViewHolderCache {

    /**
     * Entries are keyed by the position each holder was bound at, with weak references so holders
     * can still be collected.
     */
    private SparseArray<WeakReference<SelectableViewHolder>> holders = new SparseArray<>();


    public SelectableViewHolder getViewHolder(int position) {
        WeakReference<SelectableViewHolder> holderRef = holders.get(position);
        if (holderRef == null)
            return null;

        SelectableViewHolder holder = holderRef.get();
        // The holder was collected or now sits at another position, so the entry is stale and is
        // removed.
        if (holder == null || holder.getAdapterPosition() != position) {
            holders.remove(position);
            return null;
        }
        return holder;

    }


    public void putViewHolder(SelectableViewHolder holder, int position) {
        // Replaces any holder already cached at this position.
        holders.put(position, new WeakReference<>(holder));
    }


    public List<SelectableViewHolder> getAllViewHolders() {
        List<SelectableViewHolder> list = new ArrayList<>();
        // Only live holders still at their cached position are added, so the list never contains
        // null. The walk runs backwards because getViewHolder removes stale entries.
        for (int i = holders.size() - 1; i >= 0; i--) {
            SelectableViewHolder holder = getViewHolder(holders.keyAt(i));
            if (holder != null) {
                list.add(holder);
            }
        }
        return list;
    }
}
