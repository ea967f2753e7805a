/*
 * Hosts the contraction editor. It decides whether a contraction is being edited or created,
 * places the details fragment in its holder, and returns the contraction to the caller. Saving is
 * left to the fragment, and the screen finishes with RESULT_OK only when that save succeeds. The
 * toolbar cross finishes with a cancelled result instead.
 */
package com.garveria.contracker.ui.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.garveria.contracker.R;
import com.garveria.contracker.manager.AnalyticsTracker;
import com.garveria.contracker.model.Contraction;

public class ContractionDetailsActivity extends AppCompatActivity {

    /**
     * Extra key for the contraction in the launching intent, the result intent and saved state.
     */
    public static final String ARG_CONTRACTION = ".ContractionDetailsActivity.ARG_CONTRACTION";

    private Toolbar toolbar;
    private Contraction contraction;
    private ContractionDetailsFragment detailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contraction_details);
        AnalyticsTracker.trackScreen("ContractionDetails");

        // The toolbar must be installed as the action bar before the titles below are set through
        // getSupportActionBar.
        initToolbar();

        if (savedInstanceState == null) {
            if (getIntent().hasExtra(ARG_CONTRACTION)) {
                contraction = getIntent().getParcelableExtra(ARG_CONTRACTION);
                getSupportActionBar().setTitle(R.string.title_edit_contraction);
            } else {
                // No extra means a new contraction that starts and ends now, so its duration
                // begins at zero.
                contraction = new Contraction(System.currentTimeMillis(), System.currentTimeMillis(), 0, null);
                getSupportActionBar().setTitle(R.string.title_add_contraction);
            }

            detailsFragment = ContractionDetailsFragment.newInstance(contraction);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, detailsFragment).commit();
        } else {
            // On recreation the fragment manager restores the fragment itself, so it is looked up
            // here rather than added again.
            contraction = savedInstanceState.getParcelable(ARG_CONTRACTION);
            detailsFragment = (ContractionDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_clear_24dp);
        toolbar.setNavigationOnClickListener(new CancelClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_CONTRACTION, contraction);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_contraction_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
            case R.id.action_save:
                // A failed save leaves the screen open, since the fragment has already shown the
                // error dialog, and the item still counts as handled.
                if (detailsFragment.save()) {
                    Intent data = new Intent();
                    data.putExtra(ARG_CONTRACTION, contraction);
                    setResult(RESULT_OK, data);
                    finish();
                }
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }
}
