package talderix.server.automaton;

import talderix.server.core.UnitEvent;

/**
 * The automaton and its neighbours are updated again, each after its own delay.
 */
public class AutomatonReturnQueueSelfAndNeighbours extends AutomatonReturn {

	public AutomatonReturnQueueSelfAndNeighbours(double selfDelay, double neighboursDelay,
			UnitEvent unitEvent) {
		// The two delays are set independently, and the event is stored as given, null included.
		this.selfTimeToExecution = selfDelay;
		this.neighboursTimeToExecution = neighboursDelay;
		this.unitEvent = unitEvent;
	}
}
