/*
 * Keeps three libGDX timers behind one shared instance: a one-shot task after delaySeconds, a task
 * repeated every five seconds with no end, and a poll every five seconds with delaySeconds extra
 * runs. setDelay must be called before scheduling for the delay to apply. Each stop method halts
 * its own timer and drops that timer's tasks.
 */
package app.network;

import com.badlogic.gdx.utils.Timer;

class GameTimers {
	private static final GameTimers instance = new GameTimers();

	private int delaySeconds;
	private Timer pollTimer;
	private Timer delayedTimer;
	private Timer repeatTimer;
	
	public interface Callback {
		void run();
	}

	private GameTimers() {
		delayedTimer = new Timer();
		repeatTimer = new Timer();
	}

	static GameTimers getInstance() {
		return instance;
	}
	
	/**
	 * Makes a fresh Timer on every call, so stopDelayed reaches only the most recent one.
	 */
	public void scheduleDelayed(final Callback callback) {
		delayedTimer = new Timer();
		delayedTimer.scheduleTask(new Timer.Task() {
			public void run() {
				if (callback != null)
					callback.run();
			}
		}, delaySeconds);
	}

	/**
	 * Reuses one Timer, so each call adds another task to it; start is needed because
	 * stopRepeating leaves the timer stopped.
	 */
	public void scheduleRepeating(final Callback callback) {
		if (repeatTimer == null)
			repeatTimer = new Timer();
		repeatTimer.start();
		repeatTimer.scheduleTask(new Timer.Task() {
			public void run() {
				callback.run();
			}
		}, 1f, 5f, -1);
	}

	/**
	 * Runs at once and then repeats delaySeconds more times: with setDelay(3) the callback runs at
	 * 0, 5, 10 and 15 seconds.
	 */
	public void schedulePolling(final Callback callback) {
		pollTimer = new Timer();
		pollTimer.scheduleTask(new Timer.Task() {
			public void run() {
				callback.run();
			}
		}, 0f, 5f, delaySeconds);
	}
	
	public void setDelay(int delay) {
		delaySeconds = delay;
	}

	public void stopDelayed() {
		if (delayedTimer != null) {
			delayedTimer.stop();
			delayedTimer.clear();
		}
	}

	public void stopPolling() {
		if (pollTimer != null) {
			pollTimer.stop();
			pollTimer.clear();
		}
	}

	public void stopRepeating() {
		if (repeatTimer != null) {
			repeatTimer.stop();
			repeatTimer.clear();
		}
	}
}
