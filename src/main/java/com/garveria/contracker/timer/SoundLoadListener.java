/*
 * Counts completed SoundPool loads for the service. Once both samples have reported, it looks up
 * their ids by key and stores them in TimerService's static tick and start/stop ids.
 */
package com.garveria.contracker.timer;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

	final TimerService service;

	SoundLoadListener(TimerService service) {
		this.service = service;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		service.loadedCount++;

		if (service.loadedCount == 2) {
			TimerService.tickSoundId = service.soundIds.get(TimerService.tickKey);
			TimerService.startStopSoundId = service.soundIds.get(TimerService.startStopKey);
		}
	}

}
