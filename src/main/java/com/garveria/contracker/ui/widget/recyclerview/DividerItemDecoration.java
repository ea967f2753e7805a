package com.garveria.contracker.ui.widget.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider above every row but the first of a vertical list, inset by the given pixels at
 * its start and end. Only vertical lists are drawn, whatever orientation is passed. The divider's
 * intrinsic height is the gap left between rows.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int startInset;
    private final int endInset;

    public DividerItemDecoration(int orientation, Drawable divider, int startInset, int endInset) {
        this.divider = divider;
        this.startInset = startInset;
        this.endInset = endInset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft() + startInset;
        final int right = parent.getWidth() - parent.getPaddingRight() - endInset;

        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) > 0) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int bottom = child.getTop() - params.topMargin;
                divider.setBounds(left, bottom - divider.getIntrinsicHeight(), right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = divider.getIntrinsicHeight();
        }
    }
}
