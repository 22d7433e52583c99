package talderix.communication.messages;

/**
 * Client to server: asks which roles can still be joined.
 */
public class GetAvailableRolesMessage extends Message {
	public GetAvailableRolesMessage() {
	}

	/**
	 * Has no fields, so only the type id goes on the wire.
	 */
	protected int getTypeId() {
		return GET_AVAILABLE_ROLES;
	}
}
