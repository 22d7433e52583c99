package talderix.server.actsofgod;

import talderix.server.automaton.AutomatonEvent;
import talderix.server.clock.Clock;
import talderix.server.core.ReferenceHolder;
import talderix.util.SignalThread;

import java.util.NoSuchElementException;
import java.util.TreeSet;

/**
 * A <code>ActsOfGod</code> object handles actions of God.
 * 
 */
public class ActsOfGod extends SignalThread {
	/**
	 * Acts are kept sorted by Act's own ordering, so first() is the earliest act; access is
	 * guarded by locking the set itself.
	 */
	private TreeSet acts = new TreeSet();

	/**
	 * Written only by the scheduler thread; held outside the lock so the act can be effected
	 * without blocking addAct.
	 */
	private Act next = null;

	public ActsOfGod() {
		// Just create a name for the thread.
		super("Acts of God");
	}

	/**
	 * Adds an event to the list of future Acts of God.
	 * 
	 * @param eventName
	 *            name of the event
	 * @param factor
	 *            factor of the event
	 * @param time
	 *            time to effect
	 * @param x
	 *            x-position
	 * @param y
	 *            y-position
	 */
	public void addAct(String eventName, int factor, double time, double x,
			double y) {
		AutomatonEvent event = new AutomatonEvent(eventName, factor);
		Act act = new Act(event, time, x, y);
		// Locked because addAct runs on callers' threads while run() reads and removes on this
		// thread.
		synchronized (acts) {
			acts.add(act);
		}
		// Interrupt the ActsOfGod thread so that it check if this act will
		// take place before current next.
		interrupt();
	}

	/**
	 * The Act of God scheduler. Acts of God are effected in this method. The
	 * scheduler sleeps until it is time for the next Act of God. If it can
	 * sleep, that is.
	 */
	public void run() {
		while (true) {

			// Codes 1 and 2 end the thread; 4 pauses and then falls through so the signal is also
			// cleared.
			switch (SignalThread.signalPending()) {
			case 1:
			case 2:
				return;
			case 4:
				SignalThread.pauseHandler();
			default:
				SignalThread.clearSignal();
			}

			// First of all, determine the upcoming act,
			Clock clock = ReferenceHolder.getClock();
			try {
				synchronized (acts) {
					next = (Act) acts.first();
				}
			} catch (NoSuchElementException nsee) {
				// If there is no next (the set is empty) simply sleep and
				// check again later.
				try {
					// With nothing scheduled the thread wakes every 60 real seconds; addAct
					// interrupts it sooner.
					clock.realSleep(60.0);
				} catch (InterruptedException ie) {
				}
				continue;
			}
			// A negative or zero delay means the act is overdue and is effected at once without
			// sleeping.
			double delay = next.getTime() - clock.gameTimeNow();
			if (delay > 0) {
				try {
					// An interrupt from addAct lands here, and continue re-reads first() in case
					// the new act is earlier.
					clock.gameSleep(delay);
				} catch (InterruptedException ie) {
					// If we got interrupted, we should recalculate
					// next and try again.
					continue;
				}
			}
			AutomatonEvent act = next.getAct();
			// Positions are truncated toward zero, so 3.9 becomes cell 3.
			int x = (int) next.getX();
			int y = (int) next.getY();
			// Effect the Act of God.
			ReferenceHolder.getQManager().addEventToQueue(act, x, y);
			// Remove the executed act from the set.
			synchronized (acts) {
				// Removal happens after queuing, so an act added meanwhile is never lost; an equal
				// act added in between would be removed too.
				acts.remove(next);
			}
			// Notify system administrators of the act.
			ReferenceHolder.log.println("Act of God '" + act.getEventName()
					+ "' effected.");
			ReferenceHolder.log.println("\t" + "Factor = " + act.getFactor()
					+ ", " + "position = (" + x + "," + y + ").");
		}
	}

}
