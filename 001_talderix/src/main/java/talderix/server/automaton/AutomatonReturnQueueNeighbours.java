package talderix.server.automaton;

import talderix.server.core.UnitEvent;

/**
 * The neighbouring automatons are updated after a delay; the event (which may be null) goes to
 * the units on this cell.
 */
public class AutomatonReturnQueueNeighbours extends AutomatonReturn {

	/**
	 * The self delay keeps its default of 0; only the neighbours delay is set.
	 */
	public AutomatonReturnQueueNeighbours(double neighboursDelay, UnitEvent unitEvent) {
		this.neighboursTimeToExecution = neighboursDelay;
		this.unitEvent = unitEvent;
	}
}
