/*
 * Carries one action's state for a unit from server to client: the unit's int id, the action's
 * name, description and argument type as length-prefixed UTF-8 strings, and a blocked flag.
 * Message.write sends the ACTION_BLOCKED type id before this body. Message.read builds an empty
 * instance and fills it through readBody.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: an action of a unit has become blocked or free again.
 */
public class ActionBlockedMessage extends Message {
	// the unit
	private int id;
	// the action's name
	private String name;
	private String description;
	// VOID, UNIT or POSITION
	private String argumentType;
	private boolean blocked;

	/**
	 * Left empty for Message.read, which sets every field through readBody.
	 */
	ActionBlockedMessage() {
	}

	public ActionBlockedMessage(int id, String name, String description, String argumentType, boolean blocked) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.argumentType = argumentType;
		this.blocked = blocked;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getArgumentType() {
		return argumentType;
	}

	public boolean isBlocked() {
		return blocked;
	}

	protected int getTypeId() {
		return ACTION_BLOCKED;
	}

	/**
	 * The field order here must match readBody. A null string is written as length -1 and read
	 * back as null.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(id);
		writeString(out, name);
		writeString(out, description);
		writeString(out, argumentType);
		out.writeBoolean(blocked);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readInt();
		name = readString(in);
		description = readString(in);
		argumentType = readString(in);
		blocked = in.readBoolean();
	}
}
