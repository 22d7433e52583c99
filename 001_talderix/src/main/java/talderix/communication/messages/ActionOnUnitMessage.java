package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client to server: orders a unit to carry out an action aimed at another unit.
 */
public class ActionOnUnitMessage extends Message {
	// the client's handle for this action
	private long id;
	// the unit that acts
	private int handle;
	// the action's name
	private String actionName;
	// the unit acted on
	private int targetHandle;

	ActionOnUnitMessage() {
	}

	public ActionOnUnitMessage(long id, int handle, String actionName, int targetHandle) {
		this.id = id;
		this.handle = handle;
		this.actionName = actionName;
		this.targetHandle = targetHandle;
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

	public int getTargetHandle() {
		return targetHandle;
	}

	protected int getTypeId() {
		return ACTION_ON_UNIT;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeLong(id);
		out.writeInt(handle);
		writeString(out, actionName);
		out.writeInt(targetHandle);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readLong();
		handle = in.readInt();
		actionName = readString(in);
		targetHandle = in.readInt();
	}
}
