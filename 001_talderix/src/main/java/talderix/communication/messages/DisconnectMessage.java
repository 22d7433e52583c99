package talderix.communication.messages;

/**
 * Client to server: leaves the lobby without starting.
 */
public class DisconnectMessage extends Message {
	/**
	 * Has no fields, so only the type id goes on the wire.
	 */
	public DisconnectMessage() {
	}

	protected int getTypeId() {
		return DISCONNECT;
	}
}
