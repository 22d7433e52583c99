/*
 * Moves a WarUnit in a straight line toward a target point, one step per checkPoint. Each call
 * recomputes the step vector, stops with an error at cells the unit cannot enter or beyond the map
 * edge, and requeues after a delay the unit decides. When a step enters a new road cell, that cell
 * and the road cells running out from it in four directions record the unit's force as last
 * visitor. A replay record is written at the start and at each ending, and MarchAction reuses the
 * step, visited and replay helpers.
 */
package talderix.game.dke;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnError;
import talderix.server.core.ActionReturnRequeue;
import talderix.server.core.ReferenceHolder;
import talderix.server.replaymanager.ReplayReady;

import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * This action lets a WarUnit move to a given point as long as it
 * is not blocked or in combat.
 * Parameters: targetX and targetY.
 */
public class MoveAction extends Action implements ReplayReady {
	/**
	 * Per-step displacement, set by calcAddXAddY so that its length equals the speed given.
	 */
	double addX;
	double addY;
	WarUnit unit = null;
	Vector enemyUnitsInRangeLastCheck = new Vector();
	boolean firstRun = true;
	String message = null;
	/**
	 * Set by updateUpdateVisited before a position change and read by testUpdateVisited after it.
	 */
	boolean updateVisited = false;

	public void initiate(int handle, int unitHandle, double targetX, double targetY) {
		super.initiate(handle, unitHandle, targetX, targetY);
		// The start record is written before validation, so an action rejected for bad coordinates
		// still has one, followed by the end record from its first checkPoint.
		saveReplayData(1, null);
		if(isOutsideMap(targetX, targetY)) {
			message = "Invalid coordinates.";
			return;
		}
		calcAddXAddY(targetX, targetY);
	}

	public void calcAddXAddY(double targetX, double targetY) {
		calcAddXAddY(targetX, targetY, Def.getStepLength());
	}

	/**
	* Calculates values of addX and addY according to
	* the number of time steps required to get to the
	* coordinate given.
	*/
	public void calcAddXAddY(double targetX, double targetY, double speed) {
		// distance/speed is the number of steps to the target, and dividing each axis difference
		// by it gives a step of length speed. For example, a target 5 away with distX 3 at speed
		// 0.5 takes 10 steps, and addX is 0.3.
		double x = getWarUnit().getX();
		double y = getWarUnit().getY();
		double distX = targetX-x;
		double distY = targetY-y;
		double distance = Math.sqrt(distX*distX + distY*distY); // Pytagoras
		distance = distance / speed;
		// A zero distance gives a zero step.
		addX = distance == 0 ? 0 : distX/distance;
		addY = distance == 0 ? 0 : distY/distance;
	}

	/**
	* Returns true if the unit is close enough to the arguments.
	*/
	public boolean isCloseEnough(double targetX, double targetY) {
		double x = getWarUnit().getX();
		double y = getWarUnit().getY();
		// Each axis is tested separately, so the accepted area is a square of half-width one step
		// length around the target.
		return (Math.abs(x-targetX) < Def.getStepLength() && Math.abs(y-targetY) < Def.getStepLength());
	}

	public WarUnit getWarUnit() {
		return (WarUnit)super.getUnit();
	}

	public AutomatonImpl getAutomatonImpl(int x, int y) {
		return (AutomatonImpl)ReferenceHolder.getAutomatonMap().getAutomaton(x, y);
	}

	/**
	* Checks if we need to update the visited property.
	* Does not update.
	*/
	public boolean updateUpdateVisited() {
		double x = getWarUnit().getX();
		double y = getWarUnit().getY();
		updateVisited = false;
		// Only a step that leaves the current cell for a road cell needs marking.
		if(getAutomatonImpl((int)(x+addX), (int)(y+addY)).isRoute()) {
			if((int)x != (int)(x+addX) || (int)y != (int)(y+addY)) {
				updateVisited = true;
			}
		}
		return updateVisited;
	}

	/**
	* Marks the current position as visited if updateUpdateVisited()
	* found that it is needed.
	*/
	public void testUpdateVisited() {
		if(updateVisited) {
			int intX = getWarUnit().getIntX();
			int intY = getWarUnit().getIntY();
			markAsVisited(intX, intY);
			expandVisitedToRouteWidth(intX, intY,
				Math.abs(addX) > Math.abs(addY) ? 1 : 0
			);
		}
	}

	public void markAsVisited(int intX, int intY) {
		if(ReferenceHolder.getAutomatonMap().areValidCoordinates(intX, intY)) {
			((AutomatonImpl)ReferenceHolder.getAutomatonMap().
				getAutomaton(intX, intY)
			).setLastVisitor(
				getWarUnit().getForce(),
				intX,
				intY
			);
		}
	}

	/**
	 * Walks outward from the cell next to the given one along +y, -y, +x and -x, marking road
	 * cells with the unit's force. Each walk stops at the first non-road or off-map cell or after
	 * max-1 cells, so a maximum road width of 3 gives at most two cells per direction. The given
	 * cell itself is not marked here.
	 */
	public void expandVisitedToRouteWidth(int intX, int intY, int xOrY) {
		int i = 1;
		AutomatonImpl automaton = null;
		boolean continue_ = false;
		int max = Def.getMaxRoadWidth();
		// continue_ is false for off-map cells, so the loop never reads the automaton left over
		// from an earlier direction.
		if(continue_ = ReferenceHolder.getAutomatonMap().
			areValidCoordinates(intX, intY+i)) {
			automaton = (AutomatonImpl)ReferenceHolder.getAutomatonMap().
				getAutomaton(intX, intY+i);
		}
		while(continue_ && automaton.isRoute() && i < max) {
			automaton.setLastVisitor(
				getWarUnit().getForce(),
				intX,
				intY+i
			);
			++i;
			if(continue_ = ReferenceHolder.getAutomatonMap().
				areValidCoordinates(intX, intY+i)) {
				automaton = (AutomatonImpl)ReferenceHolder.getAutomatonMap().
					getAutomaton(intX, intY+i);
			}
		}
		i = -1;
		if(continue_ = ReferenceHolder.getAutomatonMap().
			areValidCoordinates(intX, intY+i)) {
			automaton = (AutomatonImpl)ReferenceHolder.getAutomatonMap().
				getAutomaton(intX, intY+i);
		}
		while(continue_ && automaton.isRoute() && i > -max) {
			automaton.setLastVisitor(
				getWarUnit().getForce(),
				intX,
				intY+i
			);
			--i;
			if(continue_ = ReferenceHolder.getAutomatonMap().
				areValidCoordinates(intX, intY+i)) {
				automaton = (AutomatonImpl)ReferenceHolder.getAutomatonMap().
					getAutomaton(intX, intY+i);
			}
		}
		i = 1;
		if(continue_ = ReferenceHolder.getAutomatonMap().
			areValidCoordinates(intX+i, intY)) {
			automaton = (AutomatonImpl)ReferenceHolder.getAutomatonMap().
				getAutomaton(intX+i, intY);
		}
		while(continue_ && automaton.isRoute() && i < max) {
			automaton.setLastVisitor(
				getWarUnit().getForce(),
				intX+i,
				intY
			);
			++i;
			if(continue_ = ReferenceHolder.getAutomatonMap().
				areValidCoordinates(intX+i, intY)) {
				automaton = (AutomatonImpl)ReferenceHolder.getAutomatonMap().
					getAutomaton(intX+i, intY);
			}
		}
		i = -1;
		if(continue_ = ReferenceHolder.getAutomatonMap().
			areValidCoordinates(intX+i, intY)) {
			automaton = (AutomatonImpl)ReferenceHolder.getAutomatonMap().
				getAutomaton(intX+i, intY);
		}
		while(continue_ && automaton.isRoute() && i > -max) {
			automaton.setLastVisitor(
				getWarUnit().getForce(),
				intX+i,
				intY
			);
			--i;
			if(continue_ = ReferenceHolder.getAutomatonMap().
				areValidCoordinates(intX+i, intY)) {
				automaton = (AutomatonImpl)ReferenceHolder.getAutomatonMap().
					getAutomaton(intX+i, intY);
			}
		}
	}

	public ActionReturn checkPoint() {

		if(getUnit().isDestroyed()) {
			saveReplayData(0, null);
			return new ActionReturnCompleted();
		}
		WarUnit unit = getWarUnit();
		// Combat or indirect fire pauses the move without ending it; the move is retried after
		// 1.0.
		if(unit.isInCombat() ||
			 unit.underAttackInitiated ||
			 unit.attackInitiated ||
			 unit.isFiringIndirect()) {
			return new ActionReturnRequeue(1.0);
		}
		if(firstRun) {
			if(message != null) {
				saveReplayData(0, null);
				return new ActionReturnError(message);
			}
			int intX = unit.getIntX();
			int intY = unit.getIntY();
			AutomatonImpl currentAutomaton = getAutomatonImpl(intX, intY);
			// A move may start off road, so the start cell is marked only when it is a road.
			if(currentAutomaton.isRoute()) {
				markAsVisited(intX,intY);
				expandVisitedToRouteWidth(intX, intY,
					Math.abs(addX) > Math.abs(addY) ? 1 : 0
				);
			}
			updateUnitStatus(true);
			firstRun = false;
		}
		double x = unit.getX();
		double y = unit.getY();
		double argumentX = getArgumentX();
		double argumentY = getArgumentY();
		calcAddXAddY(argumentX, argumentY);
		// This test comes before the arrival test, so a unit within reach of the target still
		// stops with an error if its next step cell is impassable.
		if(unit.cantMoveTo(getAutomatonState((int)(x+addX), (int)(y+addY)))) {
			updateUnitStatus(false);
			saveReplayData(0, null);
			return new ActionReturnError(Def.getCantMoveToWaterString());
		}
		if(isCloseEnough(argumentX, argumentY)) {
			// Are we close enough to target?
			System.out.println(Def.getDestinationReachedString());
			updateUpdateVisited();
			unit.setPosition(argumentX, argumentY, true);
			testUpdateVisited();
			updateUnitStatus(false);
			saveReplayData(0, null);
			return new ActionReturnCompleted();
		}
		else if(isOutsideMap(x+addX, y+addY)) {
			// The target is outside the playing field.
			updateUnitStatus(false);
			saveReplayData(0, null);
			return new ActionReturnError(Def.getCantMoveOutOfMapString());
		}
		updateUpdateVisited();
		unit.setPosition(x+addX, y+addY, true);
		testUpdateVisited();
		unit.fuelConsumtion();
		return new ActionReturnRequeue(unit.getTimeToRequeueForMovement());
	}

	public void updateUnitStatus(boolean isMoving) {
		getWarUnit().setAdvancing(isMoving);
		getWarUnit().updateStatus();
	}

	public void prepareAbortion() {
		saveReplayData(0, null);
		updateUnitStatus(false);
	}

	/**
	* Writes a replay record; a code of 1 marks the start of the move.
	*/
	public void saveReplayData(int code, Object[] stuff) {
		// Locking the shared stream keeps records of different actions from interleaving. Each
		// record is game time, class tag 3, action handle, unit handle and a flag that is true
		// only for the start record; stuff is not written. Write failures are printed and
		// otherwise ignored.
		synchronized(ReferenceHolder.getReplayLog()) {
			ObjectOutputStream out = ReferenceHolder.getReplayLog();
			try {
				// Write clock value and class value every time.
				out.writeDouble(ReferenceHolder.getClock().gameTimeNow());
				out.writeInt(3);
				// Write the rest of the parameters
				out.writeInt(getActionHandle());
				out.writeInt(getUnitHandle());
				out.writeBoolean(code == 1);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void playReplayData(int actionHandle, Object stuff[]) {}

}
