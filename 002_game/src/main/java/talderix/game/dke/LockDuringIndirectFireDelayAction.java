package talderix.game.dke;

import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnRequeue;
import talderix.server.core.ReferenceHolder;

/**
 * Delay used when a WarUnit must be locked because it is firing indirect.
 * This action should not be used for other purposes.
 */
public class LockDuringIndirectFireDelayAction extends DelayAction {

	/**
	 * The lock lasts as long as the unit's indirect fire extend time, matching the requeue delay
	 * of the fire action.
	 */
	public LockDuringIndirectFireDelayAction(int unitHandle) {
		super(
			unitHandle,
			((WarUnit)ReferenceHolder.getUnitManager().
				getUnit(unitHandle)).getIndirectFireExtendTime()
		);
	}

	public ActionReturn checkPoint() {
		// The first run only waits out the delay; the unit is unlocked on the second run.
		if(firstRun) {
			firstRun = false;
			return new ActionReturnRequeue(delay);
		}
		else {
			((WarUnit)getUnit()).setReloading(true);
			((WarUnit)getUnit()).releaseFiringIndirect();
			new ReloadDelayAction(getUnitHandle());
			return new ActionReturnCompleted();
		}
	}

}
