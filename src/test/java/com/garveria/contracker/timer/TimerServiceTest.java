package com.garveria.contracker.timer;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.preference.PreferenceManager;

import com.garveria.contracker.R;
import com.garveria.contracker.TestSupport;
import com.garveria.contracker.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * TimerService started as Android starts it and the timer rules: TimerHandler, onStartCommand,
 * stopTimer and SettingsReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {

    private static final String START = "com.garveria.contracker.ACTION_START_TIMER";
    private static final String STOP = "com.garveria.contracker.ACTION_STOP_TIMER";

    private final Application app = RuntimeEnvironment.getApplication();
    private TimerService service;
    private ShadowSoundPool pool;

    @Before
    public void setUp() {
        TestSupport.emptyTable();
    }

    /**
     * With sounds and vibration on, start and stop sound and vibrate and each second ticks;
     * property 100 makes the running service re-read the sound setting.
     */
    @Test
    public void soundsVibrationAndSoundSetting() throws Exception {
        playSounds(true);
        app.getSharedPreferences("timer_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("key_vibration_on", true).commit();
        create();
        final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        service.onStartCommand(new Intent(START), 0, 1);
        assertTrue(pool.wasResourcePlayed(R.raw.start_stop));
        assertArrayEquals(new long[] {0, 300}, shadowOf(vibrator).getPattern());
        for (int i = 0; i < 500 && ticks() == 0; i++) {
            Thread.sleep(10);
            idleMainLooper();
        }
        assertTrue(ticks() > 0);

        playSounds(false);
        app.sendBroadcast(new Intent("key_settings_change").putExtra("key_property_changed", 100));
        idleMainLooper();
        pool.clearPlayed();
        service.onStartCommand(new Intent(STOP), 0, 2);
        assertFalse(pool.wasResourcePlayed(R.raw.start_stop));
        assertArrayEquals(new long[] {0, 200, 200, 100}, shadowOf(vibrator).getPattern());
    }

    /** TimerHandler: a broadcast only when the whole second rises by exactly one. */
    @Test
    public void handlerBroadcastsOnlyOnNextSecond() {
        create();
        final TimerHandler handler = new TimerHandler(service);
        final List<Integer> sent = new ArrayList<>();
        for (long seconds : new long[] {1, 1, 3, 4}) {
            final Message message = new Message();
            final Bundle data = new Bundle();
            data.putLong("elapsed_time", seconds);
            message.setData(data);
            handler.handleMessage(message);
            sent.add(shadowOf(app).getBroadcastIntents().size());
        }
        assertEquals(Arrays.asList(1, 1, 1, 2), sent);
        assertEquals(4, service.updateIntent.getIntExtra("key_timer_value", -1));
    }

    /** onStartCommand: a null intent (a sticky restart) starts nothing. */
    @Test
    public void nullIntentStartsNothing() {
        create();
        assertEquals(Service.START_STICKY_COMPATIBILITY, service.onStartCommand(null, 0, 1));
        assertFalse(service.isRunning());
    }

    /** onStartCommand: key_broadast_action echoes the action; every stop also broadcasts the stop. */
    @Test
    public void echoBroadcasts() {
        create();
        service.onStartCommand(new Intent(START).putExtra("key_broadast_action", true), 0, 1);
        assertEquals(Arrays.asList(START), actions());
        shadowOf(app).clearBroadcastIntents();
        service.onStartCommand(new Intent(STOP), 0, 2);
        assertEquals(Arrays.asList(STOP), actions());
    }

    /** onStartCommand: key_sound_option is applied after the request, so only the stop plays. */
    @Test
    public void soundOptionAppliedAfterRequest() {
        create();
        service.onStartCommand(new Intent(START).putExtra("key_sound_option", true), 0, 1);
        assertFalse(pool.wasResourcePlayed(R.raw.start_stop));
        service.onStartCommand(new Intent(STOP), 0, 2);
        assertTrue(pool.wasResourcePlayed(R.raw.start_stop));
    }

    /** stopTimer: with no timer running it returns -1 and saves nothing. */
    @Test
    public void stopWhenNotRunning() {
        create();
        assertEquals(-1, service.stopTimer(true));
        assertEquals(0, DatabaseHelper.getBriteDatabase().query("SELECT * FROM Contractions").getCount());
    }

    /** SettingsReceiver: only property 100 re-reads the sound setting; other codes or none are ignored. */
    @Test
    public void settingsReceiverPropertyCode() {
        create();
        playSounds(true);
        app.sendBroadcast(new Intent("key_settings_change").putExtra("key_property_changed", 101));
        app.sendBroadcast(new Intent("key_settings_change"));
        idleMainLooper();
        assertFalse(service.soundEnabled);
        app.sendBroadcast(new Intent("key_settings_change").putExtra("key_property_changed", 100));
        idleMainLooper();
        assertTrue(service.soundEnabled);
    }

    /** Creates the service as Android does, then reports both sounds loaded. */
    private void create() {
        service = Robolectric.setupService(TimerService.class);
        pool = shadowOf(service.soundPool);
        pool.notifyResourceLoaded(R.raw.tick_3, true);
        pool.notifyResourceLoaded(R.raw.start_stop, true);
    }

    private void playSounds(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_play_sounds", on).commit();
    }

    /** Audible ticks; the silent loop started with the timer has priority 1. */
    private int ticks() {
        int ticks = 0;
        for (ShadowSoundPool.Playback playback : pool.getResourcePlaybacks(R.raw.tick_3)) {
            ticks += playback.priority == Integer.MAX_VALUE ? 1 : 0;
        }
        return ticks;
    }

    private List<String> actions() {
        final List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
