package talderix.server.core;

/**
* Super class of event handlers.
**/
public abstract class EventHandler {

	/**
	* Main payload code that should be run when an event occurs.
	**/
	public abstract void handleEvent(UnitEvent event, Unit unit);

	/**
	* Convenience method for event handlers.
	**/
	protected void sendUnitMessage(Unit unit, String message) {
		// Goes through the visibility filter so only roles allowed to see the unit get the
		// message.
		ReferenceHolder.getVisibilityFilter().unitMessage(unit, message);
	}
}
