package talderix.communication.messages;

/**
 * Client to server: orders a unit to carry out an action that takes no argument.
 */
public class ActionOnVoidMessage extends ActionOrderMessage {

	ActionOnVoidMessage() {
	}

	public ActionOnVoidMessage(long id, int handle, String actionName) {
		super(id, handle, actionName);
	}

	/**
	 * Has only the shared fields, so its body is ActionOrderMessage's alone.
	 */
	protected int getTypeId() {
		return ACTION_ON_VOID;
	}
}
