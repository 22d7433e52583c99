/*
 * Pairs a unit's int id with a text from that unit. The body is the id, then the text as a
 * length-prefixed UTF-8 string that may be null.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: a text from a unit.
 */
public class UnitMessageMessage extends Message {
	// the unit
	private int id;
	private String text;

	UnitMessageMessage() {
	}

	public UnitMessageMessage(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	protected int getTypeId() {
		return UNIT_MESSAGE;
	}

	/**
	 * The id goes first so readBody reads a fixed 4 bytes before the variable-length text.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(id);
		writeString(out, text);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readInt();
		text = readString(in);
	}
}
