/*
 * Names one map cell by integer x and y, each a 4-byte big-endian int, so the body is always 8
 * bytes.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: a map cell has left the role's view.
 */
public class MapPointInvisibleMessage extends Message {
	private int x;
	private int y;

	MapPointInvisibleMessage() {
	}

	public MapPointInvisibleMessage(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	protected int getTypeId() {
		return MAP_POINT_INVISIBLE;
	}

	/**
	 * x goes before y, and readBody must keep the same order or the two coordinates would swap.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(x);
		out.writeInt(y);
	}

	protected void readBody(DataInputStream in) throws IOException {
		x = in.readInt();
		y = in.readInt();
	}
}
