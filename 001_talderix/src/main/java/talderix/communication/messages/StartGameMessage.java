package talderix.communication.messages;

/**
 * Client to server: starts the game for the joined role; sent again, it asks for the role's whole view.
 */
public class StartGameMessage extends Message {
	public StartGameMessage() {
	}

	/**
	 * Has no fields, so only the type id goes on the wire.
	 */
	protected int getTypeId() {
		return START_GAME;
	}
}
