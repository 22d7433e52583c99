package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: all actions of a unit have been aborted.
 */
public class AbortAllClientActionsMessage extends Message {
	// the unit
	private int id;

	/**
	 * Only for Message.read, which fills the unit id through readBody.
	 */
	AbortAllClientActionsMessage() {
	}

	public AbortAllClientActionsMessage(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	protected int getTypeId() {
		return ABORT_ALL_CLIENT_ACTIONS;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		// The unit id goes as a four-byte int; the body is always 4 bytes.
		out.writeInt(id);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readInt();
	}
}
