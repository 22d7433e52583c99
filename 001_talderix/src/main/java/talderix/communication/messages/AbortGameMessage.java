package talderix.communication.messages;

/**
 * Client to server: ends the client's connection.
 */
public class AbortGameMessage extends Message {
	public AbortGameMessage() {
	}

	/**
	 * Has no fields, so only the type id goes on the wire.
	 */
	protected int getTypeId() {
		return ABORT_GAME;
	}
}
