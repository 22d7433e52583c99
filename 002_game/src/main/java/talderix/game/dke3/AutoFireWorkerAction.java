/*
 * Repeating worker behind autofire. It checks the unit once every autofire check delay and fires
 * indirectly at the unit's chosen target whenever the unit is ready. It ends once autofire is
 * switched off, and unblocks the on action so autofire can be turned on again.
 */
package talderix.game.dke3;

import talderix.game.dke.IndirectFireAction;
import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnRequeue;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;

/**
 * For automatically shooting at inidirect fire targets. Uses the
 * autofire check delay and autofire dispersion specified in the warunit event
 * file.
 */

public class AutoFireWorkerAction extends WarUnitDKE3Action {

	private boolean firstRun = true;

	public void initiate(int actionHandle, int unitHandle) {
		super.initiate(actionHandle, unitHandle);
		getWarUnitDKE3().setAutoFire(true);
		setInstantaneous(false);
	}

	private void fireIndirectOn(Unit target) {
		Action indirectFireAction = new IndirectFireAction();
		int indirectFireActionHandle = Action.getNewActionHandle();
		double x = target.getX();
		double y = target.getY();
		int arsenalUnitHandle = getUnitHandle();
		indirectFireAction.setInstantaneous(false);
		// The shot is aimed at the target's position at this moment, with this unit as the firing
		// unit.
		indirectFireAction.initiate(indirectFireActionHandle, arsenalUnitHandle, x, y);
		ReferenceHolder.getActionProcessor().initiateAction(DefDKE3.getSystemRoleName(), indirectFireAction);
	}

	public ActionReturn checkPoint() {
		if (!getWarUnitDKE3().isAutoFire()) {
			// Autofire turned off: stop the worker.
			getUnit().removeBlockedAction(DefDKE3.getAutoFireOnActionName());
			return new ActionReturnCompleted();
		}
		if (getWarUnitDKE3().isReadyForAutoIndirectFire()) {
			Unit target = getWarUnitDKE3().getTargetForAutoIndirectFire();
			// A ready unit that has no target waits for the next check.
			if (target != null) fireIndirectOn(target);
		}
		return new ActionReturnRequeue(DefDKE3.getAutoFireCheckDelay());
	}
}
