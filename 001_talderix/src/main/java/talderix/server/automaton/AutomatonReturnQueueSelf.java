package talderix.server.automaton;

import talderix.server.core.UnitEvent;

/**
 * The automaton is updated again after a delay; the event (which may be null) goes to the units
 * on its cell.
 */
public class AutomatonReturnQueueSelf extends AutomatonReturn {

	/**
	 * The neighbours delay keeps its default of 0; only the self delay is set.
	 */
	public AutomatonReturnQueueSelf(double selfDelay, UnitEvent unitEvent) {
		this.selfTimeToExecution = selfDelay;
		this.unitEvent = unitEvent;
	}
}
