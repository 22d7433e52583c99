package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client to server: aborts an action that the client ordered.
 */
public class AbortActionMessage extends Message {
	// the client's handle for the action
	private long id;

	/**
	 * Only for Message.read, which fills the id through readBody.
	 */
	AbortActionMessage() {
	}

	public AbortActionMessage(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	protected int getTypeId() {
		return ABORT_ACTION;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		// The id goes as an eight-byte long, so the body is always 8 bytes.
		out.writeLong(id);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readLong();
	}
}
