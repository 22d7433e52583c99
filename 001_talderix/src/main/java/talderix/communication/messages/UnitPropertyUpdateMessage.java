/*
 * Gives a unit property's new value: the unit's int id, the key, then the value as text. Both
 * strings are length-prefixed UTF-8 and may be null.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: a unit's property has a new value.
 */
public class UnitPropertyUpdateMessage extends Message {
	private int id;
	private String key;
	// the value as text
	private String value;

	UnitPropertyUpdateMessage() {
	}

	public UnitPropertyUpdateMessage(int id, String key, String value) {
		this.id = id;
		this.key = key;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	protected int getTypeId() {
		return UNIT_PROPERTY_UPDATE;
	}

	/**
	 * readBody reads the key before the value. Both are plain strings, so swapping these two
	 * writes would silently exchange them on the receiving side.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(id);
		writeString(out, key);
		writeString(out, value);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readInt();
		key = readString(in);
		value = readString(in);
	}
}
