package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A message between server and client: an int type id followed by the message's body.
 * Both directions use the same classes, so every message can be written and read back.
 */
public abstract class Message {
	// Type ids, one per class. 10 stays free: DataOutputExchangeHandler.ping() writes a bare 10.
	static final int GET_AVAILABLE_ROLES = 1;
	/**
	 * Type ids are written as four-byte ints ahead of every body, so changing a number here breaks
	 * any peer built with the old number.
	 */
	static final int AVAILABLE_ROLES = 2;
	static final int JOIN_AS_ROLE = 3;
	static final int ACCEPT_CONNECTION = 4;
	static final int REJECT_CONNECTION = 5;
	static final int GET_MAP = 6;
	static final int MAP = 7;
	static final int START_GAME = 8;
	static final int DISCONNECT = 9;
	static final int PING_REPLY = 11;
	static final int ABORT_GAME = 12;
	static final int ACTION_ON_VOID = 20;
	static final int ACTION_ON_UNIT = 21;
	static final int ACTION_ON_POSITION = 22;
	static final int ABORT_ACTION = 23;
	static final int UNIT_VISIBLE = 30;
	static final int UNIT_DELETED = 31;
	static final int UNIT_DESTROYED = 32;
	static final int UNIT_POSITION_UPDATE = 33;
	static final int UNIT_PROPERTY_UPDATE = 34;
	static final int UNIT_PROPERTY_DELETED = 35;
	static final int UNIT_MESSAGE = 36;
	static final int ACTION_BLOCKED = 40;
	static final int ACTION_COMPLETED = 41;
	static final int ACTION_FAILED = 42;
	static final int ABORT_ALL_CLIENT_ACTIONS = 43;
	static final int MAP_UPDATE = 50;
	static final int MAP_UPDATES = 51;
	static final int MAP_POINT_INVISIBLE = 52;
	static final int MAP_POINTS_INVISIBLE = 53;
	static final int TIME_UPDATE = 60;
	static final int COFFEE_BREAK = 61;
	static final int GAME_OVER = 62;

	/**
	 * Writes the type id, then the body.
	 */
	public void write(DataOutputStream out) throws IOException {
		// The id must come first because read() picks the class from it before any field is read.
		out.writeInt(getTypeId());
		writeBody(out);
	}

	/**
	 * Reads a type id and the body of the message it names.
	 * @throws IOException if reading fails or the type id is unknown
	 */
	public static Message read(DataInputStream in) throws IOException {
		// Bodies carry no length prefix. Each readBody must consume exactly what its writeBody
		// wrote, or every later message on the stream is misread.
		int typeId = in.readInt();
		Message msg;
		switch (typeId) {
		case GET_AVAILABLE_ROLES: msg = new GetAvailableRolesMessage(); break;
		case AVAILABLE_ROLES: msg = new AvailableRolesMessage(); break;
		case JOIN_AS_ROLE: msg = new JoinAsRoleMessage(); break;
		case ACCEPT_CONNECTION: msg = new AcceptConnectionMessage(); break;
		case REJECT_CONNECTION: msg = new RejectConnectionMessage(); break;
		case GET_MAP: msg = new GetMapMessage(); break;
		case MAP: msg = new MapMessage(); break;
		case START_GAME: msg = new StartGameMessage(); break;
		case DISCONNECT: msg = new DisconnectMessage(); break;
		case PING_REPLY: msg = new PingReplyMessage(); break;
		case ABORT_GAME: msg = new AbortGameMessage(); break;
		case ACTION_ON_VOID: msg = new ActionOnVoidMessage(); break;
		case ACTION_ON_UNIT: msg = new ActionOnUnitMessage(); break;
		case ACTION_ON_POSITION: msg = new ActionOnPositionMessage(); break;
		case ABORT_ACTION: msg = new AbortActionMessage(); break;
		case UNIT_VISIBLE: msg = new UnitVisibleMessage(); break;
		case UNIT_DELETED: msg = new UnitDeletedMessage(); break;
		case UNIT_DESTROYED: msg = new UnitDestroyedMessage(); break;
		case UNIT_POSITION_UPDATE: msg = new UnitPositionUpdateMessage(); break;
		case UNIT_PROPERTY_UPDATE: msg = new UnitPropertyUpdateMessage(); break;
		case UNIT_PROPERTY_DELETED: msg = new UnitPropertyDeletedMessage(); break;
		case UNIT_MESSAGE: msg = new UnitMessageMessage(); break;
		case ACTION_BLOCKED: msg = new ActionBlockedMessage(); break;
		case ACTION_COMPLETED: msg = new ActionCompletedMessage(); break;
		case ACTION_FAILED: msg = new ActionFailedMessage(); break;
		case ABORT_ALL_CLIENT_ACTIONS: msg = new AbortAllClientActionsMessage(); break;
		case MAP_UPDATE: msg = new MapUpdateMessage(); break;
		case MAP_UPDATES: msg = new MapUpdatesMessage(); break;
		case MAP_POINT_INVISIBLE: msg = new MapPointInvisibleMessage(); break;
		case MAP_POINTS_INVISIBLE: msg = new MapPointsInvisibleMessage(); break;
		case TIME_UPDATE: msg = new TimeUpdateMessage(); break;
		case COFFEE_BREAK: msg = new CoffeeBreakMessage(); break;
		case GAME_OVER: msg = new GameOverMessage(); break;
		default:
			// The id is already consumed here and the body's length is not on the wire, so the
			// rest of the stream cannot be realigned.
			throw new IOException("Unknown message type id " + typeId);
		}
		// The package-private no-argument constructors leave the fields unset; readBody fills them
		// in the order writeBody wrote them.
		msg.readBody(in);
		return msg;
	}

	/**
	 * The type id written before the body.
	 */
	protected abstract int getTypeId();

	/**
	 * Writes the message's fields; a message without fields writes nothing.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
	}

	/**
	 * Reads the fields that writeBody wrote.
	 */
	protected void readBody(DataInputStream in) throws IOException {
	}

	/**
	 * Writes a byte array that may be null: its length (-1 for null), then the bytes.
	 */
	protected static void writeByteArray(DataOutputStream out, byte[] data) throws IOException {
		if (data == null) {
			out.writeInt(-1);
		} else {
			// A three-byte array goes out as int 3 and then the bytes, 7 bytes in all. An empty
			// array goes as int 0 and reads back empty, not null.
			out.writeInt(data.length);
			out.write(data);
		}
	}

	protected static byte[] readByteArray(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length == -1)
			return null;
		// writeByteArray never writes a length below -1, so such a value means the stream is out
		// of step or corrupt.
		if (length < -1)
			throw new IOException("Bad array length " + length);
		// readNBytes grows its buffer as the bytes arrive, so a false length allocates little
		byte[] data = in.readNBytes(length);
		// readNBytes returns fewer bytes only when the stream ends early.
		if (data.length != length)
			throw new EOFException();
		return data;
	}

	/**
	 * Writes a string that may be null, as its UTF-8 bytes.
	 */
	protected static void writeString(DataOutputStream out, String s) throws IOException {
		// The length counts UTF-8 bytes, not chars, so "é" is sent as length 2 followed by two
		// bytes.
		writeByteArray(out, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
	}

	protected static String readString(DataInputStream in) throws IOException {
		byte[] data = readByteArray(in);
		// A null string comes back as null.
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}
}
