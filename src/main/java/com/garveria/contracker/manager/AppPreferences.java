/*
 * Singleton that reads and writes app settings in two SharedPreferences stores. The private
 * "timer_prefs" file holds values the app sets through this class. The default preferences file
 * holds the keep-awake and play-sounds switches, keyed by string resources. Each setter calls
 * apply(), so the value is visible to readers at once and written to disk in the background. Every
 * getter supplies its own default when a key has never been stored.
 */
package com.garveria.contracker.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.support.v7.preference.PreferenceManager;

import com.garveria.contracker.R;

/**
 * Manages preference values for the app.
 */

public class AppPreferences {

    /**
     * Created on first getInstance; the object holds only constant key names, so any Context may
     * be passed to each call.
     */
    private static AppPreferences instance = null;

    /**
     * File name used by every getter and setter below except isKeepAwake and isPlaySounds.
     */
    private final String prefsName = "timer_prefs";
    private final String keyAveragePeriod = "key_average_period";
    private final String keySortOption = "key_sort_option";
    private final String keyContractionRunning = "key_contraction_running";
    private final String keyVibrationOn = "key_vibration_on";

    private final String keyOrientation = "key_orientation";

    /**
     * These keys store averages and a count that callers compute and pass in; this class only
     * persists them.
     */
    private final String keyAverageDuration = "key_average_duration";
    private final String keyAverageFrequency = "key_average_frequency";
    private final String keyContractionsNumber = "key_contractions_number";

    private final String keyIabAvailable = "key_iab_available";
    private final String keyIabPro = "key_iab_pro";

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void setAveragePeriod(Context ctx, int averagePeriod) {
        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(keyAveragePeriod, averagePeriod);
        prefsEditor.apply();
    }

    public int getAveragePeriod(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        // Returns 1 when no period has been saved.
        return prefs.getInt(keyAveragePeriod, 1);
    }

    public boolean isKeepAwake(Context ctx) {
        // Reads the default preferences file rather than timer_prefs, under the key from
        // pref_key_keep_awake, and returns false when it is unset.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(ctx.getString(R.string.pref_key_keep_awake), false);
    }

    public void setOrientation(Context ctx, int ori) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(keyOrientation, ori);
        prefsEditor.apply();
    }

    public int getOrientation(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        // Until a value is saved, the default SCREEN_ORIENTATION_SENSOR lets the screen follow the
        // device sensor.
        return prefs.getInt(keyOrientation, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public boolean isPlaySounds(Context ctx) {
        // Like isKeepAwake, reads the default preferences file, here under pref_key_play_sounds,
        // and returns false when unset.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(ctx.getString(R.string.pref_key_play_sounds), false);
    }

    public void setContractionRunning(Context ctx, boolean isRunning) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(keyContractionRunning, isRunning);
        prefsEditor.apply();
    }

    /**
     * Stored in a file, so the flag survives a process restart and stays true until it is set back
     * to false.
     */
    public boolean isContractionRunning(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        return prefs.getBoolean(keyContractionRunning, false);
    }

    /**
     * The int key is stored as its decimal string, so key 5 becomes "5" in timer_prefs; such keys
     * cannot clash with the named "key_" entries.
     */
    public void setIntForKey(Context ctx, int key, int value) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(String.valueOf(key), value);
        prefsEditor.apply();
    }

    public int getIntForKey(Context ctx, int key) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        // Returns 2 for any numeric key never set or already removed.
        return prefs.getInt(String.valueOf(key), 2);
    }

    public void removeKey(Context ctx, int key) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // After removal, getIntForKey returns its default 2 again for this key.
        prefsEditor.remove(String.valueOf(key));
        prefsEditor.apply();
    }

    public boolean isVibrationOn(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        // Returns false when no value is stored; this class has no setter for this key.
        return prefs.getBoolean(keyVibrationOn, false);
    }

    public void setAverageDuration(Context ctx, int average) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(keyAverageDuration, average);
        prefsEditor.apply();
    }

    public int getAverageDuration(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        // Returns 0 when no duration has been saved.
        return prefs.getInt(keyAverageDuration, 0);
    }

    public void setAverageFrequency(Context ctx, int average) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(keyAverageFrequency, average);
        prefsEditor.apply();
    }

    public int getAverageFrequency(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        // Returns 0 when no frequency has been saved.
        return prefs.getInt(keyAverageFrequency, 0);
    }

    public void setContractionsNumber(Context ctx, int number) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(keyContractionsNumber, number);
        prefsEditor.apply();
    }

    public int getContractionsNumber(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        // Returns 0 when no count has been saved.
        return prefs.getInt(keyContractionsNumber, 0);
    }

    public void setIabAvailable(Context ctx, boolean isAvailable) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(keyIabAvailable, isAvailable);
        prefsEditor.apply();
    }

    public boolean isIabAvailable(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        // Returns false until setIabAvailable stores true.
        return prefs.getBoolean(keyIabAvailable, false);
    }

    public void setIabPro(Context ctx, boolean isOwned) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(keyIabPro, isOwned);
        prefsEditor.apply();
    }

    public boolean isIabPro(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, ctx.MODE_PRIVATE);
        // Returns false until setIabPro stores true.
        return prefs.getBoolean(keyIabPro, false);
    }
}
