/*
 * Screen for timing contractions. A dial and a start/stop button drive TimerService, and text
 * switchers show the current contraction's start and end plus averages over a chosen recent
 * window. A tap goes through toggleTimer, which either stops the running service or starts it, and
 * updates the UI at once. Service broadcasts, received between onResume and onPause, keep the dial
 * and labels in step. The service is started in onCreate and bound between onStart and onStop, and
 * timerService is only set once the connection arrives. Contraction rows for the window are
 * queried reactively, and each emitted list redraws the averages and saves them to preferences.
 */
package com.garveria.contracker.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.garveria.contracker.ContrackerApp;
import com.garveria.contracker.R;
import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.format.DateFormatter;
import com.garveria.contracker.manager.AnalyticsTracker;
import com.garveria.contracker.manager.AppPreferences;
import com.garveria.contracker.model.Contraction;
import com.garveria.contracker.timer.TimerService;
import com.garveria.contracker.ui.widget.timer.ProTimerView;

import java.util.Calendar;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ContractionTimerFragment extends Fragment implements ProTimerView.TapListener {

    ProTimerView timerView;

    TextSwitcher startTimeSwitcher;
    private TextSwitcher endTimeSwitcher;

    private TextView startTimeLabel;
    private TextView endTimeLabel;

    private TextView avgContractionTimeLabel;
    private TextView avgFrequencyLabel;


    private TextSwitcher avgContractionTimeSwitcher;
    private TextSwitcher avgFrequencySwitcher;

    private TextView statisticsTitle;
    private TextView numContractionsLabel;
    private TextSwitcher avgNumContractionsSwitcher;

    private Button startButton;

    /**
     * Lower bound of the statistics window: only rows whose start_time is later are loaded.
     * setAveragePeriod sets it in onCreate, before onResume first reads it in loadContractions.
     */
    private Calendar filterStartTime;
    /**
     * Stays null while a contraction is being timed, because startTimer clears it;
     * onSaveInstanceState then stores no end time.
     */
    private Calendar endTime;
    Calendar startTime;
    /**
     * Last timer value taken from the service broadcasts or from restored state, and passed to
     * timerView.updateProgress.
     */
    int elapsedTime;
    /**
     * Used only as the analytics value. It is 0 for the whole-history choice.
     */
    private long averagePeriodMinutes;

    /**
     * Set before bindService so that onStop knows to unbind. It is cleared after unbinding or when
     * the service disconnects.
     */
    boolean serviceBound;
    /**
     * Null until TimerServiceConnection.onServiceConnected runs, so each use of it is guarded by a
     * null check.
     */
    TimerService timerService;
    private IntentFilter intentFilter;
    private TimerEvents timerEvents;

    private Subscription contractionsSubscription;

    /**
     * Set when onResume runs before the bind has completed. The connection callback then cancels
     * the notification and clears this flag.
     */
    boolean cancelNotificationPending;

    private BroadcastReceiver timerUpdateReceiver = new TimerUpdateReceiver(this);

    private ServiceConnection timerServiceConnection = new TimerServiceConnection(this);

    public static ContractionTimerFragment newInstance() {
        final ContractionTimerFragment fragment = new ContractionTimerFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ContractionTimerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is started here as well as bound later, so it stays alive after onStop
        // unbinds; toggleTimer ends it with stopSelf. Without an activity, the intent filter and
        // the window are left unset.
        if (getActivity() != null) {
            final Intent timerServiceIntent = new Intent(getActivity(), TimerService.class);
            getActivity().startService(timerServiceIntent);
        } else {
            return;
        }

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.garveria.contracker.ACTION_TIMER_UPDATE");
        intentFilter.addAction("com.garveria.contracker.ACTION_STOP_TIMER");
        intentFilter.addAction("com.garveria.contracker.ACTION_START_TIMER");

        // This event runs before setAveragePeriod, so it reports averagePeriodMinutes as it
        // stands, which is 0 on a new instance. setAveragePeriod then sends its own event.
        AnalyticsTracker.trackEventWithValue("ui_action", "button_press", "avg_period_changed", averagePeriodMinutes);

        setAveragePeriod(AppPreferences.getInstance().getAveragePeriod(ContrackerApp.getInstance()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_timer, container, false);

        bindViews(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        if (getActivity() == null)
            return;

        // On recreation, state comes from the saved bundle; otherwise it comes from the launching
        // intent's extras. The intent's timer value is in milliseconds and is divided down, so
        // 95000 becomes elapsedTime 95. The bundle stores elapsedTime unchanged.
        final Intent startIntent = getActivity().getIntent();

        long startTimeMillis = 0;
        long endTimeMillis = 0;
        boolean timerRunning = false;
        boolean hasData = false;
        if (savedInstanceState != null) {
            elapsedTime = savedInstanceState.getInt("elapsed_time", 0);
            startTimeMillis = savedInstanceState.getLong("start_time", 0);
            endTimeMillis = savedInstanceState.getLong("end_time", 0);
            timerRunning = savedInstanceState.getBoolean("is_running",false);
            hasData = true;
        } else if (startIntent != null && startIntent.getExtras() != null) {
            elapsedTime = (int) (startIntent.getExtras().getLong("key_timer_value", 0) / 1000);
            startTimeMillis = startIntent.getExtras().getLong("key_start_time", 0);
            endTimeMillis = startIntent.getExtras().getLong("key_end_time", 0);
            timerRunning = startIntent.getExtras().getBoolean("key_is_running", false);
            hasData = true;
        }

        if (hasData) {

            if (startTime == null) {
                startTime = Calendar.getInstance();
            }
            startTime.setTimeInMillis(startTimeMillis);

            if (endTime == null) {
                endTime = Calendar.getInstance();
            }

            endTime.setTimeInMillis(endTimeMillis);

            // A time of 0 means nothing was stored, so the placeholder set in bindViews stays.
            if (startTime.getTimeInMillis() != 0) {
                startTimeSwitcher.setText(DateFormatter.format(startTime, "HH:mm:ss"));
            }

            if (endTime.getTimeInMillis() != 0) {
                endTimeSwitcher.setText(DateFormatter.format(endTime, "HH:mm:ss"));
            }

            // A running timer is left to the service's update broadcasts; only a stopped one has
            // its dial set here.
            if (!timerRunning) {
                timerView.updateProgress(elapsedTime, false);
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Looks up every view in fragment_timer. Each switcher's factory is installed before its first
     * setText, because a TextSwitcher creates its child TextViews through the factory. The
     * switchers then get zeroed placeholders.
     */
    public void bindViews(View v) {
        // The same fade-in and fade-out Animation objects are shared by all four switchers.
        final Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setInterpolator(new DecelerateInterpolator());
        in.setDuration(400);
        final Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setInterpolator(new AccelerateInterpolator());
        out.setDuration(400);

        // tv is reused. Each resolveAttribute overwrites it, so each setText uses the color
        // resolved just before it.
        final TypedValue tv = new TypedValue();

        timerView = (ProTimerView) v.findViewById(R.id.timer);
        timerView.setEventListener(this);

        startTimeLabel = (TextView) v.findViewById(R.id.tv_start_time);
        endTimeLabel = (TextView) v.findViewById(R.id.tv_end_time);

        startTimeSwitcher = (TextSwitcher) v.findViewById(R.id.contraction_start_time);
        endTimeSwitcher = (TextSwitcher) v.findViewById(R.id.contraction_end_time);

        startButton = (Button) v.findViewById(R.id.btn_start);

        if (startButton != null) {
            startButton.setOnClickListener(new ToggleClickListener(this));
        }

        startTimeSwitcher.setFactory(new StartTimeTextFactory(this));
        endTimeSwitcher.setFactory(new EndTimeTextFactory(this));

        startTimeSwitcher.setInAnimation(in);
        startTimeSwitcher.setOutAnimation(out);


        endTimeSwitcher.setInAnimation(in);
        endTimeSwitcher.setOutAnimation(out);


        if (getActivity() != null) {
            getActivity().getTheme().resolveAttribute(R.attr.mainInactiveTextColor,
                    tv, true);
        }

        // The start placeholder gets the inactive color and the end placeholder the active one.
        // Every character of "00:00:00" is a zero or a colon, so dimLeadingZeros fades the whole
        // string.
        startTimeSwitcher.setText(dimLeadingZeros("00:00:00", tv.data));

        if (getActivity() != null) {
            getActivity().getTheme().resolveAttribute(R.attr.mainActiveTextColor,
                    tv, true);
        }
        endTimeSwitcher.setText(dimLeadingZeros("00:00:00", tv.data));

        avgContractionTimeLabel = (TextView) v.findViewById(R.id.tv_avg_contraction_time);
        avgFrequencyLabel = (TextView) v.findViewById(R.id.tv_avg_frequency);

        avgContractionTimeSwitcher = (TextSwitcher) v.findViewById(R.id.avg_contraction_time);
        avgFrequencySwitcher = (TextSwitcher) v.findViewById(R.id.avg_frequency);

        avgContractionTimeSwitcher.setFactory(new AvgContractionTimeTextFactory(this));
        avgFrequencySwitcher.setFactory(new AvgFrequencyTextFactory(this));

        avgContractionTimeSwitcher.setInAnimation(in);
        avgContractionTimeSwitcher.setOutAnimation(out);


        avgFrequencySwitcher.setInAnimation(in);
        avgFrequencySwitcher.setOutAnimation(out);

        if (getActivity() != null) {
            getActivity().getTheme().resolveAttribute(R.attr.mainInactiveTextColor,
                    tv, true);
        }

        avgContractionTimeSwitcher.setText(dimLeadingZeros("00:00:00", tv.data));
        avgFrequencySwitcher.setText(dimLeadingZeros("00:00:00", tv.data));

        statisticsTitle = (TextView) v.findViewById(R.id.lbl_statistics_title);
        numContractionsLabel = (TextView) v.findViewById(R.id.tv_num_contractions);

        avgNumContractionsSwitcher = (TextSwitcher) v.findViewById(R.id.avg_num_contractions);

        avgNumContractionsSwitcher.setFactory(new NumContractionsTextFactory(this));

        avgNumContractionsSwitcher.setInAnimation(in);
        avgNumContractionsSwitcher.setOutAnimation(out);

        avgNumContractionsSwitcher.setText("0");

        if (getActivity() != null) {
            final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    getActivity(), R.array.array_average_filters,
                    android.R.layout.simple_spinner_item);

            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);

            final Spinner intervalSpinner = (Spinner) v.findViewById(R.id.avg_time_interval);
            intervalSpinner.setAdapter(adapter);
            // The spinner shows the same saved position that onCreate already turned into
            // filterStartTime.
            intervalSpinner.setSelection(AppPreferences.getInstance().getAveragePeriod(ContrackerApp.getInstance()));
            intervalSpinner.setOnItemSelectedListener(new IntervalSelectedListener(this));
        }
    }

    /**
     * Recomputes filterStartTime back from the current time, so the window slides with the clock.
     * A query that is already running keeps the bound it was created with, so the new bound only
     * applies from the next loadContractions.
     */
    public void refreshFilter() {
        setAveragePeriod(AppPreferences.getInstance().getAveragePeriod(ContrackerApp.getInstance()));
    }

    @Override
    public void onTap() {
        toggleTimer();
    }

    /**
     * The service's own running state picks the branch. Before the bind completes, timerService is
     * null, so a tap always starts a timer. Stopping tells the service to stop, updates the UI,
     * then ends the started service with stopSelf.
     */
    final void toggleTimer() {
        if ( timerService != null && timerService.isRunning()) {
            timerService.stopTimer(true);
            stopTimer();
            timerService.stopSelf();
        } else {
            launchTimerService();
        }
    }

    /**
     * The end time comes from the service when one is bound; otherwise the current device time is
     * shown. This runs both from a tap and from the service's stop broadcast.
     */
    final void stopTimer() {

        endTime = Calendar.getInstance();
        if(timerService != null)
        {
            endTime.setTimeInMillis(timerService.getEndTime());
        }

        endTimeSwitcher.setText(DateFormatter.format(endTime, "HH:mm:ss"));

        refreshFilter();

        if (timerEvents != null) {
            timerEvents.onTimerStopped();
        }

        if (startButton != null) {
            final TypedValue tv = new TypedValue();
            // Returning here also skips putting the dial back into its idle state.
            if (getActivity() == null)
                return;

            getActivity().getTheme().resolveAttribute(R.attr.mainInactiveTextColor, tv, true);
            startButton.setTextColor(tv.data);
            startButton.setText(R.string.lbl_btn_start);
        }

        if (timerView != null) {
            timerView.setIsIdle(true);
        }
    }

    /**
     * The start label uses the device clock, not the service's start time. endTime is cleared so a
     * save during timing stores no end.
     */
    final void startTimer() {
        startTime = Calendar.getInstance();
        elapsedTime = 0;

        timerView.updateProgress(elapsedTime, false);

        if (timerEvents != null) {
            timerEvents.onTimerStarted();
        }
        startTimeSwitcher.setText(DateFormatter.format(startTime, "HH:mm:ss"));
        final TypedValue tv = new TypedValue();

        // Without an activity, the end placeholder, the dial state and the button text are left
        // unchanged.
        if (getActivity() == null)
            return;

        getActivity().getTheme().resolveAttribute(R.attr.mainActiveTextColor, tv, true);
        endTimeSwitcher.setText(dimLeadingZeros("00:00:00", tv.data));
        endTime = null;

        if (timerView != null) {
            timerView.setIsIdle(false);
        }

        if (startButton != null) {
            startButton.setTextColor(tv.data);
            startButton.setText(R.string.lbl_btn_stop);
        }
    }

    /**
     * Sends the start action with key_shownotification false, since the screen is visible, and
     * then updates the UI right away through startTimer.
     */
    private void launchTimerService() {
        if (getActivity() == null)
            return;

        final Intent timerServiceIntent = new Intent(getActivity(), TimerService.class);

        timerServiceIntent.setAction("com.garveria.contracker.ACTION_START_TIMER");
        timerServiceIntent.putExtra("key_shownotification", false);
        getActivity().startService(timerServiceIntent);

        startTimer();
    }


    @Override
    public void onPause() {
        super.onPause();
        // While the screen is hidden, a running timer is shown as a notification; onResume cancels
        // it again.
        if ( timerService != null && isTimerRunning()) {
            timerService.showNotification(false);
        }

        if (getActivity() != null) {
            // The receiver and the query stop together, mirroring the register and
            // loadContractions calls in onResume.
            getActivity().unregisterReceiver(timerUpdateReceiver);
        }

        cancelContractionsQuery();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the bind has not completed yet, cancelling is deferred to TimerServiceConnection
        // through cancelNotificationPending.
        if ( timerService != null) {
            timerService.cancelNotification();
        } else {
            cancelNotificationPending = true;
        }

        if (getActivity() != null) {
            getActivity().registerReceiver(timerUpdateReceiver, intentFilter);
        }

        loadContractions();
    }

    public void setTimerEventListener(TimerEvents listener) {
        timerEvents = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement TimerEvents; otherwise attaching fails with a
            // ClassCastException that names the activity.
            setTimerEventListener((TimerEvents) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ITimerEvents");
        }
    }

    /**
     * Maps a spinner position to a window ending now: 0, 1 and 2 go back 30, 60 and 90 minutes,
     * and 3 uses epoch 0 to include every row. For example, at 14:00 position 1 gives 13:00. Any
     * other position leaves filterStartTime at the current time and averagePeriodMinutes
     * unchanged.
     */
    void setAveragePeriod(int filterPosition) {

        filterStartTime = Calendar.getInstance();
        switch (filterPosition) {
            case 0:
                filterStartTime.add(Calendar.MINUTE, -30);
                averagePeriodMinutes = 30;
                break;
            case 1:
                filterStartTime.add(Calendar.MINUTE, -60);
                averagePeriodMinutes = 60;
                break;
            case 2:
                filterStartTime.add(Calendar.MINUTE, -90);
                averagePeriodMinutes = 90;
                break;
            case 3:
                filterStartTime.setTimeInMillis(0);
                averagePeriodMinutes = 0;
                break;
            default:
                break;
        }

        AnalyticsTracker.trackEventWithValue("ui_action", "button_press", "avg_period_changed", averagePeriodMinutes);
    }

    /**
     * Returns text with its leading run of '0' and ':' characters drawn in color at alpha 102 of
     * 255 (40%); the rest keeps the view's own color. For example, "00:05:12" dims "00:0", the
     * first four characters. Text that does not start with '0' comes back without a span.
     */
    public static SpannableStringBuilder dimLeadingZeros(String text, int color) {

        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);

        if (text.startsWith("0")) {
            final ForegroundColorSpan dimmedTextSpan =
                    new ForegroundColorSpan(
                            Color.argb(
                                    102,
                                    Color.red(color),
                                    Color.green(color),
                                    Color.blue(color)));

            int numZeros = 0;
            for (int i = 0; i < text.length() &&
                    (text.charAt(i) == '0' || text.charAt(i) == ':'); i++) {
                numZeros ++;
            }

            // SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either edge of the span dimmed too.
            strBuilder.setSpan(dimmedTextSpan, 0, numZeros,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return strBuilder;
    }

    final void loadContractions() {
        // Cancelling the previous subscription first leaves one query feeding updateStatistics.
        // The new query binds the current filterStartTime as a millisecond string, re-emits when
        // the Contractions table changes, and delivers each list on the main thread.
        cancelContractionsQuery();

        // The frequency column is the gap between a contraction's start and the latest earlier
        // start in the whole table, so the oldest row in the window may carry a gap to a
        // contraction outside it; updateStatistics leaves that row's gap out.
        contractionsSubscription = DatabaseHelper.getBriteDatabase().createQuery(
                "Contractions",
                "SELECT c1.*, c1.start_time - (SELECT MAX(c2.start_time)\n                                FROM Contractions c2\n                               WHERE c2.start_time < c1.start_time ) as frequency\n  FROM Contractions c1\n WHERE c1.start_time > ?\nORDER BY c1.start_time DESC",
                new String[]{String.valueOf(filterStartTime.getTimeInMillis())})
                .mapToList(Contraction.cursorMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ContractionsListener(this),
                        new ErrorReporter(this));
    }

    private void cancelContractionsQuery() {
        if (contractionsSubscription != null && !contractionsSubscription.isUnsubscribed()) {
            contractionsSubscription.unsubscribe();
        }
    }

    /**
     * Shows and stores averages for the given list, newest first: the average frequency is over
     * the size - 1 gaps between the listed contractions. An empty list resets the displays to zero
     * and count 0 and stores nothing.
     */
    void updateStatistics(List<Contraction> contractions) {
        final TypedValue tv = new TypedValue();
        // Without an activity or theme, nothing is drawn or saved.
        if (getActivity() == null || getActivity().getTheme() == null)
            return;

        getActivity().getTheme().resolveAttribute(R.attr.mainInactiveTextColor,
                tv, true);

        // Both averages are reset before the early return, so an empty list leaves them showing
        // zeros.
        avgContractionTimeSwitcher.setText(dimLeadingZeros("00:00:00", tv.data));
        avgFrequencySwitcher.setText(dimLeadingZeros("00:00:00", tv.data));

        avgNumContractionsSwitcher.setText(String.valueOf(contractions.size()));

        if (contractions.size() == 0) {
            return;
        }

        long allDurations = 0;
        long allFrequencies = 0;
        for (Contraction c : contractions) {
            // The oldest row is the last element and is skipped by reference. A null frequency,
            // meaning no earlier start exists, adds nothing. For example, starts at 10:00, 10:05
            // and 10:12 give gaps of 7 and 5 minutes; the 12-minute sum over 2 gaps averages 6
            // minutes.
            if (c.getFrequency() != null && c != contractions.get(contractions.size() - 1)) {
                allFrequencies += c.getFrequency();
            }
            allDurations += c.getEndTime().getTimeInMillis() - c.getStartTime().getTimeInMillis();
        }
        // Milliseconds are summed first, then truncated to whole seconds before dividing. For
        // example, 61500 ms and 58900 ms total 120400 ms, which becomes 120 s and then 60 s each.
        int avgDuration = (int) (allDurations / 1000) / contractions.size();

        // Seconds are shown as HH:MM:SS, so 3725 becomes 01:02:05, and only its first '0' is
        // dimmed.
        avgContractionTimeSwitcher.setText(dimLeadingZeros(String.format("%02d:%02d:%02d", avgDuration / 3600,
                (avgDuration % 3600) / 60, avgDuration % 60), tv.data));
        AppPreferences.getInstance().setAverageDuration(getActivity(), avgDuration);

        int avgFrequency = 0;

        // A single contraction has no gap, so the average frequency stays 0.
        if (contractions.size() > 1) {
            avgFrequency = (int) (allFrequencies / 1000) / (contractions.size() - 1);
        }

        avgFrequencySwitcher.setText(dimLeadingZeros(String.format("%02d:%02d:%02d", avgFrequency / 3600,
                (avgFrequency % 3600) / 60, avgFrequency % 60), tv.data));
        AppPreferences.getInstance().setAverageFrequency(getActivity(), avgFrequency);
        AppPreferences.getInstance().setContractionsNumber(getActivity(), contractions.size());

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // is_running is stored only while the service is bound; otherwise onActivityCreated reads
        // it back as false.
        if (timerService != null) {
            outState.putBoolean("is_running", timerService.isRunning());
        }
        outState.putInt("elapsed_time", elapsedTime);
        if (startTime != null) {
            outState.putLong("start_time", startTime.getTimeInMillis());
        }
        if (endTime != null) {
            outState.putLong("end_time", endTime.getTimeInMillis());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Implemented by the host activity and called from startTimer and stopTimer, whether the
     * change came from a tap or from a service broadcast.
     */
    public interface TimerEvents {
        void onTimerStarted();

        void onTimerStopped();
    }


    /**
     * Asks the bound service when there is one, and otherwise falls back to the running flag kept
     * in AppPreferences.
     */
    public boolean isTimerRunning() {
        if (timerService != null) {
            return timerService.isRunning();
        }

        return AppPreferences.getInstance().isContractionRunning(ContrackerApp.getInstance().getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            final Intent timerServiceIntent = new Intent(getActivity(), TimerService.class);
            // Set before bindService so that onStop unbinds even if no connection has arrived.
            // BIND_AUTO_CREATE creates the service if it does not exist.
            serviceBound = true;
            getActivity().bindService(timerServiceIntent, timerServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbind errors are printed and swallowed, and serviceBound is cleared in every case, so a
        // repeated onStop does not unbind twice.
        if (serviceBound && getActivity() != null) {
            try {
                getActivity().unbindService(timerServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                serviceBound = false;
            }
        }
    }

}
