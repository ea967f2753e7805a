/*
 * Plays the tick sample once at the service's volume on both channels, with the highest priority,
 * no loop and normal rate.
 */
package com.garveria.contracker.timer;

class TickSoundRunnable implements  Runnable{

	final TimerHandler handler;

	TickSoundRunnable(TimerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		this.handler.service.soundPool.play(TimerService.tickSoundId, this.handler.service.volume, this.handler.service.volume, Integer.MAX_VALUE, 0, 1);
	}
}
