package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What the three action orders share: the client's handle for the action, the unit that acts and
 * the action's name. They extend this class rather than one another, since the server tells them
 * apart with instanceof.
 */
public abstract class ActionOrderMessage extends Message {
	// the client's handle for this action
	private long id;
	// the unit that acts
	private int handle;
	// the action's name
	private String actionName;

	/**
	 * Only for the subclasses' no-argument constructors used by Message.read.
	 */
	ActionOrderMessage() {
	}

	ActionOrderMessage(long id, int handle, String actionName) {
		this.id = id;
		this.handle = handle;
		this.actionName = actionName;
	}

	public long getId() {
		return id;
	}

	public int getHandle() {
		return handle;
	}

	public String getActionHandle() {
		return actionName;
	}

	/**
	 * Subclasses call this first and then append their own fields. Every action order therefore
	 * starts with id (8 bytes), handle (4) and name; "go" makes 18 bytes.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeLong(id);
		out.writeInt(handle);
		writeString(out, actionName);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readLong();
		handle = in.readInt();
		actionName = readString(in);
	}
}
