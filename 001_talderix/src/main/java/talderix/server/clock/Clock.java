package talderix.server.clock;

import talderix.server.core.ReferenceHolder;
import talderix.util.SignalThread;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.TreeSet;

/**
 * The implementation of the clock. Any interaction with time _must_
 * be done through an instance of this class, to make it consistent
 * throughout the game.
 * 
 * @see <code>TimeString</code>
 */
public class Clock extends SignalThread {
	/**
	 * The game time of gameTimeOrigin = 0.
	 */
	private double zeroTime;

	/**
	 * The real time (as measured by <code>System.currentTimeMillis()</code>
	 * when the <code>Clock</code> object was created.
	 */
	private long zeroRealTime = System.currentTimeMillis();

	/**
	 * The rate at which the game time runs as opposed to the real time.
	 * A game time of 1 means that one real second is equal to one game
	 * second. A game time of 2 means that one real second is equal to two
	 * game seconds and so on.
	 */
	private double speed;

	/**
	 * The default speed, used to reset the game speed at special occasions.
	 */
	private double normalSpeed;

	/**
	 * <code>true</code> if the game time is currently frozen.
	 */
	private boolean isFrozen;

	/**
	 * The current time, if the game time is frozen. Otherwise not used.
	 */
	private double currentTime;

	/**
	 * A <code>TreeSet</code> storing all threads that are currently sleeping, in the 
	 * order they are oredered to be awakened, so that the earliest wakeup time is
	 * stored first.
	 */
	private TreeSet sleepers;

	/**
	 * Threads that have been interrupted to leave sleepers. Used to check if an
	 * interruptexception should be thrown.
	 */
	private HashSet interrupted;
	
	/** Minimum speed of game-time in relation to real time. */
	private static final double MIN_SPEED = 0.000001;

	/**
	 * initialGameTime is the game time at construction; normalSpeed is stored unchecked.
	 */
	public Clock(double initialGameTime, double initialGameSpeed,
			double normalSpeed, boolean paused) {
		super("Game Clock");
		if (initialGameSpeed <= 0)
			throw new IllegalArgumentException(
					"Speed of game time must be positive!");
		this.speed = initialGameSpeed;
		this.normalSpeed = normalSpeed;
		// Chosen so gameTime(realTimeNow()) starts at initialGameTime; e.g. game time 100 at speed
		// 2 gives zeroTime near 100.
		zeroTime = initialGameTime - initialGameSpeed * realTimeNow();
		currentTime = initialGameTime;
		isFrozen = paused;
		// TreeSet ensures that elements are ordered.
		sleepers = new TreeSet();
		interrupted = new HashSet();
	}

	/**
	 * Restores the <code>Clock</code> to normal speed, i.e. set the current
	 * speed equal to the normal game speed.
	 */
	public void setNormalSpeed(){
		setSpeed(getNormalSpeed());
	}

	/**
	 * Sets the speed of the <code>Clock</code>. If the speed is set to a value that is too low, it
	 * will automatically be set to the lowest value allowed as this would otherwise cause some real
	 * trouble.
	 * 
	 * @param newSpeed the new game speed. Cannot be less than 0.000001, as this would cause an
	 * 			arithmetic error when calculating the <code>realTimeNow()</code>.
	 */
	public void setSpeed(double newSpeed) {
		// Clamped so realTime never divides by zero or by a negative speed.
		newSpeed = Math.max(newSpeed, MIN_SPEED);
		double now = gameTimeNow();
		synchronized (this) {
			speed = newSpeed;
			// Re-anchors so game time stays continuous across the change: now = zeroTime +
			// newSpeed * realTimeNow().
			zeroTime = now - speed * realTimeNow();
		}
		// Wakes the clock thread so sleep lengths are recomputed at the new speed.
		interrupt();
	}

	/**
	 * Returns the current speed of the <code>Clock</code>.
	 */
	public double getSpeed() {
		double gameSpeed;
		synchronized (this) {
			gameSpeed = speed;
		}
		return gameSpeed;
	}
	
	/**
	 * Returns the nominal speed of the <code>Clock</code>.
	 */
	public double getNormalSpeed(){
		double gameSpeed;
		synchronized (this) {
			gameSpeed = normalSpeed;
		}
		return gameSpeed;
	}
	
	/**
	 * In a certain way, this clock is a wrapper for the system's time
	 * measurement. It would be appopriate to give some information about
	 * what it looks like.
	 * 
	 * @return <code>true</code> if game time is currently stopped.
	 */
	public boolean isFrozen() {
		boolean frozen;
		synchronized (this) {
			frozen = isFrozen;
		}
		return frozen;
	}

	/**
	 * Determines the real time (in seconds) elapsed between points when
	 * the game time was at equal to the submitted value.
	 * 
	 * @param gameTime the game-time
	 * @return the corresponding real-time
	 */
	public double realTime(double gameTime) {
		if (isFrozen())
			throw new ArithmeticException(
					"Cannot convert game time to real time while game time is frozen!");
		double actualTime;
		synchronized (this) {
			// Inverse of gameTime: real = (game - zeroTime) / speed.
			actualTime = (gameTime - zeroTime) / speed;
		}
		return actualTime;
	}

	/**
	 * Determines the real time elapsed between points when the clock was 0,
	 * i.e. since this <code>Clock</code> was first initialized.
	 * 
	 * @return the time (in seconds) since initialization
	 */
	public double realTimeNow() {
		return (System.currentTimeMillis() - zeroRealTime) / 1000d;
	}

	/**
	 * Determines the game time (in seconds) elapsed between points when
	 * the real time was at equal to the submitted value.
	 * 
	 * @param realTime the real-time
	 * @return the corresponding game-time
	 */
	public double gameTime(double realTime) {
		synchronized (this) {
			if (isFrozen())
				return currentTime;
			return zeroTime + speed * realTime;
		}
	}

	/**
	 * Returns the current game time.
	 */
	public double gameTimeNow() {
		return gameTime(realTimeNow());
	}

	/**
	 * Sleeps <code>length</code> real seconds. In other words, calls
	 * <code>Thread.sleep()</code> with the length converted to ms.
	 * Used to sleep between updates of the <code>realTimeNow()</code> method
	 * and so on.
	 * 
	 * @param length
	 *            the length in seconds to sleep
	 * @throw <code>InterruptedException</code> if any thread has interrupted
	 *          the current Thread.
	 * @see Thread#sleep()
	 */
	public void realSleep(double length) throws InterruptedException {
		Thread.sleep(Math.round(1000 * length));
	}

	/**
	 * Waits <code>length</code> real seconds on <code>object</code>.
	 * 
	 * @param object
	 *            the object to wait on
	 * @param length
	 *            the length of time in seconds to sleep
	 * @throw <code>InterruptedException</code> if any thread has interrupted
	 *          the current Thread.
	 * @see Object#wait()
	 */
	public void realWait(Object object, double length)
			throws InterruptedException {
		// Waiting 0 ms means forever in Object.wait, so at least 1 ms is used.
		object.wait(Math.max(1l, Math.round(1000 * length)));
	}

	/**
	 * Sleeps <code>length</code> seconds of game time.
	 * 
	 * @param length
	 *            the length in seconds to sleep
	 * @throw <code>InterruptedException</code> if any thread has interrupted
	 *          the current Thread.
	 * @see Object#wait()
	 * @see Clock#gameWait(Object lockObject, double length)
	 */
	public void gameSleep(double length) throws InterruptedException {
		Object lockObject = new Object();
		// A private monitor is used, so only the clock's interrupt or an external interrupt ends
		// the sleep.
		synchronized (lockObject) {
			gameWait(lockObject, length);
		}
	}

	/**
	 * Waits <code>length</code> seconds of game time on
	 * <code>lockObject</code>. If the <code>Thread</code> is waiting when
	 * game time changes, it is either sent to sleep again to
	 * maintain the <code>length</code> interval, woken at once or finished.
	 * An important thing to note here is that the <code>length</code> time
	 * might not correspond exactly to the amount of seconds a thread is actually
	 * in the "wait"-state. If game time is set to the maximum value of type <code>double</code>,
	 * the thread may only be woken up again if an <code>InterruptException</code> is thrown or
	 * <code>notify()</code><code>notifyAll()</code> is called on the <code>lockObject</code>.
	 * 
	 * @param lockObject
	 *            the object to wait on
	 * @param length
	 *            the length in seconds to wait
	 * @throw <code>InterruptedException</code> if any thread has interrupted
	 *          the current Thread.
	 * @see Clock#gameSleep(double length)
	 */
	public void gameWait(Object lockObject, double length)
			throws InterruptedException {
		// Wait at least this far in the future.
		ReferenceHolder.debug.println("" + Thread.currentThread() + " waits on "
				+ lockObject + " for at most " + length + " seconds.");
		ReferenceHolder.debug.println("Calculating wakeup time.");
		double wakeupTime = gameTimeNow() + length;
		ReferenceHolder.debug.println("Adding thread to list.");
		SleepingThread me = new SleepingThread(Thread.currentThread(),
				wakeupTime);
		synchronized (sleepers) {
			sleepers.add(me);
			// Interrupting the clock makes it pick up a sleeper that may now be the earliest.
			interrupt();
		}
		ReferenceHolder.debug.println("Start waiting.");
		try {
			// Waits without timeout; only the clock's interrupt or a notify on lockObject ends it.
			lockObject.wait();
		} catch (InterruptedException ie) {
			// If we were interrupted, check if we _should_ be interrupted.
			// The locks are taken sleepers then interrupted, in the clock's order.
			synchronized (sleepers) {
			synchronized (interrupted) {
				// Only interrupts the clock recorded for this sleeper are swallowed; any other one
				// is rethrown.
				if (!interrupted.contains(me)) {
					// Whoops. Something else happened, remove from list and
					// re-throw exception.
					sleepers.remove(me);
					ie.fillInStackTrace();
					throw ie;
				}
				// else fall through like nothing happened.
				// Clear the interrupted status.
				Thread.interrupted();
				// Remove me from the set.
				interrupted.remove(me);
			}
			}
		}
		// Remove me from the list.
		ReferenceHolder.debug.println("Removing thread to list.");
		synchronized (sleepers) {
			// Also covers a notify on lockObject, where the clock never removed the entry.
			sleepers.remove(me);
			// A notify can come just after the clock chose this sleeper; its interrupt is
			// cleared here, so the thread's next wait is not cut short.
			synchronized (interrupted) {
				if (interrupted.remove(me))
					Thread.interrupted();
			}
		}
		ReferenceHolder.debug.println("Leaving gameWait().");
	}

	/**
	 * Freezes or unfreezes the game time.
	 * 
	 * @param freeze
	 *            whether to freeze or unfreeze the game
	 */
	public void freeze(boolean freeze) {
		double now;
		synchronized (this) {
			now = gameTimeNow();
			if (freeze) {
				// Freezing captures the current game time, which gameTime returns until unfrozen.
				currentTime = now;
			} else {
				// Unfreezing re-anchors so game time resumes from where it stopped instead of
				// jumping by the paused span.
				zeroTime = now - speed * realTimeNow();
			}
			isFrozen = freeze;
		}
		// If the clock is paused or running it is interrupted to recalculate.
		interrupt();
	}

	public void run() {
		ReferenceHolder.debug.println("Entering clock loop.");
		while (true) {
			ReferenceHolder.debug.println("Checking signals.");

			switch (SignalThread.signalPending()) {
			case 1:
			case 2:
				return;
			case 4:
				SignalThread.pauseHandler();
			default:
				SignalThread.clearSignal();
			}

			ReferenceHolder.debug.println("Finding earliest thread.");
			SleepingThread first = null;
			synchronized (sleepers) {
				ReferenceHolder.debug.println(sleepers);
				first = null;
			}
			try {
				synchronized (sleepers) {
					first = (SleepingThread) sleepers.first();
				}
			} catch (NoSuchElementException nsee) {
			}
			ReferenceHolder.debug.println("Should I wake it up?");
			if (!(first == null || first.wakeupTime > gameTimeNow())) {
				// Remove the first element in the set, and then
				// interrupt it.
				synchronized (sleepers) {
					// Locks are taken sleepers then interrupted, as in gameWait.
					synchronized (interrupted) {
						sleepers.remove(first);
						// Recorded before interrupting so the woken thread sees it as an expected
						// interrupt.
						interrupted.add(first);
						first.thread.interrupt();
					}
				}
				// Loops immediately so several due sleepers are all woken before sleeping.
				continue;
			}
			ReferenceHolder.debug.println("No, don't wake it. Sleep.");
			// Sleep until it is time to wake the first sleeping thread or
			// indefinitely if there are no sleeping threads.
			long sleepTime;
			if (isFrozen() || first == null) {
				sleepTime = Long.MAX_VALUE;
			} else {
				// Real milliseconds until the earliest wakeup; overdue gives a negative value,
				// clamped to 0 below.
				sleepTime = Math.round(1000 * (realTime(first.wakeupTime) - realTimeNow()));
			}
			try {
				// Any interrupt (new sleeper, speed change, freeze) just restarts the loop.
				Thread.sleep(Math.max(0, sleepTime));
			} catch (InterruptedException ie) {
			}
		}

	}
}
