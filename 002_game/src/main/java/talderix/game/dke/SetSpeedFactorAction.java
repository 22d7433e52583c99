/*
 * Subclasses set factor in their constructor, and one checkpoint applies it to the owning war
 * unit, then completes.
 */
package talderix.game.dke;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;

public abstract class SetSpeedFactorAction extends Action {

	int factor;
	
	public ActionReturn checkPoint() {
		((WarUnit) getUnit()).setSpeedFactor(factor);
		return new ActionReturnCompleted();
	}

}
