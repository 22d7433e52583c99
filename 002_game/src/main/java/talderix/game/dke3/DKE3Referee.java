package talderix.game.dke3;

import talderix.game.dke.DKEReferee;
import talderix.game.dke.Def;
import talderix.game.dke.RefereeTimerThread;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A DKE game specific game referee class. Stops the game.
 */

public class DKE3Referee extends DKEReferee {

  public void startReferee() {
    // Start game timer.
    new RefereeTimerThread(this, DefDKE3.getMaxGameTime(), DefDKE3.getMaxGameTime());
    // This runs after the timer has started, so the opening routes are set at game start.
    setInitialOpenRoute();
  }

  /**
   * Set a neutral area around all units in initial position, to simulate
   * that they once got there by an open road.
   */
  private void setInitialOpenRoute() {
    // Blue is done first and red second. Where their ranges overlap, the red force becomes the
    // last visitor.
    int initialOpenRouteRange = DefDKE3.getInitialOpenRouteRange();  
    Set<AutomatonImplDKE3> areaInRangeFromFirst = new HashSet<AutomatonImplDKE3>();
    // Find areas for all blue forces units    
    for (WarUnitDKE3 aUnit : (ArrayList<WarUnitDKE3>) getWarUnits()) {
      if (aUnit.getForce() == 1) {
        areaInRangeFromFirst.addAll(aUnit.getAutomatonsWithin(initialOpenRouteRange));
      }
    }
    // Give route, even for masked area. They still have route, only the color is "dark".
    for (AutomatonImplDKE3 anAutomaton: areaInRangeFromFirst) {
      // Only route automatons are marked, because visitor checks apply to route cells during route
      // finding.
      if (anAutomaton.isRoute()) {
        anAutomaton.setLastVisitor(1, true);
      }
    }
    // Find areas for all red forces units
    areaInRangeFromFirst.clear();
    for (WarUnitDKE3 aUnit : (ArrayList<WarUnitDKE3>) getWarUnits()) {
      if (aUnit.getForce() == 2) {
        areaInRangeFromFirst.addAll(aUnit.getAutomatonsWithin(initialOpenRouteRange));
      }
    }
    // Give route, even for masked area. They still have route, only the color is "dark".
    for (AutomatonImplDKE3 anAutomaton: areaInRangeFromFirst) {
      if (anAutomaton.isRoute()) {
        anAutomaton.setLastVisitor(2, true);
      }
    }
  }

  /**
   * The comparison is exact floating-point equality, so any other reported time does nothing.
   */
  public void timeIsUp(double gameTime) {
    // The game is over when max game time is reached.
    if (gameTime == DefDKE3.getMaxGameTime()) {
      gameOver();
    }
  }

  public void lastVisitorChanged(int lastVisitor) {
    // Do nothing.
  }

  /**
   * Finds all warunits.
   */
  private ArrayList getWarUnits() {
    Collection allUnits = ReferenceHolder.getUnitManager().getAllUnits();
    return new ArrayList(filterOutWarUnits(allUnits));
  }

  private ArrayList filterOutBeachHeadPoints(Collection allUnits) {
    ArrayList beachHeadPoints = new ArrayList();
    for (Iterator iterator = allUnits.iterator(); iterator.hasNext();) {
      Object unit = iterator.next();
      if (unit instanceof BeachHeadPoint) beachHeadPoints.add(unit);
    }
    return beachHeadPoints;
  }

  private ArrayList filterOutBasePoints(Collection allUnits) {
    ArrayList basePoints = new ArrayList();
    for (Iterator iterator = allUnits.iterator(); iterator.hasNext();) {
      Object unit = iterator.next();
      if (unit instanceof BasePoint) basePoints.add(unit);
    }
    return basePoints;
  }

  /**
   * Finds all beach head points in the game.
   */
  private ArrayList getBeachHeadPoints() {
    Collection allUnits = ReferenceHolder.getUnitManager().getAllUnits();
    return filterOutBeachHeadPoints(allUnits);
  }

  protected ArrayList getBasePoints() {
    Collection allUnits = ReferenceHolder.getUnitManager().getAllUnits();
    return filterOutBasePoints(allUnits);
  }

  private BasePoint getBasePointFor(int force) {
    for (Iterator iterator = getBasePoints().iterator(); iterator.hasNext();) {
      BasePoint basePoint = (BasePoint) iterator.next();
      if (basePoint.getBaseForForce() == force) return basePoint;
    }
    return null;
  }

  /**
   * The points are assumed to share a name. A set is captured when all points have the same
   * nonzero owner and the first point has an open route to each of the others.
   */
  private boolean isBeachHeadCaptured(ArrayList beachHeadPoints) {
    // Assume beachHeadPoints only contain the same title
    if (beachHeadPoints.isEmpty()) {
      ReferenceHolder.out.println("No points found in beachHead");
      return false;
    }
    int nrOfPoints = beachHeadPoints.size();
    BeachHeadPoint aPoint = (BeachHeadPoint) beachHeadPoints.get(0);

    int owner = aPoint.getOwner();
    if (owner == 0) { // No owner.
      ReferenceHolder.out.println("No owner of beachHead " + aPoint.getName());
      return false;
    }
    // A single owned point needs no route check.
    if (nrOfPoints < 2) {
      ReferenceHolder.out.println("Single beachHead "+ aPoint.getName() + " captured");
      return true;
    }
    for (int index = 1; index < nrOfPoints; index++) {
      BeachHeadPoint currentPoint = (BeachHeadPoint) beachHeadPoints.get(index);
      if (owner != currentPoint.getOwner()) {
        ReferenceHolder.out.println("Not the same owner of beachHead " + currentPoint.getName());
        return false;
      }
    }
    BeachHeadPoint beachHeadPoint1 = (BeachHeadPoint) beachHeadPoints.get(0);
    for (int index = 1; index < nrOfPoints; index++) {
      if (!RouteFinderDKE3.isBeachHeadRouteOpen(beachHeadPoint1, (BeachHeadPoint) beachHeadPoints.get(index))) return false;
    }
    ReferenceHolder.out.println("beachHead " + beachHeadPoint1.getName() + " captured");
    return true;
  }

  /**
   * Returns a list with the sets of beach head points that are captured.
   */
  protected ArrayList getCapturedBeachHeads() {
    ArrayList beachHeadPoints = getBeachHeadPoints(); // All beach head points.
    // This loop groups the points by name into sets of beachheads.
    ArrayList capturedBeachHeads = new ArrayList();

    ArrayList capturedPoints;
    BeachHeadPoint aPoint;
    // Points are grouped by name. Each pass takes the first point and removes every point with the
    // same name, so each group is checked exactly once.
    while (!beachHeadPoints.isEmpty()) { // Terminate only when all points are used up.
      aPoint = (BeachHeadPoint) beachHeadPoints.get(0);
      // The size of 4 is only an initial capacity, not a limit.
      capturedPoints = new ArrayList(4);
      capturedPoints.add(aPoint);
      beachHeadPoints.remove(aPoint);
      String beachHeadName = aPoint.getName();
      for (Iterator iterator = beachHeadPoints.iterator(); iterator.hasNext();) {
        BeachHeadPoint currentPoint = (BeachHeadPoint) iterator.next();
        if (currentPoint.getName().equals(beachHeadName)){
          capturedPoints.add(currentPoint);
          iterator.remove();
        }
      }
      // At this stage we have a full set of points (map keys) for a singel beachhead.
      if (isBeachHeadCaptured(capturedPoints)) {
        capturedBeachHeads.add(capturedPoints);
      }
    }
    return capturedBeachHeads;
  }

  /**
   * Result rules: no captured set means 0. The first captured set with an open route to its
   * owner's base sets the winner. A second owner with an open route makes it a tie, 0.
   */
  private void decideWinner() {
    winningForce = 0;
    ArrayList capturedPointSets = getCapturedBeachHeads();

    if (capturedPointSets.isEmpty()) return; // No beachheads captured
    ArrayList basePoints = getBasePoints();
    // For all beachheads "captured".
    // Check that all captured beachheads has the same owner. (Otherwise: bad luck!)
    // Formally check that all routes from each beachhead to the base are open.
    ArrayList aBeachHeadPointSet;
    BeachHeadPoint aBeachHeadPoint;
    for (Iterator iterator = capturedPointSets.iterator(); iterator.hasNext();) {
      aBeachHeadPointSet = (ArrayList) iterator.next();
      aBeachHeadPoint = (BeachHeadPoint) aBeachHeadPointSet.get(0);
      if (winningForce == 0) {
        // Is there an open route from this beachhead to it's home base?
        BasePoint homeBase = getBasePointFor(aBeachHeadPoint.getOwner());
        if (RouteFinderDKE3.isGameEventPointRouteOpen(aBeachHeadPoint, homeBase)) {
          // All is fine for the first beach head. Declare the owner a contender.
          winningForce = aBeachHeadPoint.getOwner();
        }
      } else {
        // There is a contender already, check if this point conflicts.
        if (winningForce != aBeachHeadPoint.getOwner()) {
          // Another contender?
          BasePoint homeBase = getBasePointFor(aBeachHeadPoint.getOwner());
          if (RouteFinderDKE3.isGameEventPointRouteOpen(aBeachHeadPoint, homeBase)) {
            // Yes, a second contender has an open route to its base. It's a tie!
            winningForce = 0;
            return;
          }
          // Otherwise it has no route to its home base and is ignored.
        }
      }
    }
  }

  /**
   * Stops the game, decides the winner and reports the result.
   */
  protected void gameOver() {
    // The order matters: scoring and winner must be settled before the results are written and the
    // client is told.
    stopGame();
    calculateScore();
    decideWinner();
    writeResult();
    String winnerText = Def.getWinnerIsString() + Def.getForceName(winningForce);
    ReferenceHolder.getClient().gameOver(winnerText);
    ReferenceHolder.out.println("Game stoped by referee, game over.");
  }

  public void writeResult() {
    writeResult(ReferenceHolder.out);
    writeSpecifiedResult(ReferenceHolder.out);
    // The log gets the unit details as well, but only when a log exists.
    if (ReferenceHolder.log != null) {
      writeResult(ReferenceHolder.log);
      writeSpecifiedResult(ReferenceHolder.log);
      writeUnitsSpecification(ReferenceHolder.log);
    }
  }

  private void writeResult(PrintWriter writer) {
    writer.println("************ Game Result *************");
    writer.println("Winner   : "+Def.getForceName(winningForce));
    writer.println("Game ended at "+ReferenceHolder.getTimeString().getGameTime()+" game time.");
    writer.println("Game type: " + gameType);
    writer.println("******** End of Game Result **********");
    writer.println();
  }

  private void writeSpecifiedResult(PrintWriter writer) {
    writer.println("************ Specified Result *************");
    writer.println(Def.getForceName(1)+" remaining units       : "+blueRemainingUnits);
    writer.println(Def.getForceName(1)+" score from WarUnits   : "+blueWarUnitsPoints);
    writer.println(Def.getForceName(2)+" remainging units      : "+redRemainingUnits);
    writer.println(Def.getForceName(2)+" score from WarUnits   : "+redWarUnitsPoints);
    writer.println("******** End of Specified Result **********");
    writer.println();
  }

  private void writeUnitsSpecification(PrintWriter writer) {
    writer.println("************ War Units *************");
    Collection allWarUnits = filterOutWarUnits(ReferenceHolder.getUnitManager().getAllUnits());
    Unit unit;
    for (Iterator iterator = allWarUnits.iterator(); iterator.hasNext();) {
      unit = (Unit) iterator.next();
      unit.printWriteMe(writer);
      writer.println();
    }
    writer.println("************ End of War Units *************");
    writer.println();
    writer.println("************ BeachHead Points *************");
    Collection allBeachHeadPoints = filterOutBeachHeadPoints(ReferenceHolder.getUnitManager().getAllUnits());
    Unit beachHeadPoint;
    for (Iterator iterator = allBeachHeadPoints.iterator(); iterator.hasNext();) {
      beachHeadPoint = (Unit) iterator.next();
      beachHeadPoint.printWriteMe(writer);
      writer.println();
    }
    writer.println("************ End of BeachHead Points *************");
    writer.println();
  }
}
