/*
 * Adds the sending unit to a UnitEvent; name, factor and id still come from the parent.
 */
package talderix.server.core;

public class UnitEventFromUnit extends UnitEvent {
  private Unit eventSender;

  public UnitEventFromUnit( String name, int factor, Unit eventSender ) {
    super( name, factor );
    this.eventSender = eventSender;
  }

  public Unit getSender() {
    return eventSender;
  }

}
