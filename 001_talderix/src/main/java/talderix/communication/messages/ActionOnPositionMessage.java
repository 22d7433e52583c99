package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client to server: orders a unit to carry out an action aimed at a map position.
 */
public class ActionOnPositionMessage extends Message {
	// the client's handle for this action
	private long id;
	// the unit that acts
	private int handle;
	// the action's name
	private String actionName;
	private double x;
	private double y;

	ActionOnPositionMessage() {
	}

	public ActionOnPositionMessage(long id, int handle, String actionName, double x, double y) {
		this.id = id;
		this.handle = handle;
		this.actionName = actionName;
		this.x = x;
		this.y = y;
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

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	protected int getTypeId() {
		return ACTION_ON_POSITION;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeLong(id);
		out.writeInt(handle);
		writeString(out, actionName);
		out.writeDouble(x);
		out.writeDouble(y);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readLong();
		handle = in.readInt();
		actionName = readString(in);
		x = in.readDouble();
		y = in.readDouble();
	}
}
