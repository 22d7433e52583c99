package talderix.server.actsofgod;

import talderix.server.automaton.AutomatonEvent;

/**
 * An act of God: an automaton event that strikes a position at a game time. Acts are ordered by
 * time; two acts at the same time are both kept, in the order they were made.
 */
public class Act implements Comparable {
	private static long counter = 0;

	private AutomatonEvent act;
	private double time;
	private double x;
	private double y;
	/** Breaks ties between acts at the same time. */
	private long sequence;

	public Act(AutomatonEvent act, double time, double x, double y) {
		this.act = act;
		this.time = time;
		this.x = x;
		this.y = y;
		// The counter is static, so the lock is on the class; this keeps sequence numbers unique
		// when acts are made on several threads.
		synchronized (Act.class) {
			sequence = counter++;
		}
	}

	public AutomatonEvent getAct() {
		return act;
	}

	public double getTime() {
		return time;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public int compareTo(Object o) {
		Act other = (Act) o;
		// Different times decide on their own. Equal times fall back to the sequence, so two
		// distinct acts never compare as 0 and a sorted set keeps both.
		if (time != other.time)
			return time < other.time ? -1 : 1;
		return Long.compare(sequence, other.sequence);
	}
}
