/*
 * Gives a map unit combat, indirect-fire, fuel, ammunition, health and status behaviour, and
 * records every state change for replay. A melee starts when the attacker calls attack(target).
 * The target's initUnderAttack either accepts the fight or returns the unit it is already
 * fighting, which the newcomer then joins through brothersInArms. combatEnded, called on the
 * attacker, gets packed result codes from Def and applies the defender's result first, then its
 * own. combatResult shares losses among joined units and clears all combat links. Setters write a
 * replay entry when not in replay mode, and playReplayData maps each stored code back to the same
 * setter.
 */
package talderix.game.dke;

import talderix.server.automaton.AutomatonMap;
import talderix.server.core.Action;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.replaymanager.ReplayReady;
import talderix.server.visibility.Point;

import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * init() must run after the unit's properties are loaded, because the fuel, ammunition and health
 * caps and baselines stay -1 until then.
 */
public abstract class WarUnit extends Unit implements ReplayReady{ 
  /**
   * Automaton state of the cell under the unit, refreshed by setPosition(double,double,boolean).
   * Def uses it as the terrain key for speed, defence and indirect-fire protection.
   */
  private int groundState;
  private double currentSpeed = 10.0;
  private double maxSpeed = 10.0;
  /**
   * Stays null until the first updateZoneOfControll call, which decides whether to mark every
   * visible point or only the difference.
   */
  private Vector zoneOfControll= null;
  /**
   * Set to -1 by the constructor until setForce runs. Units whose force values differ are treated
   * as enemies in attack and range searches.
   */
  private int force;
  /**
   * Adds up every factor passed to underIndirectFire during one barrage, and
   * underIndirectFireCompleted resets it to 0.
   */
  private int underIndirectFireFactor= 0;
  /**
   * Handle of the most recent DisturbedDelayAction. resetDisturbed acts only on a matching handle,
   * so an older delay firing late cannot end a newer disturbance.
   */
  private int disturbedDelayActionHandle= -1;
  /**
   * Units that joined this unit's fight through joinForCombat. Their attack and defence values are
   * added to this unit's own, and they share its losses. combatResult and resetCombatants empty
   * the list.
   */
  private Vector brothersInArms = new Vector();
  private WarUnit supports = null;
  private WarUnit inCombatWhith = null;
  private boolean underAttack = false;
  private boolean attacking = false;
  private boolean firingIndirect = false;
  private boolean underIndirectFire = false;
  private boolean disturbed = false;
  private boolean marching = false;
  private boolean advancing = false;
  private boolean reloading = false;
  /**
   * These public flags are set outside this class. setPosition skips the automatic attack search
   * while attackInitiated or underAttackInitiated is true.
   */
  public boolean underAttackInitiated = false;
  public boolean attackInitiated = false;
  public boolean regainingStrength = false;
  /**
   * Each of these fields is -1 until init() copies the matching property value into it.
   */
  private int initialFuelLevel = -1;
  private int initialAmmunitionLevel = -1;
  private double fuelLevel = -1;
  private int initialHealth = -1;
  private int lowestHealth = -1;
  
  /**
   * Replay command codes written by saveReplayData and switched on in playReplayData. Entries
   * already in a log are read back with these numbers, so the values must not change.
   */
  private final int SET_POSITION               =  1;
  private final int DECREASE_HEALTH            =  2;
  private final int SET_FIRING_INDIRECT        =  3;
  private final int SET_UNDER_INDIRECT_FIRE    =  5;
  private final int SET_DISTURNED              =  6;
  private final int SET_MARCHING               =  7;
  private final int SET_ADVANCING              =  8;
  private final int SET_RELOADING              =  9;
  private final int UPDATE_STATUS              = 10;
  private final int SET_ATTACKING              = 11;
  private final int SET_UNDER_ATTACK           = 12;
  private final int SET_SPEED_FACTOR           = 13;
  private final int DECREASE_FUEL_LEVEL        = 14;
  private final int SET_RELOAD_PROPERTY        = 15;
  private final int DECREASE_AMMUNITION_LEVEL  = 16;
  private final int SET_REGAINING_STRENGTH     = 17;
  private final int SET_REGAIN_STRENGTH_PROPERTY = 18;
  private final int SEND_UNIT_MESSAGE          = 19;
  private final int PERFORM_RETREAT_TO         = 20;

  public WarUnit(){
    force = -1;
  }
  
  /**
   * Captures the starting fuel, ammunition and health. They serve as upper caps in
   * decreaseFuelLevel and decreaseAmmunitionLevel and as bounds in regainStrength. Before this
   * runs, initialFuelLevel is -1, so any decreaseFuelLevel call would clamp fuel to 0.
   */
  public void init(){
    initialFuelLevel = getFuelLevelProperty();
    fuelLevel = initialFuelLevel;
    initialAmmunitionLevel = getAmmunitionLevel();
    initialHealth = getHealth();
    lowestHealth = initialHealth;
  }

  public void markAsDestroyed(){
    // The warning is sent, and recorded, before the base class marks the unit destroyed.
    sendUnitMessage(Def.getUnitDestroyedWarningString());
    super.markAsDestroyed();
  }
  
  public int getGroundState(){
    return groundState;
  }

  protected double getTimeToRequeueForMovement(){
    // 0.9 is the default correction factor passed to the two-argument overload.
    return getTimeToRequeueForMovement(0.9);
  }

  /**
   * Returns the delay before the next movement step: 150 times the correction factor, divided by
   * the effective speed. Effective speed is evaluated left to right as base speed times
   * disturbance penalty, divided by the terrain denominator, times the speed-factor conversion and
   * the fuel factor. For example, speed 10, no disturbance, terrain 2 and both factors 1 give 10/2
   * = 5, so the delay is 0.9*150/5 = 27.
   */
  protected double getTimeToRequeueForMovement(double delayCorrectionFactor){
    String movementProperty = getStringProperty(Def.getMovementPropertyString());
    double disturbedPenalty = 1.0;
    if (isDisturbed()) {
      disturbedPenalty = Def.getDisturbedPerformanceFactor();
    }
    double terrainPenalty = Def.getTerrainSpeedDenominator(groundState);
    double tempomatten = Def.speedFactorConverter(getSpeedFactor());
    double fuellevelpenalty = getFuelLevelSpeedFactor();

    return (delayCorrectionFactor*150.0)/((Def.getSpeed(movementProperty)*disturbedPenalty)
                                                          /terrainPenalty*tempomatten*fuellevelpenalty);
  }

  public void setPosition(double x, double y) {
    // Moves without searching for enemies to attack.
    setPosition(x, y,false);
  }

  public void setPosition(double x, double y,boolean checkAttack) {
    super.setPosition(x,y);
    // The double position is truncated to an int cell to look up the terrain state.
    groundState = ReferenceHolder.getAutomatonMap().getAutomaton((int)x,(int)y).getState();

    if(checkAttack){
      // Only a live unit with a positive attack factor that is not already starting or receiving
      // an attack looks for a target.
      int attackFactor = getAttackFactor();
      if(attackFactor > 0 && !isDestroyed() && !attackInitiated && !underAttackInitiated){
        Iterator it = ReferenceHolder.getUnitManager().getAllUnits().iterator();
        boolean run = true;
        
        // The loop stops at the first live enemy strictly closer than Def.getAttackRadius(), so a
        // single move creates at most one AutoAttackAction. Which enemy is chosen depends on the
        // order getAllUnits iterates in.
        while(it.hasNext() && run){
          Object o = it.next();
          if(o instanceof WarUnit){  
            WarUnit w = (WarUnit)o;
            if(!w.isDestroyed() && w.getForce() != getForce()){
              double difx =  w.getX() - getX();
              double dify =  w.getY() - getY();
              if(Math.sqrt(difx*difx + dify*dify) < Def.getAttackRadius()){
                run = false;
                // Creating the action is the whole effect; no reference to it is kept here.
                new AutoAttackAction(getHandle(),w.getHandle());
              }
            }
          } 
        }
      }
    }
    // In replay mode these setters are driven by playReplayData, so recording is skipped and the
    // log is not written a second time.
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_POSITION,new Object[]{new Double(x),new Double(y)});
    }
  }
  
  //--------------------Combat Management----------------------
  public void setAttacking(boolean attacking) {
    this.attacking = attacking;
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_ATTACKING,new Object[]{new Boolean(attacking)});
    }
 }
 
 public void setUnderAttack(boolean underAttack) {
    this.underAttack = underAttack;
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_UNDER_ATTACK,new Object[]{new Boolean(underAttack)});
    }
 } 

  public boolean getAttacking(){
    return attacking;
  }

  public boolean getUnderAttack(){
    return underAttack;
  }

  public void setSupports(WarUnit supporter){
    this.supports = supporter;
  }

  public WarUnit getSupports(){
    return this.supports;
  }

  //Called from an attacking unit
  public boolean attack(WarUnit traget){
    // Returns true when this unit starts a new fight as the main attacker. Returns false when the
    // target was already fighting, in which case this unit joins that fight instead.
    WarUnit combatWith = traget.initUnderAttack(this);
    if(combatWith == null){
      //No other units defend traget, start combat
      setInCombatWhith(traget);
      setAttacking(true);
      updateStatus();
      return true;
    } else {
      //Other units are already defending traget, join them.
      combatWith.joinForCombat(this);
      // combatWith is whatever unit the target is already fighting. This unit adds itself to
      // combatWith's supporters and copies its opponent and its attacking and under-attack flags.
      this.setSupports(combatWith);
      setInCombatWhith(combatWith.getInCombatWhith());
      setAttacking(combatWith.getAttacking());
      setUnderAttack(combatWith.getUnderAttack());
      updateStatus();
      return false;
    }
  }

  //Called from defending unit
  public WarUnit initUnderAttack(WarUnit attacker){
    if(isInCombat()){
      return getInCombatWhith();
    } else {
      setInCombatWhith(attacker);
      setUnderAttack(true);
      sendUnitMessage(Def.getCombatWarningString());
      new UpdateStatusAction(getHandle());
      return null;
    }
  }
    
  public void joinForCombat(WarUnit supporter){
    // Each added supporter counts toward this unit's attack and defence values and shares its
    // losses until the list is cleared.
    brothersInArms.add(supporter);
  }

  /**
   * Must be called on the main attacker while it is attacking and its opponent is under attack.
   * Otherwise it prints both flags and ends the JVM.
   */
  public void combatEnded(){
    if(!(getAttacking() && getInCombatWhith().getUnderAttack()) ){
      System.out.println("WarUnit.combatEnded() N\u00e5got har g\u00e5tt snett, getAttacking() = " +
                         getAttacking() + " getInCombatWhith().getUnderAttack() = " +
                         getInCombatWhith().getUnderAttack());
      System.exit(1);
    }
    // Def returns two packed results: [0] for the attacker and [1] for the defender. The low three
    // bits (0x7) hold losses, and combatResult reads 0x10 as retreat, 0x20 as destroyed and 0x40
    // as guard.
    int [] resutltOfCombat = Def.getResutltOfCombat(getAttackValue(),getInCombatWhith().getDefenceValue());
    // The defender's position is read before its result is applied. The attacker's own result
    // later uses this position as the enemy location for retreat direction.
    double inCombatWhithStartX = getInCombatWhith().getX();
    double inCombatWhithStartY = getInCombatWhith().getY();

    WarUnit attackedUnit = getInCombatWhith();
    double inCombatWhithAfterX = attackedUnit.getX();
    double inCombatWhithAfterY = attackedUnit.getY();
    // Resetting happens before combatResult, so the publicCheck calls below run on whatever state
    // the result leaves behind.
    attackedUnit.resetUpdatedActions();
    attackedUnit.resetUpdatedProperties();
    //Send defenders resutlt first
    attackedUnit.combatResult(resutltOfCombat[1], resutltOfCombat[0],getX(),getY());
    // A destroyed defender is removed from the unit manager and the visibility filter at the
    // coordinates it had before its result was applied.
    if(attackedUnit.isDestroyed()){
      ReferenceHolder.getUnitManager().deleteUnit(attackedUnit,
                                                  inCombatWhithAfterX,
                                                  inCombatWhithAfterY);
      ReferenceHolder.getVisibilityFilter().deleteUnit(attackedUnit,
                                                       inCombatWhithAfterX,
                                                       inCombatWhithAfterY);
    } else {
      //The mowment of the in combat with unit got reseting here.
      ReferenceHolder.getActionProcessor().publicCheckChangedPosition(inCombatWhithAfterX, inCombatWhithAfterY,attackedUnit);
      // A surviving defender is passed through the action processor's position, property and
      // block-list checks.
      ReferenceHolder.getActionProcessor().publicCheckChangedProperties(attackedUnit);
      ReferenceHolder.getActionProcessor().publicCheckActionBlocklist(attackedUnit);
    }


    // A retreating or destroyed defender sets the 0x40 bit on the attacker's result. For example,
    // attacker 0x02 with defender 0x13 (retreat plus 3 losses) becomes 0x42. The attacker's result
    // is applied last, after the defender's side is complete.
    if((resutltOfCombat[1] & 0x10) == 0x10 || getInCombatWhith().isDestroyed()){
      resutltOfCombat[0] = (resutltOfCombat[0] | 0x40);
    }
    
    //Apply the attacker's own result last
    combatResult(resutltOfCombat[0], resutltOfCombat[1],
                 inCombatWhithStartX,inCombatWhithStartY);
  }

  public void combatResult(int resutltOfCombat, int enemysResult,
                           double enemyX, double enemyY){
    //Split losses
    int losses = resutltOfCombat & 0x7;
    // With supporters present, losses are split into equal integer shares, and this unit keeps the
    // remainder. For example, 5 losses and 2 supporters give each supporter 5/3 = 1, and this unit
    // takes 5%3 + 1 = 3, so the 5 losses are all accounted for.
    if(!brothersInArms.isEmpty()){
      int localLosses = losses / (brothersInArms.size() + 1);
      // The loss bits and the 0x40 bit are stripped before the share is added. The retreat and
      // destroyed bits stay, so every supporter can also retreat or be destroyed.
      int supportersResult = ((resutltOfCombat & ~7) & ~0x40) + localLosses;
      Enumeration enumeration = brothersInArms.elements();
      while(enumeration.hasMoreElements()){
        WarUnit unit = (WarUnit)enumeration.nextElement();
        double unitX = unit.getX();
        double unitY = unit.getY();
        // Each supporter is handled like the defender in combatEnded: reset, apply its result,
        // then delete it or run the processor checks.
        unit.resetUpdatedActions();
        unit.resetUpdatedProperties();
        // The call recurses, so a supporter that has its own supporters splits its share again.
        unit.combatResult(supportersResult,
                          enemysResult,
                          enemyX,
                          enemyY);
        if(unit.isDestroyed()){
          ReferenceHolder.getUnitManager().deleteUnit(unit,unitX,unitY);
          ReferenceHolder.getVisibilityFilter().deleteUnit(unit,unitX,unitY);
        } else {
          ReferenceHolder.getActionProcessor().publicCheckChangedPosition(unitX, unitY,unit);
          ReferenceHolder.getActionProcessor().publicCheckChangedProperties(unit);
          ReferenceHolder.getActionProcessor().publicCheckActionBlocklist(unit);
        }
      }
      // Own losses are the remainder of the split plus one equal share.
      losses = (losses % (brothersInArms.size() + 1)) + localLosses;
      brothersInArms.clear();
    }

    
    boolean destroyed = ( (resutltOfCombat & 0x20) == 0x20);
    boolean retreat = ( (resutltOfCombat & 0x10) == 0x10);
    boolean guard = ( (resutltOfCombat & 0x40) == 0x40);
    
    if(destroyed){
      // A destroyed result removes all remaining health, which brings health to 0 and marks the
      // unit destroyed inside decreaseHealth.
      decreaseHealth(getHealth());
    } else {
      if(retreat && !isDestroyed()){
        // The retreat move happens before losses are applied.
        retreatAfterCombat(enemyX,enemyY);
      }
      if(guard && !isDestroyed()){
      }
      decreaseHealth(losses);
    }

    //Comon for all combat result    
    setInCombatWhith(null);
    // Teardown common to every outcome, including destruction: links and flags are cleared, then
    // combat fuel and a random ammunition amount are consumed.
    setSupports(null);
    setAttacking(false);
    setUnderAttack(false);
    decreaseFuelLevel(Def.getFuelConsumptionCombat());
    consumeAmmunition();
    // Enemy losses come from the low bits of the enemy's result. Own losses are this unit's share
    // after the split.
    sendCombatEndedMessage(losses,enemysResult & 0x7); 
    updateStatus();
  }

  public void sendCombatEndedMessage(int ownLosses, int enemyLosses){
    sendUnitMessage(Def.getCombatEndedString()+"\n"+
                    Def.getEnemyLossesString()+enemyLosses+"\n"+
                    Def.getOwnLossesString()+ownLosses+"\n");
  }

  /**
   * Picks a retreat direction from the force's retreat base and the enemy position, then moves as
   * far along it as the terrain allows. atan2 takes (dx, dy), so angles are measured from the +y
   * axis toward +x, matching the sin-for-x and cos-for-y steps below. Both angles are normalised
   * into [0, 2π).
   */
  public void retreatAfterCombat(double enemyX, double enemyY){
    double x = getX();
    double y = getY();
    double baseX = Def.getRetreatBase(getForce())[0];
    double baseY = Def.getRetreatBase(getForce())[1];

    double baseDifX = baseX-x;
    double baseDifY = baseY-y;
    double enemyDifX = enemyX-x;
    double enemyDifY = enemyY-y;
    double angleBase = Math.atan2(baseDifX,baseDifY);
    double angleEnemy = Math.atan2(enemyDifX,enemyDifY);
    if(angleBase < 0.0){
      angleBase = angleBase + 2*Math.PI;
    }
    if(angleEnemy < 0.0){
      angleEnemy = angleEnemy + 2*Math.PI;
    }
    double diff = angleBase - angleEnemy;
    double retreatAngle;

    // If the base lies more than 90° from the enemy, the unit retreats straight toward it.
    // Otherwise the base angle is turned until the retreat direction sits 90° from the enemy. For
    // example, base 0 and enemy π/6 give diff -π/6, so the retreat angle is -(π/2 - π/6) = -π/3,
    // which is exactly π/2 from the enemy.
    if((diff > Math.PI/2.0 && diff < 3*Math.PI/2.0) ||
       (diff < -Math.PI/2.0 && diff > -3*Math.PI/2.0)){
      retreatAngle = angleBase;
    } else {
      if(diff > 0){
        retreatAngle = angleBase + (Math.PI/2.0  - diff);
      } else {
        retreatAngle = angleBase - (Math.PI/2.0  + diff);
      }
    }

    // The search starts at twice the attack radius and steps back by 1 until the cell is valid,
    // inside the map and of nonzero state. State 0 is the value cantMoveTo treats as blocked.
    double increment = 2*Def.getAttackRadius();
    double range   = increment;

    //Step back until a valid, passable position inside the map is found
    while(range > 0.0){
      double retreatToX = getX() + range*Math.sin(retreatAngle);
      double retreatToY = getY() + range*Math.cos(retreatAngle);
      int sX = (int)retreatToX; 
      int sY = (int)retreatToY; 
      if(ReferenceHolder.getAutomatonMap().areValidCoordinates(sX,sY)
         && !isOutsideMap(retreatToX,retreatToY)
         && ReferenceHolder.getAutomatonMap().getAutomaton(sX,sY).getState() != 0){
        break;
      }
      range = range - 1.0;
    }


    // When no cell qualifies and the distance is not a whole number, the loop can end below zero.
    // For example, 4.5 steps down to -0.5. Clamping to 0 keeps the unit where it is.
    if(range < 0.0){
      range = 0;
    }
    
    performRetreatTo(getX() + range*Math.sin(retreatAngle),getY() + range*Math.cos(retreatAngle));
  }

  public void performRetreatTo(double x, double y){
    // Calls the base setPosition directly, so there is no enemy search and no SET_POSITION record.
    // PERFORM_RETREAT_TO replays this move on its own.
    super.setPosition(x,y);
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(PERFORM_RETREAT_TO,new Object[]{new Double(x),new Double(y)});
    }
  }

  public void advanceAfterCombat(double advancedX, double advancedY){
    // Moves without triggering an automatic attack.
    setPosition(advancedX,advancedY,false);
  }
  
  /**
   * Adds each supporter's attack value, computed recursively, to this unit's attack factor scaled
   * by the disturbance and ammunition penalties and truncated to int. For example, factor 8 with a
   * disturbance factor of 0.5 contributes 4.
   */
  public int getAttackValue(){
    int attackValue = 0;
    if(!brothersInArms.isEmpty()){
      Enumeration enumeration = brothersInArms.elements();
      while(enumeration.hasMoreElements()){
        attackValue = attackValue + 
          ((WarUnit)enumeration.nextElement()).getAttackValue();
      }
    }
    double disturbedPenalty = 1.0;
    if (isDisturbed()) {
      disturbedPenalty = Def.getDisturbedPerformanceFactor();
    }
    double ammunitionPenaltyAttack = getAmmunitionLevelAttackFactor();
    attackValue = attackValue + (int)(getAttackFactor() * disturbedPenalty * ammunitionPenaltyAttack);
    return attackValue;
  }
  
  /**
   * Works like getAttackValue, but this unit's share also includes the terrain protection factor
   * and uses the critical-ammunition defence penalty.
   */
  public int getDefenceValue(){
    int defenceValue = 0;
    if(!brothersInArms.isEmpty()){
      Enumeration enumeration = brothersInArms.elements();
      while(enumeration.hasMoreElements()){
        defenceValue = defenceValue +
          ((WarUnit)enumeration.nextElement()).getDefenceValue();
      }
    }
    double disturbedPenalty = 1.0;
    if (isDisturbed()) {
      disturbedPenalty = Def.getDisturbedPerformanceFactor();
    }
    double terrainPenalty = Def.getTerrainAttackProtectionFactor(groundState);
    double ammunitionPenaltyDefense = getAmmunitionLevelDefenceFactor();
    defenceValue = defenceValue + (int)(getDefenceFactor() * terrainPenalty *disturbedPenalty *ammunitionPenaltyDefense);
    return defenceValue;
  }

  /**
   * Clears combat links recursively through all supporters without producing any combat result,
   * then refreshes status.
   */
  public void resetCombatants(){
    if(!brothersInArms.isEmpty()){
      Enumeration enumeration = brothersInArms.elements();
      while(enumeration.hasMoreElements()){
        ((WarUnit)enumeration.nextElement()).resetCombatants();
      }
      brothersInArms.clear();
    }
    setInCombatWhith(null);
    setSupports(null);
    setAttacking(false);
    setUnderAttack(false);
    updateStatus();
  }

  public boolean isInCombat(){
    return attacking || underAttack;
  }
        
  public WarUnit getInCombatWhith(){
    return inCombatWhith;
  }
  
  public void setInCombatWhith(WarUnit unit){
    inCombatWhith = unit;
  }

  //--------------------Performance Management----------------------

  public int getSpeedFactor(){
    // The speed factor is stored as an int property, and Def.speedFactorConverter turns it into a
    // multiplier for movement timing.
    return getIntProperty(Def.getSpeedFactorString());
  }

  public void setSpeedFactor(int speedFactor){
    setProperty(Def.getSpeedFactorString(),speedFactor);
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_SPEED_FACTOR,new Object[]{new Integer(speedFactor)});
    }    
  }

  public int getAttackFactor(){
    return getIntProperty(Def.getAttackPropertyString());
  }

  public void setAttackFactor(int attackFactor){
    setProperty(Def.getAttackPropertyString(),attackFactor);
  }

  /**
   * An attack factor of 0 stays 0, even for negative input. Otherwise the result is floored at 0;
   * for example, 3 - 5 gives 0. A negative amount, as sent by regainStrength through
   * decreaseHealth, raises the factor.
   */
  public int decreaseAttackFactor(int pendance){
    int attackFactor = getAttackFactor();
    if(attackFactor == 0){
      return attackFactor;
    }
    attackFactor -= pendance;
    if(attackFactor < 1){
      attackFactor = 0;
    }
    setAttackFactor(attackFactor);
    return attackFactor;
  }
  
  public int getDefenceFactor(){
    return getIntProperty(Def.getDefencePropertyString());
  }

  public void setDefenceFactor(int defenceFactor){
    setProperty(Def.getDefencePropertyString(),defenceFactor);
  }

  /**
   * Unlike attack, defence has no early return for zero and never drops below 1.
   */
  public int decreaseDefenceFactor(int pendance){
    int defenceFactor = getDefenceFactor();
    defenceFactor -= pendance;
    if(defenceFactor < 1){
      defenceFactor = 1;
    }
    setDefenceFactor(defenceFactor);
    return defenceFactor;
  }

  public int getIndirectFireFactor() {
    return getIntProperty(Def.getIndirectFirePropertyString());
  }

  public void setIndirectFireFactor(int indirectFireFactor) {
    setProperty(Def.getIndirectFirePropertyString(),indirectFireFactor);
  }

  /**
   * Follows the same zero-stays-zero and floor-at-0 rules as decreaseAttackFactor.
   */
  public int decreaseIndirectFireFactor(int pendance){
    int indirectFireFactor = getIndirectFireFactor();
    if(indirectFireFactor == 0){
      return indirectFireFactor;
    }
    indirectFireFactor -= pendance;
    if(indirectFireFactor < 1){
      indirectFireFactor = 0;
    }
    setIndirectFireFactor(indirectFireFactor);
    return indirectFireFactor;
  }

  public void releaseFiringIndirect(){
    setFiringIndirect(false);
    updateStatus();
  }
  
  public int getHealth() {
    return getIntProperty(Def.getHealthPropertyString());
  }

  public void setHealth(int health) {
    setProperty(Def.getHealthPropertyString(),health);
  }

  /**
   * A negative amount heals. When health falls below 1, the unit is marked destroyed and health is
   * set to 0. lowestHealth keeps the minimum, which is the basis for regainStrength. Attack,
   * defence and indirect-fire factors drop by the same amount. The replay entry stores the amount,
   * not the resulting health.
   */
  public int decreaseHealth(int pendance) {
    int health = getHealth();
    health = health - pendance;
    if (health < 1) {
      markAsDestroyed();
      health = 0;
    }
    lowestHealth = Math.min(lowestHealth,health);
    setHealth(health);
    decreaseAttackFactor(pendance);
    decreaseDefenceFactor(pendance);
    decreaseIndirectFireFactor(pendance);
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(DECREASE_HEALTH,new Object[]{new Integer(pendance)});
    }
    return health;
  }
  
  public void setFuelLevelProperty(int fuelLevel) {
    setProperty(Def.getFuelPropertyString(),fuelLevel);
  }

  public int getFuelLevelProperty(){
    return getIntProperty(Def.getFuelPropertyString());
  }

  public double getFuelLevel() {
    return fuelLevel;
  }
  
  public void setFuelLevel(double fuelLevel) {
    this.fuelLevel = fuelLevel;
  }
  
  /**
   * Keeps fractional fuel in the field and the truncated value in the property, writing the
   * property only when the integer changes. For example, 10.0 minus 0.3 gives 9.7 and the property
   * goes from 10 to 9. Fuel is clamped to [0, initialFuelLevel], and a negative amount refuels.
   */
  public void decreaseFuelLevel(double pendance){
    int fuelProperty = getIntProperty(Def.getFuelPropertyString());
    double fuelLevel = getFuelLevel();
    fuelLevel = fuelLevel - pendance;
    if (fuelLevel > initialFuelLevel){
      fuelLevel = initialFuelLevel;
    }
    if (fuelLevel < 0.0){
      fuelLevel = 0.0;
    }
    setFuelLevel(fuelLevel);
    int roundedFuelLevel = (int)fuelLevel;
    if(roundedFuelLevel != fuelProperty){
      setProperty(Def.getFuelPropertyString(), roundedFuelLevel);
    }
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(DECREASE_FUEL_LEVEL,new Object[]{new Double(pendance)});
    } 
  }

  /**
   * The critical level is checked before the low level, so the critical factor takes precedence.
   */
  public double getFuelLevelSpeedFactor() {
    double critical = Def.getCriticalFuelLevel();
    double low = Def.getLowFuelLevel();
    double fuelLevel = getFuelLevel();
    if (fuelLevel < critical) {
	return Def.getCriticalFuelLevelSpeedFactor();
    }
    else if (fuelLevel < low) {
	return Def.getLowFuelLevelSpeedFactor();
    }
    else {
	return 1.0;
    }
  }

  public void fuelConsumtion(double length) {
    // Fuel use is 0.1 per unit of length moved; for example, a length of 5 costs 0.5.
    decreaseFuelLevel(length*0.1);
  }

  public void fuelConsumtion(){
    fuelConsumtion(Def.getStepLength());
  }

  public void setAmmunitionLevel(int level) {
    setProperty(Def.getAmmunitionPropertyString(),level);
  }

  public int getAmmunitionLevel() {
    return getIntProperty(Def.getAmmunitionPropertyString());
  }
  
  /**
   * Clamped to [0, initialAmmunitionLevel], so a negative amount resupplies up to the starting
   * level.
   */
  public void decreaseAmmunitionLevel(int level) {
    int ammunitionLevel = getAmmunitionLevel();
    ammunitionLevel -= level;
    if (ammunitionLevel < 0){
      ammunitionLevel = 0;
    }
    if (ammunitionLevel > initialAmmunitionLevel){
	ammunitionLevel = initialAmmunitionLevel;
    }
    setAmmunitionLevel(ammunitionLevel);
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(DECREASE_AMMUNITION_LEVEL,new Object[]{new Integer(level)});
    }
  }

  public double getAmmunitionLevelAttackFactor() {
    double low = Def.getLowAmmunitionLevel();
    double ammunitionLevel = getAmmunitionLevel();
    if (ammunitionLevel < low) {
      return Def.getLowAmmunitionLevelAttackFactor();
    }
   
    return 1.0;
}

  /**
   * Defence is affected only below the critical level, while attack reacts earlier, below the low
   * level.
   */
  public double getAmmunitionLevelDefenceFactor(){
    double low = Def.getCriticalAmmunitionLevel();
    double ammunitionLevel = getAmmunitionLevel();
    if (ammunitionLevel < low) {
      return Def.getCriticalAmmunitionLevelDefenceFactor();
    }
    return 1.0;
  }

  public void consumeAmmunition() {
    int min = Def.getAmmunitonConsumptionMin();
    int spred= Def.getAmmunitonConsumptionSpread();
    // Draws a random amount in [min, min+spread]; for example, min 2 and spread 3 give 2 to 5. The
    // replay entry stores the drawn amount, so replay does not draw again.
    decreaseAmmunitionLevel(min + (int)(Math.random()*(spred+1)));
  }

  /**
   * Health is moved to min(lowestHealth times the regain factor, initialHealth) by passing the
   * negative difference to decreaseHealth. For example, lowest 4, factor 1.5 and initial 10 give
   * 6: from 5 health, decreaseHealth(-1) raises it to 6, and from 8 health, it lowers it to 6.
   */
  public void regainStrength(){
    removeProperty(Def.getRegainStrengthPropertyString());
    decreaseAmmunitionLevel(-Def.getRegainAmmunitionValue());
    decreaseFuelLevel(-Def.getRegainFuelValue());
    int healthRegain = Math.min((int)(lowestHealth*Def.getRegainHealthFactor()), initialHealth);
    decreaseHealth(-(healthRegain - getHealth()));
  }

  //--------------------Modification Management----------------------
  
  public void setFiringIndirect(boolean firingIndirect) {
    this.firingIndirect = firingIndirect;
     if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_FIRING_INDIRECT,new Object[]{new Boolean(firingIndirect)});
    }
  }

  public void setUnderIndirectFire(boolean underIndirectFire) {
    this.underIndirectFire = underIndirectFire;
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_UNDER_INDIRECT_FIRE,new Object[]{new Boolean(underIndirectFire)});
    }
  }
    
  public void setDisturbed(boolean flag){
    disturbed = flag;
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_DISTURNED,new Object[]{new Boolean(flag)});
    }
  }
  
  public void setMarching(boolean flag){
    marching = flag;
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_MARCHING,new Object[]{new Boolean(flag)});
    }
  }
  
  public void setAdvancing(boolean flag){
    advancing = flag;
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_ADVANCING,new Object[]{new Boolean(flag)});
    }
  }
  
  public void setReloading(boolean flag){
    reloading = flag;
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_RELOADING,new Object[]{new Boolean(flag)});
    }
  }
  
  public void setRegainingStrength(boolean flag){
    // Unlike the other flag setters, this one refreshes the status text itself.
    regainingStrength = flag;
    updateStatus();
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_REGAINING_STRENGTH,new Object[]{new Boolean(flag)});
    }
  }
  

  public boolean isDisturbed(){
    return disturbed;
  }
  
  public boolean isMarching(){
    return marching;
  }
  
  public boolean isAdvancing(){
    return advancing;
  }

  public boolean isUnderIndirectFire() {
    return underIndirectFire;
  }

  public boolean isFiringIndirect() {
    return firingIndirect;
  }

  public boolean isAttacking(){
    return attacking;
  }

  public boolean isUnderAttack(){
    return underAttack;
  }

  public boolean isReloading(){
    return reloading;
  }

  public boolean isRegainingStrength(){
    return regainingStrength;
  }

  /**
   * Builds the status text in a fixed order from every flag, or sets a single space when all flags
   * are clear. The replay entry has no argument, so replay rebuilds the text from flags that
   * earlier entries restored; entry order therefore matters.
   */
  public void updateStatus(){
    if(!underAttack && !underIndirectFire && !attacking && !firingIndirect && !disturbed && !marching && !advancing && !reloading && !regainingStrength){
      setProperty(Def.getStatusPropertyString()," ");
    } else {
      String status = "";
      if(disturbed) status = status + "Disturbed ";
      if(attacking) status = status + "Attacking ";
      if(reloading) status = status + "Reloading ";
      if(regainingStrength) status = status + "Recovering ";
      if(underAttack) status = status + "Under attack ";
      if(firingIndirect) status = status + "Firing indirect ";
      if(underIndirectFire) status = status + "Under fire ";
      if(marching) status = status + "Moving ";
      if(advancing) status = status + "Advancing ";
      setProperty(Def.getStatusPropertyString(),status);
    }
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(UPDATE_STATUS,new Object[]{null});
    }
  }

  public void setReloadProperty(String discription){
    setProperty(Def.getReloadPropertyString(),discription);
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_RELOAD_PROPERTY,new Object[]{discription});
    }
  }

  public void setRegainStrengthProperty(String discription){
    setProperty(Def.getRegainStrengthPropertyString(),discription);
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SET_REGAIN_STRENGTH_PROPERTY,new Object[]{discription});
    }
  }

  //-----------------------------Event handelers------------------------
  
  public int getForce(){
    return force;
  }

  public void setForce(int force){
    this.force = force;
  }

  public double getReloadExtendTime(){
    // Def computes the value from this unit.
    return Def.getReloadExtendTime(this);
  }

  public double getIndirectFireExtendTime(){
    return Def.getIndirectFireExtendTime(this);
  }

  public int getIndirectFireDispersion(){
    return Def.getIndirectFireDispersion(this);
  }

  //Can factor represents lethality
  public void underIndirectFire(int factor){
    // The first hit of a barrage sends a warning and schedules the completion action after
    // getTimeToShowIndirectFire(). Later hits while the flag is set only add their factor; for
    // example, 3 then 4 give a total of 7 at completion.
    boolean first = false;
    if(!underIndirectFire){
      first = true;
      sendUnitMessage(Def.getIndirectFireWarningString());
      if(isAttacking() || isUnderAttack()){
        //Do nothing;
      }
    } 
    underIndirectFireFactor = underIndirectFireFactor + factor;
    setUnderIndirectFire(true);
    updateStatus();
    if(first){
      new UnderIndirectFireDelayAction(getHandle(),getTimeToShowIndirectFire());
    }
  }

  public double getTimeToShowIndirectFire(){
    return Def.getTimeToShowIndirectFire();
  }

  public void underIndirectFireCompleted(){
    // Protection is the protection property's value from Def times the terrain indirect-fire
    // factor, truncated to int. In the result, the low three bits are losses and 0x8 marks
    // disturbance.
    int protection = (int)(Def.getProtection(getStringProperty(Def.getProtectionPropertyString()))
                           * Def.getTerrainIndirectFireProtectionFactor(groundState));
    int resultOfArtilleryFire = Def.getResultOfArtilleryFire(underIndirectFireFactor,protection);
    boolean disturbed = ((resultOfArtilleryFire & 0x8) == 0x8);
    decreaseHealth(resultOfArtilleryFire & 0x7);
    if(!isDestroyed() && disturbed){
      setDisturbed(disturbed);
      // The new handle is stored before the action starts, so resetDisturbed can match it when the
      // delay ends.
      int actionHandle = Action.getNewActionHandle();
      disturbedDelayActionHandle = actionHandle;
      DisturbedDelayAction disturbedDelayAction = new DisturbedDelayAction();
      disturbedDelayAction.initiate(actionHandle,getHandle(),getHandle(),getDisturbedTime());
      ReferenceHolder.getActionProcessor().initiateAction(Def.getSystemRoleName(),disturbedDelayAction);
    }
    // Clearing both the total and the flag makes the next underIndirectFire call start a new
    // barrage.
    underIndirectFireFactor = 0;
    setUnderIndirectFire(false);
    updateStatus();
  }

  /**
   * Only the delay action whose handle was last stored can end the disturbance.
   */
  public void resetDisturbed(int triggerActionHandle){
    if(triggerActionHandle == disturbedDelayActionHandle){
      setDisturbed(false);
      updateStatus();
    }
  }

  public double getDisturbedTime(){
    return Def.getDisturbedTime();
  }

  public double getCombatExtendTime(){
    return Def.getCombatExtendTime();
  }

  public int getRegainStrengthTime(){
    return Def.getRegainStrengthTime();
  }

  public void sendUnitMessage(String message){
    super.sendUnitMessage(message);
    if(! ReferenceHolder.inReplayMode()){
      saveReplayData(SEND_UNIT_MESSAGE,new Object[]{message});
    }
  }

  public boolean cantMoveTo(int bitmap){
    // A bitmap of 0 is the blocked value, the same state the retreat search avoids.
    if(bitmap == 0){
      return true;
    } else {
      return false;
    }
  }

  /**
   * The exclusions are removed from a freshly built vector, so the caller's vector is not changed.
   * A null exclusion list means nothing is excluded.
   */
  public boolean isEnemyForcesWithinRangeOfUnit(Vector exclude){
    Vector enemiesVector = getEnemyForcesWithinRangeOfUnit();
    if(exclude == null){
      exclude = new Vector();
    }
    enemiesVector.removeAll(exclude);
    return !enemiesVector.isEmpty();
  }

  public boolean isEnemyForcesWithinRangeOfUnit(){
    return isEnemyForcesWithinRangeOfUnit(null);
  }

  /**
   * Finds all enemy units within unitType-range from
   * this unit.
   * @return a Vector containing units
   */
  public Vector getEnemyForcesWithinRangeOfUnit() {
    int force = getForce();
    double range = getUnitType().getRangeSquare();
    double x = getX();
    double y = getY();

    Iterator iterator = ReferenceHolder.getUnitManager().getAllUnits().iterator();
    Vector vector = new Vector();
    double difX,difY;
    while(iterator.hasNext()){
      Unit unit = (Unit)iterator.next();
      if (unit instanceof WarUnit){
        WarUnit warUnit= (WarUnit)unit;
        if(force != warUnit.getForce()){
          double otherX = warUnit.getX();
          double otherY = warUnit.getY();
          difX = x - otherX;
          difY = y - otherY;
          //Distance between units.
          if (range >= difX*difX + difY*difY){
            vector.add(warUnit);
          }
        }
      }
    }
    return vector;
  }

  /**
   * Finds all the points visible to this unit, based on 
   * the units range and position and the automaton visibility. 
   * @return a Vector containing Points
   */
  Vector getPointsVisibleToUnit() {
    // Scans a (2r+1)-by-(2r+1) square around the unit's integer cell, for example 25 cells when r
    // is 2, keeping valid cells the unit can see. j offsets x and i offsets y.
    Vector visibleSquares = new Vector();
    int range = getUnitType().getRange();
    int x= getIntX();
    int y= getIntY();
    for (int i=-range; i<range+1; i++) {
	for (int j=-range; j<range+1; j++) {
	  if (ReferenceHolder.getAutomatonMap().areValidCoordinates(j+x,i+y)) {
	    if (canSeeAutomatonAtPosition(j+x,i+y)) {
		visibleSquares.add(new Point(j+x,i+y));
            }
          }
        }
      }
    return visibleSquares;
  }

  /**
   * Updates the zone of control markings of the automatons
   * visible to this unit.
   */
  public void updateZoneOfControll() {
    // The first call marks every visible point for this force and handle. Later calls mark newly
    // visible points, unmark points no longer visible, and then keep the new visible set.
    if(zoneOfControll==null) {
	zoneOfControll = new Vector(100);
	Enumeration enumeration= (getPointsVisibleToUnit()).elements();
	Point point;
	while(enumeration.hasMoreElements()) {
	  point= (Point)enumeration.nextElement();
	  zoneOfControll.add(point);
	  ((AutomatonImpl)ReferenceHolder.getAutomatonMap().getAutomaton(point.x, point.y)).setZC(true,getForce(),getHandle());
	}
    } else {
      Vector newZoneOfCOntroll= getPointsVisibleToUnit();
      // The clone is taken before removeAll changes the vector; removeAll matches Points by
      // equals.
      Vector visibleZoneOfControll= (Vector)newZoneOfCOntroll.clone();

      newZoneOfCOntroll.removeAll(zoneOfControll);
      Enumeration enumeration= newZoneOfCOntroll.elements();
      Point point;
      while(enumeration.hasMoreElements()) {
	  point= (Point)enumeration.nextElement();
	  ((AutomatonImpl)ReferenceHolder.getAutomatonMap().getAutomaton(point.x, point.y)).setZC(true,getForce(),getHandle());
        }

      zoneOfControll.removeAll(visibleZoneOfControll);
      enumeration= zoneOfControll.elements();
      while(enumeration.hasMoreElements()) {
        point= (Point)enumeration.nextElement();
        ((AutomatonImpl)ReferenceHolder.getAutomatonMap().getAutomaton(point.x, point.y)).setZC(false,getForce(),getHandle());
      }
      zoneOfControll = visibleZoneOfControll;
    }
  }

  /**
   *Checks if a position is outside the map.
   *@param x The x coordinate.
   *@param y The y coordinate.
   *@return true if outside map, false otherwise
   */
  public boolean isOutsideMap(double x, double y){
    AutomatonMap map = ReferenceHolder.getAutomatonMap();
    double width = map.getWidth();
    if (x < 0 || x >= width ){
	return true;
    }
    double height = map.getHeight();
    if (y < 0 || y >= height){
	return true;
    }
    return false;
  }

  //-----------Miscellaneous publics---------------------------
  public String toString() {
    return super.toString() +
      "\nForce         : " + Def.getForceName(getForce())+
      "\nHealth        : " + getHealth();
  } 

  public void printWriteMe(PrintWriter stream){
    super.printWriteMe(stream);
    stream.println("Force         : " + Def.getForceName(getForce()));
    stream.println("Health        : " + getHealth());
  }

  /**
   * Each entry holds the game time as a double, the int 1, the unit handle, the command code and
   * the argument array. Synchronising on the shared stream keeps entries from different units from
   * interleaving. Each entry is flushed, and exceptions are printed and ignored.
   */
  public void saveReplayData(int commandType, Object [] attributeValues){
    synchronized(ReferenceHolder.getReplayLog()){
      ObjectOutputStream replayLog = ReferenceHolder.getReplayLog();
      try{
        replayLog.writeDouble(ReferenceHolder.getClock().gameTimeNow());
        replayLog.writeInt(1);
        replayLog.writeInt(getHandle());
        replayLog.writeInt(commandType);
        replayLog.writeObject(attributeValues);
        replayLog.flush();
      } catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Replays a stored code through the same setter that recorded it. In replay mode those setters
   * do not record again. SET_POSITION uses the two-argument overload, so replay never starts an
   * automatic attack. Unknown codes are only printed.
   */
  public void playReplayData(int replayCommandType, Object [] replayAttributeValues){
    switch(replayCommandType){
    case SET_POSITION :
      //Check if postion should be checked for attack, doubtfull thing to do.
      setPosition(((Double)replayAttributeValues[0]).doubleValue(),
                  ((Double)replayAttributeValues[1]).doubleValue());
      break;
    case DECREASE_HEALTH :
      decreaseHealth(((Integer)replayAttributeValues[0]).intValue());
      break;
    case SET_FIRING_INDIRECT :
      setFiringIndirect(((Boolean)replayAttributeValues[0]).booleanValue());
      break;
    case SET_UNDER_INDIRECT_FIRE :
      setUnderIndirectFire(((Boolean)replayAttributeValues[0]).booleanValue());
      break;
    case SET_DISTURNED :
      setDisturbed(((Boolean)replayAttributeValues[0]).booleanValue());
      break;
    case SET_MARCHING :
      setMarching(((Boolean)replayAttributeValues[0]).booleanValue());
      break;
    case SET_ADVANCING :
      setAdvancing(((Boolean)replayAttributeValues[0]).booleanValue());
      break;
    case SET_RELOADING :
      setReloading(((Boolean)replayAttributeValues[0]).booleanValue());
      break;
    case UPDATE_STATUS :
      updateStatus();
      break;
    case SET_ATTACKING :
      setAttacking(((Boolean)replayAttributeValues[0]).booleanValue());
      break;
    case SET_UNDER_ATTACK :
      setUnderAttack(((Boolean)replayAttributeValues[0]).booleanValue());
      break;
    case SET_SPEED_FACTOR :
      setSpeedFactor(((Integer)replayAttributeValues[0]).intValue());
      break;
    case DECREASE_FUEL_LEVEL :
      decreaseFuelLevel(((Double)replayAttributeValues[0]).doubleValue());
      break;
    case SET_RELOAD_PROPERTY: 
      setReloadProperty((String)replayAttributeValues[0]);
      break;
    case DECREASE_AMMUNITION_LEVEL: 
      decreaseAmmunitionLevel(((Integer)replayAttributeValues[0]).intValue());
      break;
    case SET_REGAINING_STRENGTH:
      setRegainingStrength(((Boolean)replayAttributeValues[0]).booleanValue());
      break;
    case SET_REGAIN_STRENGTH_PROPERTY: 
      setRegainStrengthProperty((String)replayAttributeValues[0]);
      break;
    case SEND_UNIT_MESSAGE: 
      sendUnitMessage((String)replayAttributeValues[0]);
      break;
    case PERFORM_RETREAT_TO:
      performRetreatTo(((Double)replayAttributeValues[0]).doubleValue(),
                       ((Double)replayAttributeValues[1]).doubleValue());
      break;
    default :
      System.out.println("WarUnit:playReplayData(int, Object[]) method " + replayCommandType + " not handled!");
    }
  }
}
