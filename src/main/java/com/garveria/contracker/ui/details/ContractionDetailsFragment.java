/*
 * Shows and edits one contraction's start, end and duration, and writes it to the Contractions
 * table. Clicking a date or time view records in selectedField whether the start or end is being
 * edited. It then opens a picker whose PickerListener writes the chosen fields into that calendar
 * and refreshes the views. The contraction and selectedField go into saved state, and onResume
 * gives pickers still present under their tags new listeners. save() checks the contraction
 * against existing rows before inserting it.
 */
package com.garveria.contracker.ui.details;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.garveria.contracker.ContrackerApp;
import com.garveria.contracker.R;
import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.format.DateFormatter;
import com.garveria.contracker.manager.AppPreferences;
import com.garveria.contracker.model.Contraction;
import com.garveria.contracker.ui.ContractionTimerFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class ContractionDetailsFragment extends Fragment {

    /**
     * The activity's key: the same string is used for fragment arguments and saved state.
     */
    private static final String ARG_CONTRACTION = ContractionDetailsActivity.ARG_CONTRACTION;
    /**
     * Saved-state key for selectedField, present only while selectedField is above zero.
     */
    private static final String DIALOG_DATE_TYPE = "dialog_date";
    private static final String TIME_PICKER_TAG = "TimePickerTag";
    private static final String DATE_PICKER_TAG = "DatePickerTag";
    private static final String DATE_FORMAT = "dd MMM yyyy";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Contractions whose span strictly contains the given instant
    private static final String QUERY_TIME_OVERLAP =
            "SELECT *\n  FROM Contractions\n WHERE start_time < ?1\n   AND end_time > ?1";
    // Contractions lying entirely within the given start and end
    private static final String QUERY_TIME_OVERLAP_CONTAIN =
            "SELECT *\n  FROM Contractions\n WHERE start_time >= ?\n   AND end_time <= ?";

    // UI references
    private TextView startDateView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView endDateView;
    private TextView durationView;
    private AdView adView;

    /**
     * Shared with the click and picker listeners in this package, which read and change its start
     * and end calendars directly.
     */
    Contraction contraction;
    // Which time an open picker edits: 1 = start, 2 = end
    int selectedField;

    public ContractionDetailsFragment() {
    }

    public static ContractionDetailsFragment newInstance(Contraction contraction) {
        ContractionDetailsFragment fragment = new ContractionDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTRACTION, contraction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, so edits made before a recreation are kept. With
        // neither, contraction stays null and updateViews draws nothing.
        if (savedInstanceState != null) {
            contraction = savedInstanceState.getParcelable(ARG_CONTRACTION);
        } else if (getArguments() != null) {
            contraction = getArguments().getParcelable(ARG_CONTRACTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contraction_details, container, false);
        bindViews(view);
        setUpAds(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restored here so that onResume can later read it to choose which calendar a restored
        // picker edits.
        if (savedInstanceState != null && savedInstanceState.containsKey(DIALOG_DATE_TYPE)) {
            selectedField = savedInstanceState.getInt(DIALOG_DATE_TYPE);
        }

        // The views are bound in onCreateView, which runs before this, so the text fields exist.
        updateViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_CONTRACTION, contraction);
        // A zero value is never written, so a missing key means no picker target.
        if (selectedField > 0) {
            outState.putInt(DIALOG_DATE_TYPE, selectedField);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pickers are shown on the activity's framework fragment manager under fixed tags, and any
        // still present on resume are given a new PickerListener. A selectedField of 1 targets the
        // start calendar, and any other value targets the end.
        TimePickerDialog timePickerDialog = (TimePickerDialog) getActivity().getFragmentManager().findFragmentByTag(TIME_PICKER_TAG);
        DatePickerDialog datePickerDialog = (DatePickerDialog) getActivity().getFragmentManager().findFragmentByTag(DATE_PICKER_TAG);

        if (timePickerDialog != null) {
            timePickerDialog.setOnTimeSetListener(new PickerListener(selectedField == 1 ? contraction.getStart() : contraction.getEnd()));
        }
        if (datePickerDialog != null) {
            datePickerDialog.setOnDateSetListener(new PickerListener(selectedField == 1 ? contraction.getStart() : contraction.getEnd()));
        }
    }

    public boolean save() {
        boolean saved = false;

        if (validate()) {
            // With CONFLICT_REPLACE, a row that conflicts on a unique or primary key is deleted
            // and the new values are inserted in its place, instead of the insert failing.
            DatabaseHelper.getBriteDatabase().insert("Contractions", contraction.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            saved = true;
        }

        return saved;
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its error: start after end,
     * start inside another contraction, end inside another, then another contraction lying wholly
     * between start and end. The first two queries use strict bounds, so touching ends pass. With
     * a row spanning 1000 to 2000 ms, a new start of 2000 is not flagged, because end_time > 2000
     * is false. An equal start and end pass the first check.
     */
    private boolean validate() {
        boolean valid = false;

        if (contraction.getStart().getTimeInMillis() > contraction.getEnd().getTimeInMillis()) {
            showError(getString(R.string.err_contraction_start_after_end));
        } else if (countOthers(DatabaseHelper.getBriteDatabase().query(QUERY_TIME_OVERLAP,
                        new String[]{String.valueOf(contraction.getStart().getTimeInMillis())})) > 0) {
            showError(getString(R.string.err_contraction_overlap, getString(R.string.start_time)));
        } else if (countOthers(DatabaseHelper.getBriteDatabase().query(QUERY_TIME_OVERLAP,
                        new String[]{String.valueOf(contraction.getEnd().getTimeInMillis())})) > 0) {
            showError(getString(R.string.err_contraction_overlap, getString(R.string.end_time)));
        } else if (countOthers(DatabaseHelper.getBriteDatabase().query(QUERY_TIME_OVERLAP_CONTAIN,
                        new String[]{String.valueOf(contraction.getStart().getTimeInMillis()), String.valueOf(contraction.getEnd().getTimeInMillis())})) > 0) {
            showError(getString(R.string.err_contraction_overlap_contain));
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Counts the rows of the cursor other than the contraction being edited, which would
     * otherwise always clash with itself.
     */
    private int countOthers(Cursor cursor) {
        int count = 0;
        while (cursor.moveToNext()) {
            // Column 0 of a SELECT * row is compared with the edited contraction's row id.
            if (cursor.getLong(0) != contraction.getRowId()) {
                count++;
            }
        }
        // The cursor is closed here, so each caller passes a fresh query result and must not reuse
        // it.
        cursor.close();
        return count;
    }

    final void updateViews() {
        if (contraction != null) {
            startDateView.setText(DateFormatter.format(contraction.getStart(), DATE_FORMAT));
            startTimeView.setText(DateFormatter.format(contraction.getStart(), TIME_FORMAT));
            endDateView.setText(DateFormatter.format(contraction.getEnd(), DATE_FORMAT));
            endTimeView.setText(DateFormatter.format(contraction.getEnd(), TIME_FORMAT));

            // The duration shows only the minutes and seconds within the hour. 125 seconds gives
            // 02:05, and 3725 seconds also gives 02:05, since the modulo drops the hour.
            long durationInSecs = (contraction.getEnd().getTimeInMillis() - contraction.getStart().getTimeInMillis()) / 1000L;
            durationView.setText(ContractionTimerFragment.dimLeadingZeros(String.format("%02d:%02d",
                    durationInSecs % 3600 / 60,
                    durationInSecs % 60), ContextCompat.getColor(getContext(), R.color.accent)));
        }
    }

    public void bindViews(View view) {
        startDateView = (TextView) view.findViewById(R.id.start_date);
        startTimeView = (TextView) view.findViewById(R.id.start_time);
        endDateView = (TextView) view.findViewById(R.id.end_date);
        endTimeView = (TextView) view.findViewById(R.id.end_time);
        durationView = (TextView) view.findViewById(R.id.duration);

        // Each listener keeps this fragment, so it can set selectedField and open a picker on the
        // right calendar.
        startDateView.setOnClickListener(new StartDateClickListener(this));
        startTimeView.setOnClickListener(new StartTimeClickListener(this));
        endDateView.setOnClickListener(new EndDateClickListener(this));
        endTimeView.setOnClickListener(new EndTimeClickListener(this));
        durationView.setOnClickListener(new DurationClickListener(this));
    }

    void showTimePicker(Calendar calendar) {
        // The tag check stops a second dialog from stacking on one already showing, for example
        // after a double tap.
        if (getActivity().getFragmentManager().findFragmentByTag(TIME_PICKER_TAG) == null) {
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new PickerListener(calendar),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            // setStartTime also passes the seconds, which newInstance does not take, so the picker
            // opens on the exact current time.
            timePickerDialog.setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            timePickerDialog.setAccentColor(ContextCompat.getColor(getContext(), R.color.accent));
            timePickerDialog.setThemeDark(true);
            timePickerDialog.enableSeconds(true);
            // Failures while showing are printed and reported to Crashlytics instead of thrown, so
            // the screen stays up without a picker.
            try {
                timePickerDialog.show(getActivity().getFragmentManager(), TIME_PICKER_TAG);
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

    void showDatePicker(Calendar calendar) {
        if (getActivity().getFragmentManager().findFragmentByTag(DATE_PICKER_TAG) == null) {
            // The month passes through unchanged in both directions, since onDateSet writes the
            // picker's monthOfYear straight into Calendar.MONTH.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new PickerListener(calendar),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setThemeDark(true);
            datePickerDialog.setAccentColor(ContextCompat.getColor(getContext(), R.color.accent));
            try {
                datePickerDialog.show(getActivity().getFragmentManager(), DATE_PICKER_TAG);
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

    private void setUpAds(View view) {
        adView = (AdView) view.findViewById(R.id.adView);

        // Pro purchasers get no ad, and GONE hides the view so it takes no layout space.
        boolean isIabPro = AppPreferences.getInstance().isIabPro(ContrackerApp.getInstance());
        if (isIabPro) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                    .addTestDevice(TEST_DEVICE_ID);

            String[] keywords = getResources().getStringArray(R.array.ad_keywords);
            if (keywords != null) {
                for (int i = 0; i < keywords.length; i++) {
                    adRequestBuilder.addKeyword(keywords[i]);
                }
            }

            AdRequest adRequest = adRequestBuilder.build();

            adView.loadAd(adRequest);
            // The listener only records analytics when an ad is opened.
            adView.setAdListener(new DetailsAdListener(this));
        }
    }

    private void showError(String message) {
        // A detached fragment has no context, and the error is then dropped without a dialog.
        if (getContext() != null) {
            new MaterialDialog.Builder(getContext())
                    .content(message)
                    .positiveColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }

    /**
     * Serves both picker kinds. It holds the calendar chosen when the picker was opened and
     * overwrites only the fields that picker edits.
     */
    private class PickerListener implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

        private Calendar calendar;

        public PickerListener(Calendar calendar) {
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
            // Only year, month and day change, and the calendar's time of day is kept.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Redraws every field, including the duration derived from both calendars.
            updateViews();
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
            // Milliseconds are not touched, so any sub-second part of the calendar survives.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            updateViews();
        }
    }
}
