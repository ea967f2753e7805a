/*
 * Runs the contraction stopwatch as a started and bound Android service. Start and stop intents,
 * from the UI or from the service's own notification, go through onStartCommand to startTimer and
 * stopTimer, which drive a TimerThread. The thread's messages reach TimerHandler, which broadcasts
 * each new second, plays a tick and refreshes the notification. A SoundPool plays start/stop and
 * tick samples once SoundLoadListener has resolved their ids, SettingsReceiver keeps soundEnabled
 * in step with settings, and stopping saves the contraction through SaveContractionRunnable.
 */
package com.garveria.contracker.timer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;

import com.garveria.contracker.R;
import com.garveria.contracker.manager.AnalyticsTracker;
import com.garveria.contracker.manager.AppPreferences;
import com.garveria.contracker.ui.MainActivity;

public class TimerService extends Service {

	/**
	 * Reused for every per-second broadcast; TimerHandler only replaces its timer value extra.
	 */
	Intent updateIntent;
	private TimerThread timerThread;
	private Intent stopIntent;
	/**
	 * True while a notification is posted; TimerHandler refreshes the notification each second
	 * only in that case.
	 */
	boolean notificationShown;
	boolean soundEnabled;

	/**
	 * Sample ids stay 0, the int default, until SoundLoadListener sees both loads finish.
	 */
	static int tickSoundId;
	/**
	 * Keys into soundIds for the two samples, not sample ids themselves.
	 */
	static int tickKey = 10;

	static int startStopSoundId;
	static int startStopKey = 101;

	/**
	 * Counts finished sample loads; SoundLoadListener acts when the count reaches 2.
	 */
	int loadedCount;
	/**
	 * Set once in onCreate as a 0..1 fraction of the music stream's volume.
	 */
	float volume;

	/**
	 * Stream of the silent looping tick started by startTimer, kept so stopTimer can stop it.
	 */
	private static int loopStreamId;
	SparseIntArray soundIds;

	private Handler handler;
	/**
	 * Last whole-second value TimerHandler received.
	 */
	int elapsedSeconds;

	private IntentFilter filter;

	/**
	 * Vibrator patterns alternate wait and vibrate times in ms. The start pattern vibrates 300 ms
	 * at once; the stop pattern gives 200 ms, a 200 ms pause, then 100 ms.
	 */
	private long[] startPattern = new long[] { 0, 300 };
	private long[] stopPattern = new long[] { 0, 200, 200, 100 };

	SoundPool soundPool;

	/**
	 * Lets clients in the same process that bind to the service call its methods directly.
	 */
	public class LocalBinder extends Binder {
		public TimerService getService() {
			return TimerService.this;
		}
	}


	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {

		return this.binder;
	}

	@Override
	public void onCreate() {
		// The sound preference is read once here, then kept current by SettingsReceiver and by the
		// key_sound_option extra.
		soundEnabled = AppPreferences.getInstance().isPlaySounds(this);
		this.updateIntent = new Intent();
		this.updateIntent.setAction("com.garveria.contracker.ACTION_TIMER_UPDATE");
		this.stopIntent = new Intent();
		this.stopIntent.setAction("com.garveria.contracker.ACTION_STOP_TIMER");

		this.filter = new IntentFilter();
		this.filter.addAction("key_settings_change");

		// settingsReceiver is set by a field initializer, so it already exists here even though it
		// is declared further down; onDestroy unregisters it.
		registerReceiver(this.settingsReceiver, this.filter);

		// Created on the service's thread, so TimerHandler handles the timer thread's messages
		// there.
		handler = new TimerHandler(this);

		// SoundPool.Builder exists from Lollipop on; older devices use the constructor with the
		// same 10 streams on the music stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.build();

			soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(audioAttributes).build();

		}
		else {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		}
		soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Example: stream volume 7 of a maximum 15 gives 7/15, about 0.47, used for both channels.
		this.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Loads are asynchronous; SoundLoadListener later resolves the ids stored here into the
		// static fields.
		this.soundIds = new SparseIntArray();
		this.soundIds.put(tickKey, this.soundPool.load(this, R.raw.tick_3, 1));
		this.soundIds.put(startStopKey, this.soundPool.load(this, R.raw.start_stop, 1));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky service restarted by the system gets a null intent, and in that case it stays
		// alive without touching the timer.
		if (intent == null) return START_STICKY_COMPATIBILITY;

		// When set, the start or stop action is echoed as a broadcast, so other receivers learn of
		// a change begun from the notification.
		boolean broadcastAction = intent.getBooleanExtra("key_broadast_action", false);

		if (intent.getAction() != null && intent.getAction().equals("com.garveria.contracker.ACTION_START_TIMER"))
		{
			this.notificationShown = intent.getBooleanExtra("key_shownotification", false);
			startTimer();

			if (this.notificationShown)
				this.showNotification(false);

			if (broadcastAction) {
				Intent reactionIntent = new Intent();
				reactionIntent.setAction("com.garveria.contracker.ACTION_START_TIMER");
				this.sendBroadcast(reactionIntent);
			}

		}
		else if (intent.getAction() != null && intent.getAction().equals("com.garveria.contracker.ACTION_STOP_TIMER")) {
			// Stopping hides the notification unless the intent says otherwise; the notification's
			// own stop button passes false.
			this.stopTimer(intent.getBooleanExtra("key_hidenotifonstop", true));
			if (broadcastAction) {
				Intent reactionIntent = new Intent();
				reactionIntent.setAction("com.garveria.contracker.ACTION_STOP_TIMER");
				this.sendBroadcast(reactionIntent);
			}

			// Sent after every stop command, whether or not the timer was running.
			this.sendBroadcast(stopIntent);
		}


		// Applies to any command that carries this extra, including one with no recognised action.
		if (intent.getExtras() != null && intent.getExtras().containsKey("key_sound_option"))
			this.soundEnabled = intent.getExtras().getBoolean("key_sound_option");


		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * A new TimerThread is made for each start because a Thread can be started only once. The
	 * handler is set before begin so that the first ticks are delivered.
	 */
	public void startTimer()
	{
		timerThread = new TimerThread();
		timerThread.setHandler(handler);
		timerThread.begin();
		if (this.soundEnabled)
			this.soundPool.play(startStopSoundId, volume, volume, 1, 0, 1);

		// Plays the tick sample at zero volume in an endless loop (-1); stopTimer stops it by
		// loopStreamId.
		loopStreamId = this.soundPool.play(tickSoundId, 0, 0, 1, -1, 1);

		AnalyticsTracker.trackEvent("ui_action", "button_press", "start_contraction");

		AppPreferences.getInstance().setContractionRunning(this,true);

		if (AppPreferences.getInstance().isVibrationOn(this))
			vibrate(startPattern);
	}

	/**
	 * Returns the contraction's length in ms, or -1 when no timer was running. The sound, loop
	 * stop, analytics event and running preference update happen in either case.
	 */
	public long stopTimer(boolean hideNotification)
	{
		long elapsedMs = -1;

		if (this.soundEnabled)
			this.soundPool.play(startStopSoundId, volume, volume, 1, 0, 1);

		this.soundPool.stop(loopStreamId);


		if (this.timerThread != null)
			AnalyticsTracker.trackEventWithValue("ui_action", "button_press", "stop_contraction",this.timerThread.getElapsedMs()/1000);

		AppPreferences.getInstance().setContractionRunning(this,false);

		if (this.isRunning()) {
			// Halting first sets the stop time and clears the running flag. As a result, the
			// notification built next offers Start, and the saved contraction gets a real end
			// time.
			timerThread.halt();



			if (hideNotification)
				this.cancelNotification();
			else
				this.showNotification(true);


			// the duration of the contraction will be saved on any case.
			Thread saveThread = new Thread(new SaveContractionRunnable(this));
			saveThread.run();

			if (AppPreferences.getInstance().isVibrationOn(this))
				vibrate(stopPattern);
			// Read after halt, so this is the last value the thread computed before stopping.
			elapsedMs = timerThread.getElapsedMs();
		}

		return elapsedMs;
	}

	/**
	 * Returns -1 when no timer has been started since the service was created.
	 */
	public long getStartTime()
	{
		if (this.timerThread != null)
			return this.timerThread.getStartMs();
		else
			return -1;
	}

	/**
	 * Returns 0 while the current timer is still running, since only halt sets the stop time.
	 */
	public long getEndTime()
	{
		if (this.timerThread != null)
			return this.timerThread.getStopMs();
		else
			return -1;
	}

	public boolean isRunning() {
		if (this.timerThread != null)
			return this.timerThread.isRunning();
		else
			return false;
	}

	/**
	 * Returns 0 before any start; after a stop it keeps returning the final duration.
	 */
	public long getElapsedTime() {

		if (this.timerThread != null)
			return this.timerThread.getElapsedMs();
		else
			return 0;


	}

	/**
	 * silent true makes the notification dismissible instead of ongoing. The title is the elapsed
	 * time: for example, 125000 ms gives 125 s and the title 02:05.
	 */
	private Notification buildNotification(boolean silent) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		// Elapsed Time: parse millis to mm:ss.
		int totalSeconds = (int) this.getElapsedTime() / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;

		builder.setContentTitle(String.format("%02d:%02d", minutes, seconds));

		builder.setContentText(getString(R.string.app_name));
		builder.setOngoing(!silent);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setSmallIcon(R.drawable.ic_notification_small);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notif_large));

		Intent timerIntent;

		// The single action toggles, offering Stop while running and Start otherwise, and each
		// routes back to onStartCommand with the echo flag set. Stopping from here keeps the
		// notification, now dismissible.
		if (this.isRunning()) {
			timerIntent = new Intent(this, TimerService.class);
			timerIntent.setAction("com.garveria.contracker.ACTION_STOP_TIMER");
			timerIntent.putExtra("key_broadast_action", true);
			timerIntent.putExtra("key_hidenotifonstop", false);
			timerIntent.putExtra("key_shownotification", true);
			PendingIntent actionIntent = PendingIntent.getService(this, 0, timerIntent, 0);
			builder.addAction(R.drawable.ic_notif_stop, getString(R.string.lbl_btn_stop), actionIntent);
		}
		else {
			timerIntent = new Intent(this, TimerService.class);
			timerIntent.setAction("com.garveria.contracker.ACTION_START_TIMER");
			timerIntent.putExtra("key_broadast_action", true);
			timerIntent.putExtra("key_shownotification", true);
			PendingIntent actionIntent = PendingIntent.getService(this, 0, timerIntent, 0);
			builder.addAction(R.drawable.ic_notif_play, getString(R.string.lbl_btn_start), actionIntent);
		}

		Intent openIntent = new Intent(this, MainActivity.class);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		openIntent.putExtra("key_start_time", this.getStartTime());
		openIntent.putExtra("key_end_time", this.getEndTime());
		openIntent.putExtra("key_timer_value", this.getElapsedTime());
		openIntent.putExtra("key_is_running", this.isRunning());
		// The request code comes from the extras' hashCode, and FLAG_UPDATE_CURRENT replaces the
		// extras of a matching pending intent, so the activity opens with the current times.
		PendingIntent contentIntent = PendingIntent.getActivity(this, openIntent.getExtras().hashCode(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		return builder.build();
	}

	public void showNotification(boolean silent) {

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// cancelNotification uses the same id 100, so each call replaces the single posted
		// notification.
		manager.notify(100, this.buildNotification(silent));

		this.notificationShown = true;
	}

	public void cancelNotification() {

		this.notificationShown = false;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(100);
	}

	@Override
	public void onDestroy() {
		// Halts a running thread so its loop ends and it stops posting to the handler.
		unregisterReceiver(this.settingsReceiver);
		if (this.isRunning())
			timerThread.halt();
		soundPool.release();
	}

	private BroadcastReceiver settingsReceiver = new SettingsReceiver(this);

	private void vibrate(long[] durations) {
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		v.vibrate(durations, -1);
	}
}
