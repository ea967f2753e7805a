/*
 * Backs the history RecyclerView with a list of contractions, one row per contraction showing its
 * start, end, duration and gap to its neighbour. The fragment replaces the whole list through
 * setContractions on each query result and sets the neighbour direction with setNewestFirst, which
 * must match the list order. Multi-row deletes go through removeItems, which removes runs of
 * positions from the bottom up and then rebinds every row so the gaps are recomputed. Row holders
 * get the shared selection tracker and the fragment's listeners.
 */
package com.garveria.contracker.ui.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveria.contracker.R;
import com.garveria.contracker.format.DateFormatter;
import com.garveria.contracker.model.Contraction;
import com.garveria.contracker.ui.ContractionTimerFragment;
import com.garveria.contracker.ui.widget.recyclerview.selection.SelectableViewHolder;
import com.garveria.contracker.ui.widget.recyclerview.selection.SelectionTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept in display order; this order must agree with newestFirst for each gap to be measured
     * against the earlier contraction.
     */
    private List<Contraction> contractions = new ArrayList<>();

    private boolean newestFirst= true;

    /**
     * Holds the theme's mainActiveTextColor, resolved once in the constructor and passed to
     * dimLeadingZeros as a colour. It stays unresolved when no context is given.
     */
    private TypedValue typedValue = new TypedValue();

    private SelectionTracker selectionTracker;

    private View.OnLongClickListener longClickListener;

    private View.OnClickListener clickListener;

    public HistoryAdapter(Context context, SelectionTracker selectionTracker,
            View.OnLongClickListener longClickListener, View.OnClickListener clickListener) {
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
        this.selectionTracker = selectionTracker;

        if (context != null) {
            context.getTheme().resolveAttribute(R.attr.mainActiveTextColor, typedValue, true);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_contraction, parent, false);

        return new ContractionViewHolder(itemView, selectionTracker, longClickListener,
                clickListener);
    }

    /**
     * The frequency is stored as the milliseconds between this contraction's start and the start of
     * the one before it. It is worked out at bind time, so it always reflects the
     * current neighbours.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ContractionViewHolder viewHolder = (ContractionViewHolder) holder;

        Contraction contraction = contractions.get(position);
        // Newest first, the earlier contraction sits at position + 1. For example, starts at 10:20
        // and 10:12 give 480000 ms on the 10:20 row, and the last row, the oldest, has no gap. The
        // gap is written onto the Contraction object that bind then reads.
        if (newestFirst) {
            if (position != getItemCount() - 1) {
                contraction.setFrequency(contraction.getStart().getTimeInMillis() -
                        contractions.get(position + 1).getStart().getTimeInMillis());
            } else {
                contraction.setFrequency(null);
            }
        } else {
            // Oldest first, the earlier contraction is at position - 1, so the first row has no
            // gap.
            if (position >= 1) {
                contraction.setFrequency(contraction.getStart().getTimeInMillis() -
                        contractions.get(position - 1).getStart().getTimeInMillis());
            } else {
                contraction.setFrequency(null);
            }
        }

        viewHolder.bind(contractions.get(position));
    }

    @Override
    public int getItemCount() {
        return contractions.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the database row id; the action mode callback uses it to turn selected positions
        // into rows to delete.
        return contractions.get(position).getRowId();
    }

    public void setContractions(List<Contraction> contractions) {
        // The old count is reported as removed before the swap and the new count as inserted after
        // it, so the RecyclerView treats this as a full replacement. The passed list itself is
        // kept.
        notifyItemRangeRemoved(0, this.contractions.size());
        this.contractions = contractions;
        notifyItemRangeInserted(0, this.contractions.size());
    }

    public List<Contraction> getContractions() {
        return contractions;
    }

    public void removeAt(int position) {
        contractions.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Empties the passed list. For example, positions 5, 2, 7, 6 sort to 7, 6, 5, 2; the run 7, 6,
     * 5 becomes removeRange(5, 3), then 2 is removed alone. Working from the bottom up keeps lower
     * positions valid while higher ones are removed.
     */
    public void removeItems(List<Integer> positions) {

        // Sort in reverse natural order to delete from the bottom first
        Collections.sort(positions, new DescendingIntegerComparator(this));

        int limit;
        while (!positions.isEmpty()) {
            if (positions.size() == 1) {
                removeAt(positions.get(0));
                positions.remove(0);
            } else {
                limit = 1;
                // Grows limit while each next entry is exactly one less than the one before it,
                // giving the length of the consecutive run that starts at positions.get(0).
                while (positions.size() > limit && positions.get(limit).equals(
                        positions.get(limit - 1) - 1)) {
                    limit++;
                }
                if (limit == 1) {
                    removeAt(positions.get(0));
                } else {
                    // The run's last entry is its lowest position, which is where the range
                    // starts.
                    removeRange(positions.get(limit - 1), limit);
                }

                for (int i = 0; i < limit; i++) {
                    positions.remove(0);
                }
            }
        }
        // Every row is rebound, because removals change which contraction neighbours which and so
        // change the gaps shown.
        notifyItemRangeChanged(0, getItemCount());
    }

    private void removeRange(int position, int itemCount) {
        for (int i = 0; i < itemCount; i++) {
            // Removing at the same index repeatedly takes the next item each time, since later
            // items shift down by one.
            contractions.remove(position);
        }
        notifyItemRangeRemoved(position, itemCount);
    }

    public void setNewestFirst(boolean newestFirst) {
        // This only affects rows bound after the call; the fragment reloads the list right after
        // changing it.
        this.newestFirst = newestFirst;
    }


    /**
     * Passes the shared tracker to SelectableViewHolder and puts the fragment's click and
     * long-click listeners on the whole row view.
     */
    public class ContractionViewHolder extends SelectableViewHolder {

        private View rootView;
        private TextView durationLabel;
        private TextView frequencyLabel;
        private TextView startLabel;
        private TextView endLabel;
        private TextView frequencyValue;
        private TextView durationValue;
        private TextView startTimeValue;
        private TextView endTimeValue;

        private Contraction contraction;

        public ContractionViewHolder(View itemView, SelectionTracker selectionTracker,
                View.OnLongClickListener longClickListener, View.OnClickListener clickListener) {
            super(itemView, selectionTracker);

            bindViews(itemView, longClickListener, clickListener);
        }

        private void bindViews(View v, View.OnLongClickListener longClickListener,
                View.OnClickListener clickListener) {
            rootView = v;

            durationLabel = (TextView) v.findViewById(R.id.lst_lbl_duration);
            frequencyLabel = (TextView) v.findViewById(R.id.lst_lbl_frequency);
            startLabel = (TextView) v.findViewById(R.id.lst_lbl_start);
            endLabel = (TextView) v.findViewById(R.id.lst_lbl_end);

            frequencyValue = (TextView) v.findViewById(R.id.lst_frequency);
            durationValue = (TextView) v.findViewById(R.id.lst_duration);
            startTimeValue = (TextView) v.findViewById(R.id.lst_start_time);
            endTimeValue = (TextView) v.findViewById(R.id.lst_end_time);

            
            // The listeners go on the row root, which is the view the fragment's listeners receive
            // and resolve with getChildViewHolder.
            v.setOnClickListener(clickListener);
            v.setLongClickable(true);
            v.setOnLongClickListener(longClickListener);
        }

        @SuppressLint("DefaultLocale")
        public void bind(Contraction contraction) {
            this.contraction = contraction;

            startTimeValue.setText(DateFormatter.format(this.contraction.getStartTime(), "HH:mm:ss"));
            endTimeValue.setText(DateFormatter.format(this.contraction.getEndTime(), "HH:mm:ss"));

            // Whole seconds between end and start; for example, 3725 s is shown as 01:02:05.
            long duration = (this.contraction.getEndTime().getTimeInMillis() -
                    this.contraction.getStartTime().getTimeInMillis()) / 1000;

            durationValue.setText(ContractionTimerFragment.dimLeadingZeros(String.format("%02d:%02d:%02d",
                    duration / 3600, (duration % 3600) / 60, (duration % 60)),
                    typedValue.data));

            if (this.contraction.getFrequency() != null) {
                // Converts milliseconds to whole seconds and formats them like the duration. Rows
                // with no earlier neighbour show empty text.
                long frequency = this.contraction.getFrequency() / 1000;
                frequencyValue.setText(ContractionTimerFragment.dimLeadingZeros(String.format("%02d:%02d:%02d",
                        frequency / 3600, (frequency % 3600) / 60, (frequency % 60)),
                        typedValue.data));
            } else {
                frequencyValue.setText(null);
            }
            
        }
    }
    
}
