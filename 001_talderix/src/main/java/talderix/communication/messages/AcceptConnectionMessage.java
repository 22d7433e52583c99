package talderix.communication.messages;

/**
 * Server to client: the requested role is accepted.
 */
public class AcceptConnectionMessage extends Message {
	public AcceptConnectionMessage() {
	}

	/**
	 * Has no fields, so only the type id goes on the wire.
	 */
	protected int getTypeId() {
		return ACCEPT_CONNECTION;
	}
}
