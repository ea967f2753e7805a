/*
 * Shows the history page of MainActivity over three stored contractions and checks what the list
 * shows, how it sorts, its selection and deletion, and its frequency column. Each test starts from
 * showHistory, which fills the table, binds the timer service, switches the pager to the history
 * page and waits until the list has laid out all three rows. Because the list loads rows
 * asynchronously, every read after a table or sort change goes through waitFor on rows(). Two
 * tests work directly on HistoryAdapter and ViewHolderCache to pin down how ranges are removed and
 * how stale holders are dropped.
 */
package com.garveria.contracker.ui.history;

import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garveria.contracker.AppLauncher;
import com.garveria.contracker.R;
import com.garveria.contracker.TestSupport;
import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.model.Contraction;
import com.garveria.contracker.ui.MainActivity;
import com.garveria.contracker.ui.widget.recyclerview.selection.ViewHolderCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.garveria.contracker.TestSupport.save;
import static com.garveria.contracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * These fields are set in showHistory; list is replaced after the fragment's view is rebuilt.
     */
    private MainActivity activity;
    private HistoryFragment fragment;
    private RecyclerView list;

    /** Three stored contractions (10:00:00, 10:05:30, 10:12:00), then the history page. */
    @Before
    public void showHistory() throws Exception {
        TestSupport.emptyTable();
        // Durations of 60 s, 45 s and 90 s give ends at 10:01:00, 10:06:15 and 10:13:30.
        save(at(10, 0, 0), 60000);
        save(at(10, 5, 30), 45000);
        save(at(10, 12, 0), 90000);
        // The service is bound before MainActivity starts, as on the timer page.
        AppLauncher.bindTimerService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The fragment is found by its type, since the pager may hold other fragments in any
        // order.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryFragment) {
                fragment = (HistoryFragment) f;
            }
        }
        list = (RecyclerView) activity.findViewById(R.id.contractions_history);
        // Rows load asynchronously, so no test may read the list before all three are laid out.
        waitFor(() -> rows() == 3);
    }

    /** Newest first with duration, frequency, start and end; the sort item; a later insert shows. */
    @Test
    public void listsContractionsNewestFirstAndFollowsTable() throws Exception {
        assertEquals(Arrays.asList("10:12:00", "10:05:30", "10:00:00"), column(R.id.lst_start_time));
        // The newest row lasts 90 s and starts 6 min 30 s after the 10:05:30 row, which gives its
        // duration and frequency.
        assertEquals("00:01:30", text(0, R.id.lst_duration));
        assertEquals("00:06:30", text(0, R.id.lst_frequency));
        assertEquals("10:13:30", text(0, R.id.lst_end_time));

        shadowOf(activity).clickMenuItem(R.id.menuSortOldestTop);
        // Both the count and the first row are checked, since the count stays 3 while the new
        // order is still loading.
        waitFor(() -> rows() == 3 && "10:00:00".equals(text(0, R.id.lst_start_time)));
        assertEquals(Arrays.asList("10:00:00", "10:05:30", "10:12:00"), column(R.id.lst_start_time));

        // A row older than the others is inserted; with the oldest on top it must appear first, at
        // position 0.
        save(at(9, 50, 0), 30000);
        waitFor(() -> rows() == 4);
        assertEquals("09:50:00", text(0, R.id.lst_start_time));
    }

    /** Long press starts the action mode, a tap adds a row, delete removes both from list and table. */
    @Test
    public void deletesSelectedRows() throws Exception {
        // Newest first, child 0 is 10:12:00 and child 2 is 10:00:00, so only 10:05:30 survives the
        // delete.
        list.getChildAt(0).performLongClick();
        assertEquals("1 selected", fragment.actionMode.getTitle());
        list.getChildAt(2).performClick();
        assertEquals("2 selected", fragment.actionMode.getTitle());

        // Deleting ends the action mode, which clears fragment.actionMode.
        fragment.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertNull(fragment.actionMode);
        waitFor(() -> rows() == 1);
        assertEquals(Arrays.asList("10:05:30"), column(R.id.lst_start_time));
        // The table is polled separately, since its delete may finish after the list has updated.
        waitFor(() -> {
            try (Cursor c = DatabaseHelper.getBriteDatabase().query("SELECT start_time FROM Contractions")) {
                return c.getCount() == 1 && c.moveToFirst() && c.getLong(0) == at(10, 5, 30);
            }
        });
    }

    /**
     * Rule: each row's frequency is the gap to its older neighbour in both orders, also after the
     * page's view is rebuilt; the oldest has none.
     */
    @Test
    public void frequencyFollowsOrder() throws Exception {
        // Gaps are 10:12:00 - 10:05:30 = 6:30 and 10:05:30 - 10:00:00 = 5:30; the oldest row has
        // no older neighbour and shows empty text.
        assertEquals(Arrays.asList("00:06:30", "00:05:30", ""), column(R.id.lst_frequency));
        shadowOf(activity).clickMenuItem(R.id.menuSortOldestTop);
        waitFor(() -> rows() == 3 && "10:00:00".equals(text(0, R.id.lst_start_time)));
        assertEquals(Arrays.asList("", "00:05:30", "00:06:30"), column(R.id.lst_frequency));

        // Detaching and attaching again rebuilds the fragment's view while the fragment itself is
        // kept.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // The rebuilt view has a new RecyclerView, so the old reference would show stale rows.
        list = fragment.recyclerView;
        waitFor(() -> rows() == 3);
        assertEquals(Arrays.asList("", "00:05:30", "00:06:30"), column(R.id.lst_frequency));
    }

    /** Rule: removeItems takes runs from the bottom up: [7,6,5,2] removes 5..7 as one range, then 2. */
    @Test
    public void removeItemsTakesRunsBottomUp() {
        // Only the adapter's list handling is used here, so it is built with null arguments and
        // never attached to a view.
        final HistoryAdapter adapter = new HistoryAdapter(null, null, null, null);
        final List<Contraction> rows = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Start, end and row id all equal i, so getItemId(i) names the original row and shows
            // which rows remain.
            final Contraction c = new Contraction(i, i, 0, null);
            c.setRowId(i);
            rows.add(c);
        }
        adapter.setContractions(rows);
        final List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add(start + "+" + count);
            }
        });

        // The positions are given out of order, so the adapter must sort them itself.
        final List<Integer> positions = new ArrayList<>(Arrays.asList(2, 7, 5, 6));
        adapter.removeItems(positions);

        // Sorted from the bottom up, 7, 6 and 5 form one run, reported as start 5 with count 3;
        // then 2 alone is reported as 2+1. Removing from the bottom keeps the lower positions
        // valid.
        assertEquals(Arrays.asList("5+3", "2+1"), events);
        assertTrue(positions.isEmpty());
        final List<Long> left = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            left.add(adapter.getItemId(i));
        }
        // Ids 2, 5, 6 and 7 are gone and the rest keep their order.
        assertEquals(Arrays.asList(0L, 1L, 3L, 4L, 8L), left);
    }

    /** Rule: outside selection mode a toggle is refused; inside it selects and deselects the row. */
    @Test
    public void toggleSelectsOnlyInSelectionMode() {
        final HistoryAdapter.ContractionViewHolder holder =
                (HistoryAdapter.ContractionViewHolder) list.findViewHolderForAdapterPosition(1);
        // A toggle is refused before selection mode is on, and no position is recorded.
        assertFalse(fragment.selectionTracker.toggleSelected(holder));
        assertTrue(fragment.selectionTracker.getSelectedPositions().isEmpty());

        // Once in selection mode, each toggle flips the row, and the holder's activated state
        // follows the selection.
        fragment.selectionTracker.setSelectionMode(true);
        assertTrue(fragment.selectionTracker.toggleSelected(holder));
        assertEquals(Arrays.asList(1), fragment.selectionTracker.getSelectedPositions());
        assertTrue(holder.itemView.isActivated());
        assertTrue(fragment.selectionTracker.toggleSelected(holder));
        assertTrue(fragment.selectionTracker.getSelectedPositions().isEmpty());
        assertFalse(holder.itemView.isActivated());
    }

    /** Rule: a cached holder that has moved to another position is dropped, not returned, and the live ones after it stay. */
    @Test
    public void cacheDropsMovedHolder() {
        final ViewHolderCache cache = new ViewHolderCache();
        final HistoryAdapter.ContractionViewHolder holder =
                (HistoryAdapter.ContractionViewHolder) list.findViewHolderForAdapterPosition(1);
        cache.putViewHolder(holder, 1);
        assertSame(holder, cache.getViewHolder(1));
        final HistoryAdapter.ContractionViewHolder last =
                (HistoryAdapter.ContractionViewHolder) list.findViewHolderForAdapterPosition(2);
        // One holder is cached under both 0 and 2, but only the entry under its real position 2 is
        // live; both still count toward the size of 2.
        cache.putViewHolder(last, 0);
        cache.putViewHolder(last, 2);
        assertEquals(2, cache.getAllViewHolders().size());

        // Removing row 0 moves each holder up one position, so none of the cached keys (1, 0 and
        // 2) match a holder's position any more and all entries are dropped.
        fragment.adapter.removeAt(0);
        assertNull(cache.getViewHolder(1));
        assertTrue(cache.getAllViewHolders().isEmpty());
    }

    /** The adapter's row count once the list has laid it out. */
    private int rows() {
        // It returns -1 while updates are pending or a layout is requested, so waitFor does not
        // accept a count the screen does not yet show.
        return list.hasPendingAdapterUpdates() || list.isLayoutRequested() ? -1 : list.getAdapter().getItemCount();
    }

    private String text(int position, int id) {
        // This works only for positions that are laid out; findViewHolderForAdapterPosition
        // returns null for the rest.
        final View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> column(int id) {
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(i, id));
        }
        return texts;
    }

    private static long at(int hour, int minute, int second) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 4, hour, minute, second);
        // Milliseconds are zeroed so that the values equal the start_time stored by save and can
        // be compared with the table exactly.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
