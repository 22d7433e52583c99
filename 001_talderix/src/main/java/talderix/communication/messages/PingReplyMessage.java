package talderix.communication.messages;

/**
 * Client to server: answers a ping.
 */
public class PingReplyMessage extends Message {
	/**
	 * Has no fields, so only the type id goes on the wire.
	 */
	public PingReplyMessage() {
	}

	protected int getTypeId() {
		return PING_REPLY;
	}
}
