/*
 * Moves a WarUnit along a road path. initiate requires the unit to stand on a route automaton,
 * moves a non-road target to a neighbouring road cell, and asks RouteFinder for the cells in
 * between, storing any failure in message. checkPoint then steps toward each route cell in turn,
 * advancing marchRouteIndex as cells are reached, and reuses MoveAction's step, visited-marking
 * and replay helpers. Like a plain move, it pauses rather than ends while the unit is in combat or
 * firing indirectly.
 */
package talderix.game.dke;

import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnError;
import talderix.server.core.ActionReturnRequeue;
import talderix.server.core.ReferenceHolder;
import talderix.server.visibility.Point;

/**
 * This action lets a unit march along roads from it's current position
 * to a given point.
 * Parameters:
 * See MoveAction.
 */
public class MarchAction extends MoveAction {

	Point[] marchRoute;
	int marchRouteIndex = 0;
	Point start;
	/**
	 * Chosen once per action in [-0.5, 0.5) and added to each waypoint's cell centre (+0.5), so
	 * the aimed point always lies inside that cell.
	 */
	double offsetX = (Math.random()-.5);
	double offsetY = (Math.random()-.5);

	public void initiate(int actionHandle, int unitHandle) {
		throw new IllegalArgumentException(
			"This action must be instanciated with a point as an argument."
		);
	}

	public void initiate(int actionHandle, int unitHandle, double x, double y) {
		super.initiate(actionHandle, unitHandle, x, y);
		if(message != null) {
			return;
		}
		int unitIntX =
			ReferenceHolder.getUnitManager().getUnit(unitHandle).getIntX();
		int unitIntY =
			ReferenceHolder.getUnitManager().getUnit(unitHandle).getIntY();
		AutomatonImpl start =
			(AutomatonImpl)ReferenceHolder.getAutomatonMap()
				.getAutomaton(unitIntX, unitIntY);
		if(!start.isRoute()) {
			message = Def.getMustStartOnRouteString();
			return;
		}
		int intX = (int)x;
		int intY = (int)y;
		AutomatonImpl end =
			(AutomatonImpl)ReferenceHolder.getAutomatonMap()
				.getAutomaton(intX, intY);
		// The 3x3 block around the target is scanned row by row, y offset outer and x offset
		// inner, and the first road cell becomes the new target argument.
		if(!end.isRoute()) {
			// Look for a route among the neighbouring automatons.
			boolean found = false;
			for(int i = -1; i < 2 && !found; ++i) {
				for(int ii = -1; ii < 2 && !found; ++ii) {
					// Neighbours off the map are skipped.
					if(!ReferenceHolder.getAutomatonMap().areValidCoordinates(intX+ii, intY+i)) {
						continue;
					}
					end = (AutomatonImpl)ReferenceHolder.getAutomatonMap().
						getAutomaton(intX+ii, intY+i);
					if(end.isRoute()) {
						setArgumentX(x+ii);
						setArgumentY(y+i);
						found = true;
					}
				}
			}
			if(!found) {
				message = Def.getMustEndOnRouteString();
				return;
			}
		}
		marchRoute = RouteFinder.findRoute(
			start,
			new Point(unitIntX, unitIntY),
			end,
			new Point(intX, intY)
		);
		if(marchRoute == null) {
			message = "No route found!";
			return;
		}
		this.start = new Point(unitIntX, unitIntY);
	}

	public void initiate(int actionHandle, int unitHandle, int targetHandle){
		throw new IllegalArgumentException(
			"This action must be instanciated with a point as an argument."
		);
	}

	public ActionReturn checkPoint() {

		if(getUnit().isDestroyed()) {
			saveReplayData(0, null);
			return new ActionReturnCompleted();
		}
		WarUnit unit = getWarUnit();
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
			markAsVisited(intX,intY);
			expandVisitedToRouteWidth(intX, intY,
				Math.abs(addX) > Math.abs(addY) ? 1 : 0
			);
			updateUnitStatus(true);
			firstRun = false;
		}
		// An empty route ends with an error before any step is taken; for a non-empty route a
		// diagnostic is printed as well.
		if(marchRouteIndex >= marchRoute.length) {
			if(marchRouteIndex != 0) {
				System.out.println(
					"MarchAction: Något är konstigt, "+
					"marchRouteIndex = "+marchRouteIndex+
					"marchRoute.length = "+marchRoute.length
				);
			}
			saveReplayData(0, null);
			return new ActionReturnError();
		}
		double nextX = marchRoute[marchRouteIndex].x+0.5+offsetX;
		double nextY = marchRoute[marchRouteIndex].y+0.5+offsetY;
		// Within one step length on both axes the waypoint counts as reached. Its cell is marked
		// visited if the unit is not already in it, and after the last waypoint the unit is placed
		// exactly on it.
		if(isCloseEnough(nextX, nextY)) {
			if(unit.getIntX() != (int)nextX || unit.getIntY() != (int)nextY) {
				markAsVisited((int)nextX, (int)nextY);
			}
			++marchRouteIndex;
			if(marchRouteIndex >= marchRoute.length) {
				updateUpdateVisited();
				unit.setPosition(nextX, nextY, true);
				testUpdateVisited();
				updateUnitStatus(false);
				saveReplayData(0, null);
				return new ActionReturnCompleted();
			}
			nextX = marchRoute[marchRouteIndex].x+0.5+offsetX;
			nextY = marchRoute[marchRouteIndex].y+0.5+offsetY;
		}
		double x = unit.getX();
		double y = unit.getY();
		double speed;
		AutomatonImpl automaton = (AutomatonImpl)ReferenceHolder.getAutomatonMap().getAutomaton(unit.getIntX(), unit.getIntY());
		// On a road the step equals the distance to the waypoint when that distance is at most
		// 2.2, so a waypoint 1.5 away is reached in one step of length 1.5. Farther waypoints and
		// off-road cells use the standard step length, and that length also drives fuel use and
		// the requeue delay.
		if(automaton.isRoute()) {
			double dx = nextX-x;
			double dy = nextY-y;
			speed = Math.sqrt(dx*dx+dy*dy);
			if(speed > 2.2) {
				speed = Def.getStepLength();
			}
		}
		else {
			speed = Def.getStepLength();
		}
		calcAddXAddY(nextX, nextY, speed);
		if(unit.cantMoveTo(getAutomatonState((int)(x+addX), (int)(y+addY)))) {
			updateUnitStatus(false);
			saveReplayData(0, null);
			return new ActionReturnError(Def.getCantMoveToWaterString());
		}
		updateUpdateVisited();
		unit.setPosition(x+addX, y+addY, true);
		testUpdateVisited();
		unit.fuelConsumtion(speed);
		return new ActionReturnRequeue(unit.getTimeToRequeueForMovement(speed));
	}

	/**
	 * Sets the marching flag instead of MoveAction's advancing flag.
	 */
	public void updateUnitStatus(boolean isMoving) {
		getWarUnit().setMarching(isMoving);
		getWarUnit().updateStatus();
	}

	public void prepareAbortion() {
		updateUnitStatus(false);
		saveReplayData(0, null);
	}

}
