/*
 * Carries an event name and an integer factor, and gives each new instance the next id from one
 * counter shared by all events.
 */
package talderix.server.core;

/**
 * Objects representing messages sent between units.
 */
public class UnitEvent {
  private int eventId;
  private int factor;
  private String name;
  private static int idCounter = 0;

  public UnitEvent( String name, int factor ) {
    this.name = name;
    this.factor = factor;
    // Post-increment, so the first event gets id 0.
    eventId = idCounter++;
  }

  public String getName() {
    return name;
  }

  public int getFactor() {
    return factor;
  }

  public int getEventId() {
    return eventId;
  }

}
