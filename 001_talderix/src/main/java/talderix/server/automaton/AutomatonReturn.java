package talderix.server.automaton;

import talderix.server.core.UnitEvent;

/**
 * What an automaton answers to an update or an event: a unit event for the units on its cell
 * (or none), and after how many game seconds it and its neighbours are updated again.
 */
public abstract class AutomatonReturn {
	/**
	 * These defaults mean no unit event and a delay of 0. Each subclass sets only the fields its
	 * kind of answer uses, and the rest keep these values.
	 */
	protected UnitEvent unitEvent = null;
	protected double selfTimeToExecution = 0;
	protected double neighboursTimeToExecution = 0;

	/** The event for the units on the cell, null when there is none. */
	public UnitEvent getUnitEvent() {
		return unitEvent;
	}

	/** Delay in game seconds until the automaton itself is updated again. */
	public double getSelfTimeToExecution() {
		return selfTimeToExecution;
	}

	/** Delay in game seconds until the neighbouring automatons are updated. */
	public double getNeighboursTimeToExecution() {
		return neighboursTimeToExecution;
	}
}
