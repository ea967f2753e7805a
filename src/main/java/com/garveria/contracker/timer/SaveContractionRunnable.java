/*
 * Saves the just-finished contraction through ContractionManager, taking its start and end millis
 * from the service, with intensity 0 and no notes.
 */
package com.garveria.contracker.timer;

import com.garveria.contracker.manager.ContractionManager;
import com.garveria.contracker.model.Contraction;

class SaveContractionRunnable implements Runnable {

	final TimerService service;

	SaveContractionRunnable(TimerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Contraction contraction = new Contraction(this.service.getStartTime(),
				this.service.getEndTime(), 0, null);
		ContractionManager.save(contraction);
	}
}
