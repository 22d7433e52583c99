/*
 * Reports a unit's new position: its int id, then x and y as doubles. The body is therefore always
 * 20 bytes (4 + 8 + 8).
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: a unit has moved.
 */
public class UnitPositionUpdateMessage extends Message {
	private int id;
	private double x;
	private double y;

	UnitPositionUpdateMessage() {
	}

	public UnitPositionUpdateMessage(int id, double x, double y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}

	public int getId() {
		return id;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	protected int getTypeId() {
		return UNIT_POSITION_UPDATE;
	}

	/**
	 * The coordinates are doubles rather than the int cells of the map messages, so fractional
	 * positions such as 3.5, 7.25 survive the round trip unchanged.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(id);
		out.writeDouble(x);
		out.writeDouble(y);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readInt();
		x = in.readDouble();
		y = in.readDouble();
	}
}
