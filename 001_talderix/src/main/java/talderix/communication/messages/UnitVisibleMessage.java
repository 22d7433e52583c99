/*
 * Describes in one message a unit entering the role's view: its id, type name, name and position,
 * then three counted collections. These are the names of its blocked actions, its action
 * definitions and its properties. Each collection goes out as an int count followed by its
 * entries, and readBody rebuilds them as a HashSet, a HashSet and a HashMap. Each action
 * definition travels as three strings and is rebuilt as a new ActionDefinition, so nothing else a
 * definition holds reaches the client.
 */
package talderix.communication.messages;

import talderix.server.core.ActionDefinition;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Server to client: a unit has come into the role's view, with its actions and properties.
 */
public class UnitVisibleMessage extends Message {
	private int id;
	private String type;
	private String name;
	private double x;
	private double y;
	// names (Strings) of the actions the unit may not carry out now
	private Set blocked;
	// the unit's ActionDefinitions; only name, description and argument type are sent
	private Set definitions;
	// property name to a String[] {name, value as text, type}
	private Map properties;

	UnitVisibleMessage() {
	}

	public UnitVisibleMessage(int id, String type, String name, double x, double y, Set blocked, Set definitions, Map properties) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.x = x;
		this.y = y;
		this.blocked = blocked;
		this.definitions = definitions;
		this.properties = properties;
	}

	public int getId() {
		return id;
	}

	/**
	 * The unit type's name.
	 */
	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public Set getBlocked() {
		return blocked;
	}

	public Set getDefinitions() {
		return definitions;
	}

	public Map getProperties() {
		return properties;
	}

	protected int getTypeId() {
		return UNIT_VISIBLE;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(id);
		writeString(out, type);
		writeString(out, name);
		out.writeDouble(x);
		out.writeDouble(y);

		// All three collections must be non-null. An empty one is written as a count of 0 and read
		// back as an empty collection.
		out.writeInt(blocked.size());
		Iterator iterator = blocked.iterator();
		while (iterator.hasNext())
			writeString(out, (String) iterator.next());

		out.writeInt(definitions.size());
		iterator = definitions.iterator();
		while (iterator.hasNext()) {
			// Only the name, description and argument type are sent, in that order, to match the
			// three readString calls in readBody.
			ActionDefinition definition = (ActionDefinition) iterator.next();
			writeString(out, definition.getName());
			writeString(out, definition.getDescription());
			writeString(out, definition.getArgumentType());
		}

		out.writeInt(properties.size());
		iterator = properties.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// Each value must be a String array with at least three entries. The map key is
			// written before them, so every property sends four strings.
			String[] property = (String[]) entry.getValue();
			writeString(out, (String) entry.getKey());
			writeString(out, property[0]);
			writeString(out, property[1]);
			writeString(out, property[2]);
		}
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readInt();
		type = readString(in);
		name = readString(in);
		x = in.readDouble();
		y = in.readDouble();

		int n = in.readInt();
		blocked = new HashSet();
		for (int i = 0; i < n; i++)
			blocked.add(readString(in));

		n = in.readInt();
		definitions = new HashSet();
		for (int i = 0; i < n; i++) {
			String actionName = readString(in);
			String description = readString(in);
			// The last readString is evaluated as the final constructor argument, after the name
			// and description have been read, so the wire order holds. The second argument is null
			// because it is never sent.
			definitions.add(new ActionDefinition(actionName, null, description, readString(in)));
		}

		n = in.readInt();
		properties = new HashMap();
		for (int i = 0; i < n; i++) {
			String key = readString(in);
			String[] property = new String[3];
			// Reads exactly three strings to mirror the property[0], [1] and [2] writes, the name,
			// the value as text and the type.
			for (int j = 0; j < 3; j++)
				property[j] = readString(in);
			properties.put(key, property);
		}
	}
}
