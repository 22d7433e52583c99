/*
 * Return object from an action reporting an error, optionally carrying a unit message for the
 * client.
 */
package talderix.server.core;

public class ActionReturnError extends ActionReturn {
	public ActionReturnError() {
	}

	/**
	 * Passing null behaves like the no-argument constructor: no message is sent.
	 */
	public ActionReturnError(String unitMessage) {
		this.unitMessage = unitMessage;
	}
}
