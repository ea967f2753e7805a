/*
 * Background stopwatch thread. begin records the start time and starts the loop, which about every
 * 30 ms recomputes the elapsed milliseconds while counting and posts the whole seconds to the
 * handler as elapsed_time. halt ends the loop, records the stop time and freezes elapsedMs. Each
 * instance can run only once, since a Thread cannot be started twice.
 */
package com.garveria.contracker.timer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class TimerThread extends Thread {

	private volatile Handler handler;

	private long elapsedMs = 0;
	private long startMs = 0;
	private long stopMs = 0;
	private long nowMs = 0;

	private volatile boolean running = false;
	// 4 while counting, 3 otherwise
	private int state = 3;


	@Override
	public void run() {
		while (this.running) {

			nowMs = System.currentTimeMillis();

			if (state == 4)
				elapsedMs = nowMs - startMs;

			// Read once, so halt() clearing the field between the check and the send is harmless.
			final Handler handler = this.handler;
			if (handler != null) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Whole seconds, truncated: 1999 ms is sent as 1.
				bundle.putLong("elapsed_time", elapsedMs / 1000);

				message.setData(bundle);

				if (handler != null)
					handler.sendMessage(message);
			}

			try {
				// The 30 ms sleep sets how often messages go out, so a change of second reaches
				// the handler within about 30 ms.
				Thread.sleep(30);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void begin() {

		this.elapsedMs = 0;
		this.setState(4);
		setRunning(true);
		// startMs is set before super.start, so the new thread sees it when it first computes
		// elapsedMs.
		startMs = System.currentTimeMillis();
		super.start();
	}

	public void halt() {

		setRunning(false);
		stopMs = System.currentTimeMillis();
		// Clearing the handler stops further updates; a pass that already read it sends one more.
		this.handler = null;

		if (state == 4)
			this.setState(3);

	}

	public void setRunning(boolean running) {

		this.running = running;
	}

	public boolean isRunning() {

		return running;
	}

	public void setState(int state) {

		this.state = state;
	}

	public void setHandler(Handler timerHandler) {
		this.handler = timerHandler;
	}

	public long getElapsedMs() {
		return this.elapsedMs;
	}

	public long getStartMs() {
		return this.startMs;
	}

	public long getStopMs() {
		return this.stopMs;
	}

}
