package talderix.server.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class UnitType {
  String name;
  byte[] imageData;
  EventHandler eventHandler;
  Class unitClass;
  int range;
  double rangeSquare;
  int[] visionStart;
  int[] visionStop;

  HashMap actionDefs;
  private TypedProperties properties;

  /**
   * Creates a new unit type.
   *
   * @param name The name of the new unit type.
   */
  public UnitType( String name ) {
    this.name = name;
    actionDefs = new HashMap();
    properties = new TypedProperties();

    eventHandler = null;
    unitClass = null;
    imageData = null;
  }

  /**
   * Sets the imagedata for this unit type.
   *
   * @param imageData The image data to use for units of this type
   */
  public void setImageData( byte[] imageData ) {
    this.imageData = imageData;
  }

  /**
   * Sets the radius of field of view for this unit type
   * 
   * @param range The new range
   */
  public void setRange( int range ) {
    this.range = range;
    // The value is computed in int before widening to double, so a very large range overflows
    // first.
    rangeSquare = this.range * this.range;

    // There is one entry per row from -range to +range relative to the unit. MAX_VALUE and
    // MIN_VALUE mark a row as empty until setRow widens it, so any column fails the start <= x <=
    // stop test on an untouched row.
    visionStart = new int[ 2 * this.range + 1 ];
    visionStop  = new int[ 2 * this.range + 1 ];
    for ( int i = 0; i < visionStart.length; i++ ) {
      visionStart[i] = Integer.MAX_VALUE;
      visionStop[i] = Integer.MIN_VALUE;
    }

    /*
     * Automatons are inside the field of view if inside the circle
     * around the unit with radius range. To decide whether an
     * automaton is inside the circle, visionStart and visionStop
     * hold the first and last column for each row.
     *
     * While adding points using the midpoint circle algorithm, the
     * start and stop for each row is updated, making them the
     * desired arrays.
     */
    int x, y;
    int radius = range;
    int x0 = 0;
    int y0 = this.range;
    // This is the decision variable of the integer midpoint circle algorithm. For example, with
    // range 2 it starts at -1, and rows 0..4 get spans [-1,1], [-2,2], [-2,2], [-2,2], [-1,1].
    int d = 3 - 2 * radius;

    x = 0;
    y = radius;

    // Each step reflects the octant point to four rows, filling both the near-horizontal and
    // near-vertical spans, so every row 0..2*range ends up with a span.
    while ( x <= y ) {
      setRow( x0 - y, x0 + y, y0 + x );
      setRow( x0 - y, x0 + y, y0 - x );
      setRow( x0 - x, x0 + x, y0 + y );
      setRow( x0 - x, x0 + x, y0 - y );

      if (d < 0) {
	d = d + 4 * x + 6;
      } else {
	d = d + 4 * (x-y) + 10;
	y--;
      }
      x++;
    }
  }

  /**
   * Attaches a server class supplied from the given string.
   *
   * @param className The class to instanciate
   */
  public void setEventHandler( String className ) {
    try {
      Object o = Class.forName( className, true, ReferenceHolder.getGameClassLoader() ).newInstance();
      // This IllegalArgumentException is not caught below and reaches the caller unwrapped, unlike
      // the reflection failures, which become RuntimeException.
      if ( !(o instanceof EventHandler) ) {
	throw new IllegalArgumentException( "Not an EventHandler subclass!" );
      }
      eventHandler = (EventHandler) o;
    } catch ( ClassNotFoundException e ) {
      throw new RuntimeException( "Class not found\n" + e.getMessage() );
    } catch ( IllegalAccessException e ) {
      throw new RuntimeException( "Not allowed to instanciate class\n" + e.getMessage() );
    } catch ( InstantiationException e ) {
      throw new RuntimeException( "Couldn't instanciate class\n" + e.getMessage() );
    }
  }

  /**
   * Attaches a server class supplied from the given string.
   *
   * @param className The class to instanciate
   */
  public void setUnitClass( String className ) {
    try {
      Class c = Class.forName( className, true, ReferenceHolder.getGameClassLoader() );
      // A throwaway instance is created to check the type, so the class needs an accessible
      // no-argument constructor and its construction side effects run here.
      if ( !( c.newInstance() instanceof Unit ) ) {
	throw new IllegalArgumentException( "Not a Unit subclass!" );
      }
      unitClass = c;
    } catch ( ClassNotFoundException e ) {
      throw new RuntimeException( "Class not found\n" + e.getMessage() );
    } catch ( IllegalAccessException e ) {
      throw new RuntimeException( "Not allowed to instanciate class\n" + e.getMessage() );
    } catch ( InstantiationException e ) {
      throw new RuntimeException( "Couldn't instanciate class\n" + e.getMessage() );
    }
  }

  public void setProperty( String key, double value ) {
    properties.setProperty( key, value );
  }

  public void setProperty( String key, int value ) {
    properties.setProperty( key, value );
  }

  public void setProperty( String key, String value ) {
    properties.setProperty( key, value );
  }

  public String getName() {
    return name;
  }

  public byte[] getImageData() {
    return imageData;
  }

  public int getRange() {
    return range;
  }

  public double getRangeSquare() {
    return rangeSquare;
  }

  public int[] getVisionStart() {
    return visionStart;
  }

  public int[] getVisionStop() {
    return visionStop;
  }

  public EventHandler getEventHandler() {
    return eventHandler;
  }

  public Class getUnitClass() {
    return unitClass;
  }

  public Set getActionNames() {
    return actionDefs.keySet();
  }

  public Collection getActionDefinitions() {
    return actionDefs.values();
  }

  public ActionDefinition getActionDefinition( String actionName ) {
    return (ActionDefinition) actionDefs.get( actionName );
  }

  public boolean isActionInstantaneous( String actionName ) {
    // These lookups throw NullPointerException for an action name that was never added.
    return ( (ActionDefinition) actionDefs.get( actionName ) ).isInstantaneous();
  }

  public Class getActionClass( String actionName ) {
    return ( (ActionDefinition) actionDefs.get( actionName ) ).getActionClass();
  }

  public String getActionDescription( String actionName ) {
    return ( (ActionDefinition) actionDefs.get( actionName ) ).getDescription();
  }

  public String getActionArgumentType( String actionName ) {
    return ( (ActionDefinition) actionDefs.get( actionName ) ).getArgumentType();
  }

  public TypedProperties getProperties() {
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

  public void addAction( String actionName, String description, String argumentType, String className ) {
    // Action names must be unique per unit type. A duplicate is rejected before any class loading.
    if ( actionDefs.containsKey( actionName ) ) {
      throw new IllegalArgumentException( "Duplicate definition of action " + actionName + " found." );
    }

    try {
      // Check if className is really a Action subclass
      Class c = Class.forName( className, true, ReferenceHolder.getGameClassLoader() );
      // The action class is instantiated once only to verify its type. The definition stores the
      // class, not this instance.
      if ( !( c.newInstance() instanceof Action ) ) {
	throw new IllegalArgumentException( "Not a subclass of Action" );
      }

      // create new action definition
      ActionDefinition definition = new ActionDefinition( actionName, c, description, argumentType );
      actionDefs.put( actionName, definition );
    } catch ( ClassNotFoundException e ) {
      throw new RuntimeException( "Class not found\n" + e.getMessage() );
    } catch ( IllegalAccessException e ) {
      throw new RuntimeException( "Not allowed to instanciate class\n" + e.getMessage() );
    } catch ( InstantiationException e ) {
      throw new RuntimeException( "Couldn't instanciate class\n" + e.getMessage() );
    }
  }

  private void setRow(int startX, int stopX, int row) {
    // Spans only ever widen, so the same row can be hit several times in any order and keeps the
    // widest extent.
    if ( visionStart[row] > startX ) {
      visionStart[row] = startX;
    }

    if ( visionStop[row] < stopX ) {
      visionStop[row] = stopX;
    }
  }
}
