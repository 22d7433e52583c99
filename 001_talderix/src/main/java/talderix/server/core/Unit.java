/*
 * Holds the server-side state of one game unit: its handle, position, type, properties, observers,
 * blocked actions and current action. Each property or blocked-action change goes both into the
 * live store and into updatedProperties or updatedActions, so a caller can read the pending
 * changes and then clear them with the reset methods. setUnitType must run before the vision
 * check, toString or printWriteMe, since these read the type. Equality, ordering and hashing go by
 * the integer handle alone.
 */
package talderix.server.core;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The base class for all units.
 *
 */
public abstract class Unit implements Comparable {
  /**
   * The identity key: equals, compareTo and hashCode use only this value, so two units with the
   * same handle count as one unit in sets and maps.
   */
  protected int handle;
  protected Action activeAction;

  protected String name;
  protected String type;
  protected UnitType unitType;
  protected boolean isDestroyed = false;
  protected String commander;
  protected HashSet observers = new HashSet();

  protected double x;
  protected double y;
  /**
   * Truncated copies of x and y, kept in step by setPosition; the vision check works on these
   * integer cells.
   */
  protected int intX;
  protected int intY;

  protected TypedProperties properties = new TypedProperties();
  /**
   * Changes since the last resetUpdatedProperties, mapping each key to its value as text; a
   * removed key maps to the empty string.
   */
  protected HashMap updatedProperties = new HashMap();

  protected HashSet blockedActions = new HashSet();
  /**
   * Action names whose blocked state changed since the last resetUpdatedActions, whether they were
   * blocked or unblocked.
   */
  protected HashSet updatedActions = new HashSet();

  public void setName( String name ) {
    this.name = name;
  }

  public void setUnitType( String type ) {
    this.type = type;
    // Takes the type's property set as this unit's starting properties.
    unitType = ReferenceHolder.getUnitManager().getUnitType( this.type );
    properties.loadProperties( unitType.getProperties() );
  }

  public void setHandle( int handle ) {
    this.handle = handle;
  }

  public void setPosition( double x, double y ) {
    this.x = x;
    this.y = y;
    // The cast truncates toward zero, so 3.7 gives 3 and -0.5 gives 0.
    intX = (int) this.x;
    intY = (int) this.y;
  }

  public void setCommander( String commander ) {
    this.commander = commander;
    // The commander also becomes an observer, which is reported to the unit manager.
    addObserver( commander );
  }

  public void setActiveAction( Action activeAction ) {
    this.activeAction = activeAction;
  }

  public void setProperty( String key, double value ) {
    properties.setProperty( key, value );
    // Stored as text for the change list, so 2.5 is recorded as "2.5".
    updatedProperties.put( key, "" + value );
  }

  public void setProperty( String key, int value ) {
    properties.setProperty( key, value );
    updatedProperties.put( key, "" + value );
  }

  public void setProperty( String key, String value ) {
    properties.setProperty( key, value );
    updatedProperties.put( key, value );
  }

  public String getName() {
    return name;
  }

  public UnitType getUnitType() {
    return unitType;
  }

  public int getHandle() {
    return handle;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public int getIntX() {
    return intX;
  }

  public int getIntY() {
    return intY;
  }

  public String getCommander() {
    return commander;
  }

  public Action getActiveAction() {
    return activeAction;
  }

  public boolean isObserver( String observer ) {
    return observers.contains( observer );
  }

  public Set getObservers() {
    return observers;
  }

  public Map getProperties() {
    return properties;
  }

  public Object getProperty( String key ) {
    return properties.getProperty( key );
  }

  public String getPropertyType( String key ) {
    return properties.getPropertyType( key );
  }

  public double getDoubleProperty( String key ) {
    return properties.getDoubleProperty( key );
  }

  public int getIntProperty( String key ) {
    return properties.getIntProperty( key );
  }

  public String getStringProperty( String key ) {
    return properties.getStringProperty( key );
  }

  public HashMap getUpdatedProperties() {
    return updatedProperties;
  }

  public Set getUpdatedActions() {
    return updatedActions;
  }

  public Set getBlockedActions() {
    return blockedActions;
  }

  public boolean isDestroyed() {
    return isDestroyed;
  }

  public void addObserver( String observer ) {
    observers.add( observer );
    // Reported to the unit manager on every call, even when the name was already in the set.
    ReferenceHolder.getUnitManager().reportObserverForUnit( observer, this );
  }

  public boolean removeObserver( String observer ) {
    // Unlike addObserver, nothing is reported to the unit manager; returns whether the name was
    // present.
    return observers.remove( observer );
  }

  public void resetUpdatedProperties() {
    updatedProperties.clear();
  }

  public void resetUpdatedActions() {
    updatedActions.clear();
  }

  public void addBlockedAction( String action ) {
    blockedActions.add( action );
    // Recorded as changed even if the action was already blocked.
    updatedActions.add( action );
  }

  public void removeBlockedAction( String action ) {
    blockedActions.remove( action );
    updatedActions.add( action );
  }

  public boolean canSeeAutomatonAtPosition( int targetX, int targetY ) {
    // Does the automaton positon lie in the bounding box of the unit vision?
     int range = unitType.getRange();
     // Rejects targets outside the square of side 2*range+1 centred on the unit, which also keeps
     // the row index below inside the span tables.
     if ( targetX < intX - range || targetX > intX + range || 
        targetY < intY - range || targetY > intY + range ) {
      return false;
    }

     // Row 0 is the top of the vision circle. Example: a unit at (10,10) with range 2 has row
     // spans [-1,1], [-2,2], [-2,2], [-2,2], [-1,1]; target (11,12) gives row 4 and columns 9..11,
     // so it is visible, while (12,12) is not.
     int row = (targetY - intY) + range;
    int startX = unitType.getVisionStart()[row] + intX;
    int stopX  = unitType.getVisionStop()[row] + intX;

    if ( startX <= targetX && targetX <= stopX ) {
       return true;
    } else {
      return false;
    }
  }

  public void markAsDestroyed() {
    isDestroyed = true;
  }

  protected void sendUnitMessage( String message ) {
    ReferenceHolder.getVisibilityFilter().unitMessage( this, message );
  }

  public void abortAllActions() {
    // The local shadows the field; if there is no active action, nothing is sent anywhere.
    Action activeAction = getActiveAction();
    // bomb out if there is no active action to abort
    if ( activeAction == null ) {
      return;
    }
    // abort all actions
    ReferenceHolder.getVisibilityFilter().abortAllActions( this );
    // update action processor
    ReferenceHolder.getActionProcessor().abortAction( getCommander(), activeAction.getActionHandle() );
  }

  public void init() {
  }

  /**
   * Default equality test based on unit handles.
   * 
   * @param o The object to compare to.
   * @return True if o is a unit with equal handle, false otherwise
   */
  public boolean equals( Object o ) {
    // Also yields false for null.
    if ( !( o instanceof Unit ) ) {
      return false;
    }

    // Name, type and position play no part here.
    return handle == ( (Unit) o ).getHandle();
  }

  /**
   * Default comparison based on unit handles.
   *
   * @param o The object to compare to.
   * @return The usual -1/0/1 if o is smaller/equal/greater than this.
   */
  public int compareTo( Object o ) {
    // Non-units, null included, sort after every unit.
    if ( !( o instanceof Unit ) ) {
      return -1;
    }

    return new Integer( handle ).compareTo( new Integer( ( (Unit) o ).getHandle() ) );
  }

  public int hashCode() {
    // Matches equals, since both depend only on the handle.
    return new Integer( handle ).hashCode();
  }


  public void removeProperty( String key ) {
    properties.removeProperty( key );
    // The empty string marks the key as removed in the change list.
    updatedProperties.put( key, "" );
  }

  public String toString() {
    // getUnitType().getName() needs setUnitType to have run first.
    return  "Unit name     : " + getName() + "\n" +
            "Unit type     : " + getUnitType().getName() + "\n" +
            "Unit handle   : " + getHandle() + "\n" +
            "Unit destroyed: " + isDestroyed() + "\n" +
            "Position      : (" + getIntX() + ", " + getIntY() + ")";
  }

  public void printWriteMe( PrintWriter writer ) {
    // Writes the same five fields as toString, one per line.
    writer.println( "Unit name     : " + getName() );
    writer.println( "Unit type     : " + getUnitType().getName() );
    writer.println( "Unit handle   : " + getHandle() );
    writer.println( "Unit destroyed: " + isDestroyed() );
    writer.println( "Position      : (" + getIntX() + ", " + getIntY() + ")" );
  }
}
