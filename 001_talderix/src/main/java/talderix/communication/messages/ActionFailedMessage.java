package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: an action has failed or was refused.
 */
public class ActionFailedMessage extends Message {
	// the client's handle for the action
	private int id;

	/**
	 * Only for Message.read, which fills the id through readBody.
	 */
	ActionFailedMessage() {
	}

	public ActionFailedMessage(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	protected int getTypeId() {
		return ACTION_FAILED;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		// The handle goes as a four-byte int, so the body is always 4 bytes.
		out.writeInt(id);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readInt();
	}
}
