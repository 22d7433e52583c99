package talderix.communication.messages;

/**
 * Client to server: asks for the map and the unit type icons.
 */
public class GetMapMessage extends Message {
	public GetMapMessage() {
	}

	/**
	 * Has no fields, so only the type id goes on the wire.
	 */
	protected int getTypeId() {
		return GET_MAP;
	}
}
