package talderix.server.core;

/**
* Super class for all return objects from actions, i.e. that an action interrupts its ordinary
* execution and requeues, errors, or completes.
**/

public abstract class ActionReturn {

	/**
	* If the unit is to communicate some information to the client about the status
	* of the action. <code>null</code> means that no piece of information is sent.
	**/

	protected String unitMessage = null;

	/**
	* If the unit is to communicate some information to the client about the status
	* of the action. <code>null</code> means that no piece of information is sent.
	**/

	public String getUnitMessage() {
		// Subclasses set this field directly in their constructors; it stays null when no message
		// was given.
		return unitMessage;
	}
}
