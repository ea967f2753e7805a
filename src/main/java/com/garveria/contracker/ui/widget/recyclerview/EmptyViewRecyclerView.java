package com.garveria.contracker.ui.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The history list's RecyclerView, inflated from fragment_history. It adds nothing to RecyclerView.
 */
public class EmptyViewRecyclerView extends RecyclerView {

    public EmptyViewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
