package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client to server: orders a unit to carry out an action that takes no argument.
 */
public class ActionOnVoidMessage extends Message {
	// the client's handle for this action
	private long id;
	// the unit that acts
	private int handle;
	// the action's name
	private String actionName;

	ActionOnVoidMessage() {
	}

	public ActionOnVoidMessage(long id, int handle, String actionName) {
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

	protected int getTypeId() {
		return ACTION_ON_VOID;
	}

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
