package talderix.game.dke;

import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;

/**
 * This action sends an indirect fire order on an moving unit.
 * The indirect fire point is the tracked unit's position at the moment the
 * fire is started. The rest of the process only differs from IndirectFireAction
 * in that the point is not fixed any longer, but moves with the tracked unit.
 */
public class IndirectFireUnitAction extends IndirectFireAction {

	Unit unitToTrack = null;
	int handleOfUnitToTrack = -1;

	public void initiate(int actionHandle, int unitHandle) {
		throw new IllegalArgumentException(
			"This action must be instanciated with a unit as an argument."
		);
	}

	public void initiate(int actionHandle,
											 int unitHandle,
											 int targetHandle) {
		// The handle is kept because checkPoint looks the target up again each time to see whether
		// it still exists.
		handleOfUnitToTrack = targetHandle;
		unitToTrack =
			ReferenceHolder.getUnitManager().getUnit(targetHandle);
		// The target's position when the order is given only seeds the range check and the first
		// centre.
		double targetX = unitToTrack.getX();
		double targetY = unitToTrack.getY();
		super.initiate(actionHandle, unitHandle, targetX, targetY);
		// Ignore the current dispersion.
		dispersion = 1;
		// The unit decides the indirect fire factor.
		WarUnit warUnit = (WarUnit)getUnit();
		indirectFireFactor = warUnit.getIndirectFireFactor();
	}

	public void initiate(int actionHandle, int unitHandle, double targetX,
	                     double targetY){
		throw new IllegalArgumentException(
			"This action must be instanciated with a unit as an argument."
		);
	}

	public ActionReturn checkPoint() {
		// A missing or destroyed target ends the action as completed, not as an error, even before
		// firing.
		if(ReferenceHolder.getUnitManager().getUnit(handleOfUnitToTrack) ==
		   null) {
			return new ActionReturnCompleted("Unit no longer exists.");
		}
		if(ReferenceHolder.getUnitManager().getUnit(handleOfUnitToTrack)
			 .isDestroyed()){
			return new ActionReturnCompleted(Def.getTargetDestroyedMessage());
		}
		// Update the fire point.
		centerX = unitToTrack.getIntX();
		centerY = unitToTrack.getIntY();
		// Run checkPoint on parent.
		return super.checkPoint();
	}

}
