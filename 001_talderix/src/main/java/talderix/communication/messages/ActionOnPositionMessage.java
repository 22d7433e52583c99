/*
 * Orders a unit to act on a map point. The shared order fields go first through
 * ActionOrderMessage, then x and y as two 8-byte doubles.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client to server: orders a unit to carry out an action aimed at a map position.
 */
public class ActionOnPositionMessage extends ActionOrderMessage {
	private double x;
	private double y;

	ActionOnPositionMessage() {
	}

	public ActionOnPositionMessage(long id, int handle, String actionName, double x, double y) {
		super(id, handle, actionName);
		this.x = x;
		this.y = y;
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

	/**
	 * The superclass fields are written before the coordinates because readBody reads them back in
	 * that order. The body is the id (8 bytes), the handle (4), the action name, then 16 bytes of
	 * coordinates.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
		super.writeBody(out);
		out.writeDouble(x);
		out.writeDouble(y);
	}

	protected void readBody(DataInputStream in) throws IOException {
		super.readBody(in);
		x = in.readDouble();
		y = in.readDouble();
	}
}
