package talderix.server.automaton;

import talderix.server.core.UnitEvent;

/**
 * Delays for the 3x3 block around the automaton, laid out as
 * <code>AutomatonMap.getNeighbourStates</code>; 0 means the cell is not queued.
 */
public class AutomatonReturnQueueSelective extends AutomatonReturn {
	private double[][] timeToExecutions;

	public AutomatonReturnQueueSelective(double[][] timeToExecutions, UnitEvent unitEvent) {
		// The array is kept as given, not copied, so later changes by the caller show through the
		// getter.
		this.timeToExecutions = timeToExecutions;
		this.unitEvent = unitEvent;
	}

	public double[][] getTimeToExecutions() {
		return timeToExecutions;
	}
}
