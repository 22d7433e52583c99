package talderix.game.dke;

import talderix.server.automaton.AutomatonMap;
import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnError;
import talderix.server.core.ActionReturnRequeue;
import talderix.server.core.ReferenceHolder;

/**
 * This action is responsible for simulation of indirect fire.
 */
public class IndirectFireAction extends Action {

	WarUnit warUnit;
	int indirectFireFactor;
	double actionExtendTime;
	/**
	 * The square covers (2*dispersion+1)^2 automatons, so 2 gives 5x5 = 25.
	 */
	int dispersion; // How many automatons are hit (2 means 25 AUs,
	                // 3 means 49, 4 means 81, 5 means 121)
	int centerX, centerY;
	AutomatonMap map = ReferenceHolder.getAutomatonMap();
	boolean firstRun = true;
	String unitMessage = null;

	/**
	 * Only the point form of initiate is supported; the other overloads always throw.
	 */
	public void initiate(int actionHandle, int unitHandle) {
		throw new IllegalArgumentException(
			"This action must be instanciated with a point as an argument."
		);
	}

	public void initiate(int actionHandle, int unitHandle, int targetHandle){
		throw new IllegalArgumentException(
			"This action must be instanciated with a point as an argument."
		);
	}

	public void initiate(int actionHandle,
											 int unitHandle,
											 double targetX,
											 double targetY) {
		super.initiate(actionHandle, unitHandle, targetX, targetY);
		// Get the warUnit
		try {
			// A unit that is not a WarUnit ends the whole process here rather than failing later
			// in checkPoint.
			warUnit = (WarUnit)getUnit();
		} catch (ClassCastException e) {
			ReferenceHolder.err.println(e.getCause());
			ReferenceHolder.err.println(e.getMessage());
			e.printStackTrace(ReferenceHolder.err);
			System.exit(1);
		}
		// Make sure the indirect fire point is whithin range.
		double selfX = getUnit().getX();
		double selfY = getUnit().getY();
		double distX = getArgumentX() - selfX;
		double distY = getArgumentY() - selfY;
		double distSq = distX*distX + distY*distY;
		double dist = Math.sqrt(distSq);
		// Out of range is only recorded here; the error is returned on the first checkPoint, so
		// initiate itself never fails for range.
		if(!Def.isWhithinIndirectFireRange(dist)) {
			unitMessage = Def.getIndirectFireOutOfRangeMessage();
		}
		// The target is truncated to the automaton cell that contains the point.
		centerX = (int)getArgumentX();
		centerY = (int)getArgumentY();

		indirectFireFactor = warUnit.getIndirectFireFactor();
		actionExtendTime = warUnit.getIndirectFireExtendTime();
		dispersion = warUnit.getIndirectFireDispersion();
	}

	public ActionReturn checkPoint() {
		// If we are on our first run, fire indirect.
		if(firstRun) {
			// If there is a message, return error
			if(unitMessage != null) {
				return new ActionReturnError(unitMessage);
			}
			// If not ready to fire or already busy, reissue the order
			// after some time.
			if(warUnit.isFiringIndirect() || warUnit.isReloading()) {
				return new ActionReturnRequeue(5.0);
			}
			// else, fire indirect!
			warUnit.setFiringIndirect(true);
			warUnit.updateStatus();
			firstRun = false;
			// Every cell within dispersion of the centre gets the event; cells off the map are
			// skipped, so near an edge fewer cells are hit.
			for(int y = centerY-dispersion; y <= centerY+dispersion; ++y) {
				for(int x = centerX-dispersion; x <= centerX+dispersion; ++x) {
					if(map.areValidCoordinates(x,y)) {
						sendEventToAutomaton(
							x,y,
							Def.getIndirectFireString(),
							indirectFireFactor
						);
					}
				}
			}
			// The lock action releases the firing flag and starts reloading once the extend time
			// has passed.
			new LockDuringIndirectFireDelayAction(getUnitHandle());
			return new ActionReturnRequeue(
				actionExtendTime,
				Def.getIndirectFireStartedString()
			);
		}
		// If we're not on our first run, we must have just finished.
		else {
			// The second run only reports completion; the fire itself was already sent on the
			// first run.
			return new ActionReturnCompleted(
				Def.getIndirectFireCompletedString()
			);
		}
	}

	public void prepareAbortion() {}

}
