package talderix.server.clock;

import talderix.server.core.ReferenceHolder;
import talderix.util.SignalRunnable;
import talderix.util.SignalThread;

/**
 * A system that sends information about the game-time at a random frequency
 * to the <code>VisibilityFilter</code>.
 *
 */
public class TimeUpdate implements SignalRunnable {
	
	public TimeUpdate(){
	}
	
	public void run(){
		while(true){
			// Wait a short, random while.
			try {
				// Sleeps 50 to 100 real milliseconds, so updates come 10 to 20 times a second.
				ReferenceHolder.getClock().realSleep(
						(1 + Math.random()) / 20);
			} catch (InterruptedException ie2) {
			}

			// Signals are checked after sleeping, so shutdown can take up to one sleep period.
			switch (SignalThread.signalPending()) {
			case 1:
			case 2:
				return;
			case 4:
				SignalThread.pauseHandler();
			default:
				SignalThread.clearSignal();
			}
			
			// Retrieve the current time
			String timeString = ReferenceHolder.getTimeString().getGameTime();
			
			// Notify the VisibilityFilter
			ReferenceHolder.getVisibilityFilter().timeUpdate(timeString);
		}
	}
}
