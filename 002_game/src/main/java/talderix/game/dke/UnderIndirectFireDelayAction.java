/*
 * Waits out a period of indirect fire: the first checkpoint only requeues for the whole delay, and
 * the second tells the war unit the fire is over.
 */
package talderix.game.dke;

import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnRequeue;

public class UnderIndirectFireDelayAction extends DelayAction {

	public UnderIndirectFireDelayAction(int unitHandle, double delayTime) {
		super(unitHandle, delayTime);
	}
	
	public ActionReturn checkPoint() {
		if (firstRun) {
			firstRun = false;
			return new ActionReturnRequeue(delay);
		} else {
			((WarUnit) getUnit()).underIndirectFireCompleted();
		}
		return new ActionReturnCompleted();
	}
}
