package talderix.game.dke3;

import talderix.game.dke.Def;
import talderix.game.dke.WarUnit;
import talderix.server.automaton.AutomatonMap;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The unit DKE interface for all ww2 units.
 * <p>
 * All game specific logic for units resides inside this class.
 * <p>
 * <code>WarUnit</code> take care of the whole game logic
 *
 * @see talderix.game.dke.WarUnit
 */
public class WarUnitDKE3 extends WarUnit {

    //used for autofiring units
    private boolean autoFire;

   /**
    * Part of the unit interface.
    */
    public void init() {

        super.init();
        // Set the blocked actions if autoFire is off
        if (getUnitType().getActionNames().contains(DefDKE3.getAutoFireOffActionName())) {
            // Autofire starts off, so the off action is blocked until autofire is enabled; unit
            // types without that action get no block.
            addBlockedAction(DefDKE3.getAutoFireOffActionName());
        }
    }
    /**
     * Returns true if the unit shoots
     * when a unit comes within the maximum range
     */
    public boolean isAutoFire() {
        return this.autoFire;
    }
    /**
     * Sets the unit to autofire
     * when a unit comes within the maximum range
     */
    public void setAutoFire(boolean autoFire) {
        this.autoFire = autoFire;
    }

    /**
     * Check if the unit is ready for auto indirect fire.
     *
     * @return <code>true</code> if the unit is ready to fire.
     */
    public boolean isReadyForAutoIndirectFire() {

        // Check for indirect fire factor
        if (getIndirectFireFactor() < 1) {
            return false;
        }
        // Check rest of a bunch of boolean properties
        if (isMarching() ||
            isAdvancing() ||
            isReloading() ||
            isFiringIndirect() ||
            isRegainingStrength()) {
            return false;
        }
        return true;
    }
    /**
     * Returns the nearest enemy unit within indirect fire range
     * that is in combat and not destroyed.
     *
     * @return Unit target, or <code>null</code> if none.
     */
    public Unit getTargetForAutoIndirectFire() {

        Iterator unitIter=ReferenceHolder.getUnitManager().getAllUnits().iterator();
        Unit nearestUnit;
        WarUnit nearestWarUnit;

        //use a treeMap to store the distances
        TreeMap distanceSet = new TreeMap();

        //collect enemy warunits in range and in combat sorted by distance
        while (unitIter.hasNext()) {
            nearestUnit = (Unit)unitIter.next();
            if (nearestUnit instanceof WarUnit) {
                double distanceToUnit = getDistanceToUnit(nearestUnit);
                // The range check uses the shared Def limit, not a per-unit range.
                if (Def.isWhithinIndirectFireRange(distanceToUnit)) {
                    nearestWarUnit = (WarUnit)nearestUnit;
                    // Only units of another force that are in combat and alive become candidates,
                    // so an enemy at the same distance cannot replace one in the map.
                    if (this.getForce()!=nearestWarUnit.getForce() &&
                        nearestWarUnit.isInCombat() && !nearestWarUnit.isDestroyed()) {
                        distanceSet.put(new Double(distanceToUnit),nearestWarUnit);
                    }
                }
            }
        }

        //get the first
        unitIter = distanceSet.values().iterator();
        //now check for inCombat and return the first enemy
        while (unitIter.hasNext()) {
            nearestWarUnit = (WarUnit)unitIter.next();
            //Only target a unit that is in combat and still alive
            if (nearestWarUnit.isInCombat() &&
                !nearestWarUnit.isDestroyed()) {
                return nearestWarUnit;
            }
        }

        return null;
    }

    /**
     * Get the distance to a unit using position property.
     */
    private double getDistanceToUnit(Unit unit) {

        double x1 = this.getX();
        double y1 = this.getY();
        double x2 = unit.getX();
        double y2 = unit.getY();
        // Straight-line Euclidean distance from the unit positions; for example, offsets 3 and 4
        // give 5.
        return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
    }

    //DKE 3 generic methods
    /**
     * Returns the indirect fire extend time for this unit.
     */
    public double getIndirectFireExtendTime() {

        return DefDKE3.getIndirectFireExtendTime(this);
    }
    /**
     * Returns the reload extend time for this unit.
     */
    public double getReloadExtendTime() {

        return DefDKE3.getReloadExtendTime();
    }
    /**
     * Returns the time to show indirect fire.
     */
    public double getTimeToShowIndirectFire() {

        return DefDKE3.getTimeToShowIndirectFire();
    }
    /**
     * Returns the disturb time for this unit.
     */
    public double getDisturbedTime() {

        return DefDKE3.getDisturbedTime();
    }
    /**
     * Returns the combat extend time for this unit.
     */
    public double getCombatExtendTime() {

        return DefDKE3.getCombatExtendTime();
    }
    /**
     * Returns the recover strength time for this unit.
     */
    public int getRegainStrengthTime() {

        return DefDKE3.getRegainStrengthTime();
    }
    /**
     * Return a collection of all automatons within given distance.
     * <p>
     * The distance is the radius.
     * If distance is 0 it returns automaton unit stands on.
     */
    public Collection getAutomatonsWithin(int distance) {

        //initialize set of automatons
        ArrayList automatons = new ArrayList(distance*distance);

        //get location of unit
        int ux = getIntX();
        int uy = getIntY();

        AutomatonMap automatonMap = ReferenceHolder.getAutomatonMap();
        //for all positions in square around unit
        for (int y = uy-distance; y<=uy+distance; y++) {
            for (int x = ux-distance; x<=ux+distance; x++) {
                //if not in valid position continue to next
                if (!automatonMap.areValidCoordinates(x,y)) {
                    continue;
                }
                //if not in circle of radius continue to next
                int dx = x - ux;
                int dy = y - uy;
                // Keeps only cells inside the circle; at distance 1 the four diagonals, about 1.41
                // away, are dropped, leaving 5 cells.
                if (Math.sqrt(dx*dx+dy*dy) > distance) {
                    continue;
                }
                //get automaton at given location and add to set
                automatons.add(automatonMap.getAutomaton(x,y));
            }
        }

        //return
        return automatons;
    }

    /**
     * Returns the time to requeue to allow movement.
     */
    protected double getTimeToRequeueForMovement() {

       // The default wait factor of 0.9 requeues slightly before a full tile time has passed.
       return this.getTimeToRequeueForMovement(0.9);
    }
    /**
     * Returns the time to requeue to allow movement.
     */
    protected double getTimeToRequeueForMovement(double StandardTimeToWait) {
        //(wait factor * time per tile) / (speed * disturbedFactor / terrain denominator * speed aspect * fuel factor)
        double totalTimeToMovement = 150; //in seconds
        double disturbedFactor = 1;

        double unitSpeed   = DefDKE3.getSpeed(getStringProperty(DefDKE3.getMovementPropertyString()));
        if (isDisturbed()) {
            disturbedFactor = DefDKE3.getDisturbedPerformanceFactor();
        }
        double terrainDenominator = DefDKE3.getTerrainSpeedDenominator(getGroundState());
        double speedAspect   = DefDKE3.speedFactorConverter(getSpeedFactor());
        double fuelAspect = getFuelLevelSpeedFactor();

        // For example, with factor 0.9, speed 1, no disturbance, terrain 1, aspect 1 (factor 2)
        // and fuel 1, this gives 0.9*150/2 = 67.5 seconds. A zero speed, disturbance or fuel
        // factor divides by zero.
        return StandardTimeToWait*totalTimeToMovement / (unitSpeed * disturbedFactor / terrainDenominator * speedAspect * fuelAspect);
    }

    /**
     * Part of the unit interface.
     * <br>
     * Not needed in this version.
     */
    public void sendCombatEndedMessage(int ownLosses, int enemyLosses) {
     //Do nothing
    }

    /**
     * Updates the status property.
     */
    public void updateStatus() {

           // Each active state adds one newline-terminated line; with no active state a single
           // space is stored instead of an empty string.
           if (isUnderAttack() || isUnderIndirectFire() ||
               isAttacking() || isFiringIndirect()  || isDisturbed() ||
               isMarching() || isAdvancing() ||
               isReloading() || isRegainingStrength()) {
               // Set status property
               String statusMessage =
                   (isDisturbed()?"Disturbed\n":"")+
                   (isAttacking()?"Attacking\n":"")+
                   (isReloading()?"Reloading\n":"")+
                   (isRegainingStrength()?"Recovering\n":"")+
                   (isUnderAttack()?"Under attack\n":"")+
                   (isFiringIndirect()?"Firing indirect\n":"")+
                   (isUnderIndirectFire()?"Under fire\n":"")+
                   (isMarching()?"Moving\n":"")+
                   (isAdvancing()?"Advancing\n":"");

               setProperty(Def.getStatusPropertyString(), statusMessage);
           } else {
               setProperty(Def.getStatusPropertyString(), " ");
           }

           //for replay
           if (!ReferenceHolder.inReplayMode())
           saveReplayData(UPDATE_STATUS, new Object[] {null});
    }


    /**
     * Identifier for this status update in the replay data.
     */
    private final int UPDATE_STATUS = 10;
}
