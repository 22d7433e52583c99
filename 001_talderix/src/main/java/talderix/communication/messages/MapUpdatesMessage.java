package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: new colours of several map cells.
 */
public class MapUpdatesMessage extends Message {
	// 11 bytes a cell: x and y as big-endian ints, then the colour's red, green and blue
	private byte[] data;

	/**
	 * Only for Message.read, which fills the data through readBody.
	 */
	MapUpdatesMessage() {
	}

	public MapUpdatesMessage(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	protected int getTypeId() {
		return MAP_UPDATES;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		// n cells take 11 * n bytes plus the four-byte length, so 100 cells send 1104 bytes after
		// the type id.
		writeByteArray(out, data);
	}

	protected void readBody(DataInputStream in) throws IOException {
		data = readByteArray(in);
	}
}
