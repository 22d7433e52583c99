package talderix.server.clock;

/**
 * This is simply used to store threads that are currently sleeping, but
 * should be awakened sometime in the future.
 */
public class SleepingThread implements Comparable {
	/**
	 * The <code>Thread</code> to awaken.
	 */
	public Thread thread;

	/**
	 * The <code>wakeupTime</code> specifies the tick in time when this thread
	 * should be awakened.
	 */
	public double wakeupTime;

	/**
	 * Constructs a new <code>SleepingThread</code> with the specified
	 * parameters.
	 * 
	 * @param thread
	 *            <code>Thread</code> to awaken
	 * @param wakeupTime
	 *            time position when to awaken <code>thread</code>
	 */
	public SleepingThread(Thread thread, double wakeupTime) {
		this.thread = thread;
		this.wakeupTime = wakeupTime;
	}

	public boolean equals(Object obj) {
		// Equality follows compareTo, so TreeSet lookups and removals match on wakeup time plus
		// thread hash.
		return this.compareTo(obj) == 0;
	}

	/**
	 * Compares a <code>SleepingThread</code> object to another thread.
	 * SleepingThreads are first compared depending on their wakeup times.
	 * If those are equal, hash codes are used.
	 * 
	 * @param obj
	 *            a <code>SleepingThread</code> to compare with.
	 * @throws ClassCastException
	 *             if <code>obj</code> is of another class than
	 *             <code>SleepingThread</code>
	 */
	public int compareTo(Object obj) {
		if (!(obj instanceof SleepingThread)) {
			throw new ClassCastException(
					"Cannot compare a SleepingThread with another object!");
		}
		SleepingThread that = (SleepingThread) obj;
		if (this.wakeupTime < that.wakeupTime) {
			return -1;
		} else if (this.wakeupTime > that.wakeupTime) {
			return 1;
		} else {
			// Ties broken by thread hash; a thread waiting twice at the same time counts as equal.
			// The subtraction can overflow and flip the sign for far-apart hashes.
			return this.thread.hashCode() - that.thread.hashCode();
		}
	}

	/**
	 * Something informative, for debug purposes.
	 */
	public String toString() {
		// Shows the thread and its game-time wakeup.
		return String.valueOf(thread) + " " + String.valueOf(wakeupTime);
	}
}
