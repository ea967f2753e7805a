/*
 * Receives the TimerThread's frequent elapsed-seconds messages on the thread that created it and
 * acts once per new second. For each new second it broadcasts the value, plays a tick when sound
 * is on and refreshes the notification if one is shown.
 */
package com.garveria.contracker.timer;

import android.os.Handler;
import android.os.Message;

class TimerHandler extends Handler{

	final TimerService service;

	TimerHandler(TimerService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {

		long elapsedTime = msg.getData().getLong("elapsed_time");


		// Only a step to the next second acts, and repeated values are ignored. After a restart
		// from, say, 40 s, the first 0 just records the reset and the following 1 fires.
		if ((int)elapsedTime == service.elapsedSeconds + 1)
		{
			service.updateIntent.putExtra("key_timer_value", (int) elapsedTime);
			service.sendBroadcast(service.updateIntent);

			if (service.soundEnabled) {
				Thread soundThread = new Thread(new TickSoundRunnable(this));
				soundThread.run();
			}

			if (service.notificationShown)
				service.showNotification(false);
		}
		service.elapsedSeconds = (int) elapsedTime;
	}
}
