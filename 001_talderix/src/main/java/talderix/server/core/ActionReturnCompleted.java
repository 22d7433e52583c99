package talderix.server.core;

/**
* Return object from an action, reporting that the action has completed.
**/

public class ActionReturnCompleted extends ActionReturn {
	/**
	 * Leaves the message null, so no status text reaches the client.
	 */
	public ActionReturnCompleted() {
	}

	public ActionReturnCompleted(String unitMessage) {
		this.unitMessage = unitMessage;
	}
}
