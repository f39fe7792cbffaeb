/*
 * Creates two local libGDX Timer objects and keeps no reference to either of them or to the
 * manager.
 */
package app.network;

import com.badlogic.gdx.utils.Timer;

class TimerInitializer {
	public void createTimers(MultiplayerManager multiplayerManager) {
		@SuppressWarnings("unused")
		Timer timer1 = new Timer();
		@SuppressWarnings("unused")
		Timer timer2 = new Timer();
	}
}
