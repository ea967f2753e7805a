/*
 * Shows the contraction history list with a banner ad and drives its selection mode. The
 * constructor builds the action mode callback and click listeners, which reach back into the
 * package-private adapter, recyclerView, actionMode, selectionTracker and sortLatestFirst fields.
 * onCreateView builds the list, then onViewCreated subscribes to a SqlBrite query whose results
 * flow through ContractionsLoadAction into the adapter; onDestroyView ends that subscription. The
 * sort menu items change sortLatestFirst, tell the adapter and reload.
 */
package com.garveria.contracker.ui.history;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garveria.contracker.R;
import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.model.Contraction;
import com.garveria.contracker.ui.MainActivity;
import com.garveria.contracker.ui.details.ContractionDetailsActivity;
import com.garveria.contracker.ui.widget.recyclerview.DividerItemDecoration;
import com.garveria.contracker.ui.widget.recyclerview.EmptyViewRecyclerView;
import com.garveria.contracker.ui.widget.recyclerview.selection.SelectionActionModeCallback;
import com.garveria.contracker.ui.widget.recyclerview.selection.SelectionTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class HistoryFragment extends Fragment {

    HistoryAdapter adapter;
    EmptyViewRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Subscription contractionsSubscription;
    private AdView adView;

    /**
     * Non-null only while selection mode is shown. The click listener uses it to tell a selecting
     * tap from one that opens details.
     */
    ActionMode actionMode;
    SelectionTracker selectionTracker = new SelectionTracker();

    /**
     * True shows newest first. It outlives the view, so setupRecyclerView copies it into each new
     * adapter.
     */
    boolean sortLatestFirst = true;

    SelectionActionModeCallback selectionCallback;

    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;


    public HistoryFragment() {
        super();

        // These hold the fragment itself and read its fields when they fire, so they use the
        // adapter and recyclerView of the current view.
        selectionCallback = new ContractionActionModeCallback(this, selectionTracker);
        longClickListener = new ContractionLongClickListener(this);
        clickListener = new ContractionClickListener(this);

    }

    public static HistoryFragment newInstance() {
        HistoryFragment instance = new HistoryFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called with the add and sort items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_history, container, false);

        setupRecyclerView(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before loading, since results go straight into it; onCreateView
        // has already created it by this point.
        loadContractions();
        setupAdView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops results arriving for a view and adapter that are gone.
        cancelLoad();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean passToSuper = true;

        // Opens the details screen with no contraction extra. This item is not marked as consumed,
        // so it is also passed to super.
        if (item.getItemId() == R.id.action_add_contraction) {
            Intent intent = new Intent(getActivity(), ContractionDetailsActivity.class);
            startActivityForResult(intent, 20002);
        }

        if (item.getItemId() == R.id.menuSortLatestTop) {
            if (!sortLatestFirst) {
                sortLatestFirst = true;
                // The adapter direction is set before reloading so rows are bound against the
                // matching neighbour. Choosing the current order again does nothing but is still
                // consumed.
                adapter.setNewestFirst(sortLatestFirst);
                loadContractions();
            }
            passToSuper = false;
        } else if (item.getItemId() == R.id.menuSortOldestTop) {
            if (sortLatestFirst) {
                sortLatestFirst = false;
                adapter.setNewestFirst(sortLatestFirst);
                loadContractions();
            }
            passToSuper = false;
        }

        return passToSuper ? super.onOptionsItemSelected(item) : true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle("HistoryFragment", selectionTracker.saveState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment stops being visible, finishing the mode ends selection;
        // onDestroyActionMode then clears actionMode and the selection.
        if (!isVisibleToUser) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    private void loadContractions() {
        // Ending any previous subscription first keeps only one query feeding the adapter, since
        // sort changes call this again.
        cancelLoad();

        // SqlBrite ties the query to the Contractions table so it can run again and emit when that
        // table is reported changed. Rows arrive newest first and reach the action on the main
        // thread.
        contractionsSubscription = DatabaseHelper.getBriteDatabase().createQuery(
                /* tables which are observed */ "Contractions",
                   "SELECT *\n  FROM Contractions\nORDER BY start_time DESC",
                   new String[0])
                .mapToList(Contraction.cursorMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ContractionsLoadAction(this), new LoadErrorAction(this));
    }

    private void cancelLoad() {
        if (contractionsSubscription != null && !contractionsSubscription.isUnsubscribed()) {
            contractionsSubscription.unsubscribe();
        }
    }

    private void setupRecyclerView(View root) {

        // RecyclerView setup ------------------------------------------------

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
            new int[]{R.attr.historyListDivider});

        // The divider is read from a TypedArray that is recycled in finally even if reading fails.
        // With no divider in the theme, no decoration is added.
        Drawable divider;
        try {
            divider = typedArray.getDrawable(0);
        } finally {
            typedArray.recycle();
        }

        adapter = new HistoryAdapter(getActivity(), selectionTracker, longClickListener, clickListener);
        adapter.setNewestFirst(sortLatestFirst);

        recyclerView = (EmptyViewRecyclerView) root.findViewById(R.id.contractions_history);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (divider != null) {
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(LinearLayoutManager.VERTICAL,
                            divider, 0, 0));
        }
        recyclerView.setAdapter(adapter);
    }

    private void setupAdView(View root) {
        adView = (AdView) root.findViewById(R.id.adView);

        if (getActivity() != null) {
            adView.setVisibility(((MainActivity) getActivity()).isPremium() ? View.GONE : View.VISIBLE);
        }

        // Premium users get no ad request; others get a request carrying each keyword from the
        // resource array.
        if (!((MainActivity) getActivity()).isPremium()) {
            AdRequest.Builder builder = new AdRequest.Builder();

            String[] keywords = getResources().getStringArray(R.array.ad_keywords);
            if (keywords != null) {
                for (int i = 0; i < keywords.length; i++) {
                    builder.addKeyword(keywords[i]);
                }
            }

            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
            adView.setAdListener(new HistoryAdListener(this));
        }
    }

    public void setAdVisibility(boolean isPremium) {
        // Does nothing before the view is set up, since adView is only assigned in setupAdView.
        if (adView != null) {
            adView.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        }
    }
}
