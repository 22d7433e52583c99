package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: several map cells have left the role's view.
 */
public class MapPointsInvisibleMessage extends Message {
	// 8 bytes a cell: x and y as big-endian ints
	private byte[] data;

	/**
	 * Only for Message.read, which fills the data through readBody.
	 */
	MapPointsInvisibleMessage() {
	}

	public MapPointsInvisibleMessage(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	protected int getTypeId() {
		return MAP_POINTS_INVISIBLE;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		// n cells take 8 * n bytes plus the four-byte length, so 100 cells send 804 bytes after
		// the type id.
		writeByteArray(out, data);
	}

	protected void readBody(DataInputStream in) throws IOException {
		data = readByteArray(in);
	}
}
