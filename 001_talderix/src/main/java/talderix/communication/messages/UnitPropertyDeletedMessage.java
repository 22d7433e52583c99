/*
 * Names a property to remove from a unit: the unit's int id, then the property key as a
 * length-prefixed UTF-8 string.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: a unit's property has been removed.
 */
public class UnitPropertyDeletedMessage extends Message {
	private int id;
	private String key;

	UnitPropertyDeletedMessage() {
	}

	public UnitPropertyDeletedMessage(int id, String key) {
		this.id = id;
		this.key = key;
	}

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	protected int getTypeId() {
		return UNIT_PROPERTY_DELETED;
	}

	/**
	 * Uses the same layout as the first two fields of UnitPropertyUpdateMessage, without the
	 * value.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(id);
		writeString(out, key);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readInt();
		key = readString(in);
	}
}
