package talderix.communication.messages;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Server to client: the map's size and image and the icons of the unit types.
 */
public class MapMessage extends Message {
	private Dimension size;
	// the map image as the content of a PNG file
	private byte[] rgb;
	// unit type name to the content of its PNG icon, which may be null
	private Map icons;

	/**
	 * Only for Message.read, which fills the fields through readBody.
	 */
	MapMessage() {
	}

	public MapMessage(Dimension size, byte[] rgb, Map icons) {
		this.size = size;
		this.rgb = rgb;
		this.icons = icons;
	}

	public Dimension getSize() {
		return size;
	}

	public byte[] getRGB() {
		return rgb;
	}

	public Map getIcons() {
		return icons;
	}

	protected int getTypeId() {
		return MAP;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		// The body is width, height, PNG bytes, icon count, then a name and icon bytes per icon. A
		// null icon goes as length -1 and reads back as null.
		out.writeInt(size.width);
		out.writeInt(size.height);
		writeByteArray(out, rgb);
		out.writeInt(icons.size());
		Iterator iterator = icons.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			writeString(out, (String) entry.getKey());
			writeByteArray(out, (byte[]) entry.getValue());
		}
	}

	protected void readBody(DataInputStream in) throws IOException {
		// The width is read into a local first, keeping it plainly ahead of the height.
		int width = in.readInt();
		size = new Dimension(width, in.readInt());
		rgb = readByteArray(in);
		int n = in.readInt();
		// A name repeated on the wire keeps only its last icon, and the sending order is not kept.
		icons = new HashMap();
		for (int i = 0; i < n; i++) {
			String name = readString(in);
			icons.put(name, readByteArray(in));
		}
	}
}
