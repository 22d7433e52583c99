package talderix.communication.messages;

/**
 * Server to client: the requested role is refused.
 */
public class RejectConnectionMessage extends Message {
	public RejectConnectionMessage() {
	}

	/**
	 * Has no fields, so only the type id goes on the wire.
	 */
	protected int getTypeId() {
		return REJECT_CONNECTION;
	}
}
