/*
 * Sends one map cell's new colour: x and y as ints, then the colour packed into a single int by
 * Color.getRGB.
 */
package talderix.communication.messages;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: a map cell has a new colour.
 */
public class MapUpdateMessage extends Message {
	private int x;
	private int y;
	private Color color;

	MapUpdateMessage() {
	}

	public MapUpdateMessage(int x, int y, Color color) {
		this.x = x;
		this.y = y;
		this.color = color;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Color getColor() {
		return color;
	}

	protected int getTypeId() {
		return MAP_UPDATE;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(x);
		out.writeInt(y);
		// getRGB packs alpha, red, green and blue into one int with alpha in the top byte. color
		// must not be null.
		out.writeInt(color.getRGB());
	}

	protected void readBody(DataInputStream in) throws IOException {
		x = in.readInt();
		y = in.readInt();
		// The true flag keeps the alpha byte, so 0x80FF0000 reads back as half-transparent red
		// rather than opaque red.
		color = new Color(in.readInt(), true);
	}
}
