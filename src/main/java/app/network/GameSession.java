/*
 * Watches an online match for stalled exchanges and resends until it gives up. setState arms a
 * watch: states 1, 2 and 5 are checked by the tween callback about once a second after start, and
 * state 3 by turnTimer on its own one-second Timer. Every ten idle ticks count as one timeout,
 * which shows a lost-attempt message and resends the pending roll, move, resign status or
 * settings. At thirteen timeouts the counters reset and a failure dialog appears. onStateChanged
 * disarms the watch for a state and drops its queued item, and notifyState sends the matching
 * monitor message.
 */
package app.network;

import app.game.MainGame;
import app.ludo.ActionListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

/**
 * Process-wide singleton. setGame must run before any timer or tick fires, since game is used
 * without null checks.
 */
public class GameSession {
	private static final GameSession instance = new GameSession();

	private MainGame game;
	
	/**
	 * Used only for state 3; created by startTurnTimer and discarded by stopTurnTimer when
	 * onStateChanged receives state 3.
	 */
	private Timer turnTimer;
	/**
	 * Ticks since the watch was armed or since the last resend; it returns to 0 every ten ticks.
	 */
	private int idleTicks;
	/**
	 * Resends made for the current watch; at 13 the watch ends.
	 */
	private int timeoutCount;
	/**
	 * The armed watch: 1, 2, 3 and 5 each have a handler, and 0 or any other value makes every
	 * tick do nothing.
	 */
	private int state;
	/**
	 * Set by a lost attempt so that the next onStateChanged shows the reconnected message exactly
	 * once.
	 */
	private boolean reconnecting;
	/**
	 * Set by the ready-check timer or by setOpponentReady; cleared by reset.
	 */
	private boolean opponentReady;
	
	private GameSession() {
	}
	
	/**
	 * Acts only when the board reports the game over; it then marks the opponent ready and posts a
	 * board message three seconds later, using a one-shot Timer.
	 */
	private void scheduleReadyCheck() {
		if (game.boardScreen.isGameOver()) {
			Timer readyTimer = new Timer();
			readyTimer.scheduleTask(new Timer.Task() {
				@Override
				public void run() {
					opponentReady = true;
					game.notifyBoardMessage(game.formatText("opponentReady"), 1, true);
				}
			}, 3f);
		}
	}
	
	/**
	 * Fires on each START of a zero-length tween that repeats with a one-second delay, so it ticks
	 * about once a second while the tween manager is being updated. The three cases differ only in
	 * what they resend.
	 */
	private TweenCallback listener = new TweenCallback() {
		@Override
		public void onEvent(int target, BaseTween<?> source) {
			if (target == TweenCallback.START) {
				switch (state) {
					case 1: {
						idleTicks += 1;
						if (idleTicks >= 10) {
							timeoutCount += 1;
							showAttemptLost();
							MatchQueue.getInstance().resendCurrentRoll();
							idleTicks = 0;
						}
						// This check runs after the resend, so the thirteenth timeout both resends
						// and opens the failure dialog, which happens after 130 ticks, about 130
						// seconds.
						if (timeoutCount >= 13) {
							resetCounters();
							showAttemptFailed();
						}
						break;
					}
					case 2: {
						idleTicks += 1;
						if (idleTicks >= 10) {
							timeoutCount += 1;
							showAttemptLost();
							MatchQueue.getInstance().resendCurrentMove();
							idleTicks = 0;
						}
						if (timeoutCount >= 13) {
							resetCounters();
							showAttemptFailed();
						}
						break;
					}
					case 5: {
						idleTicks += 1;
						if (idleTicks >= 10) {
							timeoutCount += 1;
							showAttemptLost();
							GameMessageSender.getInstance().sendStatusMessage("resign");
							idleTicks = 0;
						}
						if (timeoutCount >= 13) {
							resetCounters();
							showAttemptFailed();
						}
						break;
					}
				}
			}
		}
	};
	
	public static GameSession getInstance() {
		return instance;
	}
	
	/**
	 * Setting state to 0 disarms every watch, including state 3, whose timer keeps running but
	 * then does nothing.
	 */
	private void resetCounters() {
		state = 0;
		timeoutCount = 0;
		idleTicks = 0;
	}

	/**
	 * Skipped when there is no board screen; declining the dialog shows overlay 1, and accepting
	 * does nothing.
	 */
	private void showAttemptFailed() {
		if (game.boardScreen != null) {
			game.boardScreen.showDialog(game.formatText("attemptFailed"), true, false, new ActionListener() {
				@Override
				public void onDecline() {
					game.setOverlayVisible(true, 1);
				}
				@Override
				public void onAccept() {
				}
			});
		}
	}

	private void showAttemptLost() {
		reconnecting = true;
		game.notifyBoardMessage(game.formatText("attemptLost"), 8, true);
	}
	
	/**
	 * Nulling the field makes a second call do nothing.
	 */
	private void stopTurnTimer() {
		if (turnTimer != null) {
			turnTimer.stop();
			turnTimer.clear();
			turnTimer = null;
		}
	}
	
	public void setState(int newState) {
		this.state = newState;
	}
	
	public void setGame(MainGame mainGame) {
		this.game = mainGame;
	}

	public boolean isOpponentReady() {
		return opponentReady;
	}

	/**
	 * Runs every second from the first second on, with no end, until stopTurnTimer. A timeout here
	 * republishes the settings instead of resending a queued item, and each call replaces
	 * turnTimer with a new Timer.
	 */
	public void startTurnTimer() {
		turnTimer = new Timer();
		turnTimer.scheduleTask(new Timer.Task() {
			public void run() {
				if (state == 3) {
					idleTicks += 1;
					if (idleTicks >= 10) {
						timeoutCount += 1;
						game.settings.publishSettings();
						idleTicks = 0;
					}
					if (timeoutCount >= 13) {
						resetCounters();
						showAttemptFailed();
					}
				}
			}
		}, 1f, 1f, -1);
	}
	
	/**
	 * The reconnected check runs for any state, including values that have no case below. Only
	 * states 1 and 2 drop a queued roll or move, and only state 2 starts the ready check.
	 */
	public void onStateChanged(int newState) {
		if (reconnecting) {
			reconnecting = false;
			game.notifyBoardMessage(game.formatText("reconnected"), 1, true);
		}
		switch (newState) {
			case 1: {
				state = 0;
				idleTicks = 0;
				timeoutCount = 0;
				MatchQueue.getInstance().dropCurrentRoll();
				break;
			}
			case 2: {
				state = 0;
				idleTicks = 0;
				timeoutCount = 0;
				MatchQueue.getInstance().dropCurrentMove();
				scheduleReadyCheck();
				break;
			}
			case 3: {
				stopTurnTimer();
				state = 0;
				idleTicks = 0;
				timeoutCount = 0;
				// Posting runs the overlay change on the application thread at the next frame
				// rather than inside this call.
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						game.setOverlayVisible(true, 2);
					}
				});
				break;
			}
			case 5: {
				state = 0;
				idleTicks = 0;
				timeoutCount = 0;
				break;
			}
		}
	}
	
	/**
	 * Sends a monitor message carrying the same number for 1, 2, 3 or 5; any other value sends
	 * nothing.
	 */
	public void notifyState(int newState) {
		switch (newState) {
			case 1: {
				GameMessageSender.getInstance().sendMonitor(1);
				break;
			}
			case 2: {
				GameMessageSender.getInstance().sendMonitor(2);
				break;
			}
			case 3: {
				GameMessageSender.getInstance().sendMonitor(3);
				break;
			}
			case 5: {
				GameMessageSender.getInstance().sendMonitor(5);
				break;
			}
		}
	}
	
	public void setOpponentReady(boolean ready) {
		this.opponentReady = ready;
	}
	
	/**
	 * Every call starts another infinite tween that fires the same callback, so calling it twice
	 * makes the watch tick twice as often.
	 */
	public void start(TweenManager tweenManager) {
		Tween.call(listener).setCallbackTriggers(TweenCallback.START).repeat(Tween.INFINITY, 1f).start(tweenManager);
	}
	
	/**
	 * Clears the counters and flags but leaves turnTimer and the tween running.
	 */
	public void reset() {
		resetCounters();
		reconnecting = false;
		opponentReady = false;
	}
}
