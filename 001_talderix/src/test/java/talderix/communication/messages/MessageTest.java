/*
 * Round-trips each protocol message through a DataOutputStream and a DataInputStream and checks
 * that the fields survive. roundTrip is the shared path: it writes the message into a byte buffer,
 * reads it back with Message.read, and asserts two things. The result must have the same class,
 * and the input must be fully used up. Each test then compares the read object's getters with the
 * values it was built from. The last test writes only a type id and expects Message.read to refuse
 * ids that no message class reads, naming the id in the error.
 */
package talderix.communication.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import talderix.server.core.ActionDefinition;

import java.awt.Color;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Writes every message and reads it back with Message.read.
 */
public class MessageTest {

	/**
	 * Writes msg, reads it back, checks the class and that the whole body was read.
	 */
	private static Message roundTrip(Message msg) throws IOException {
		// An in-memory buffer stands in for the connection, so the test needs no socket or thread.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		msg.write(new DataOutputStream(bytes));
		ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
		Message read = Message.read(new DataInputStream(in));
		// Message.read chooses the class from the stream itself, so a different class here means
		// the written type id leads to another message class.
		assertSame(msg.getClass(), read.getClass());
		// ByteArrayInputStream.available() is the number of unread bytes. Zero means read consumed
		// exactly what write produced, so a field written but not read (or read but not written)
		// fails here.
		assertEquals(0, in.available());
		return read;
	}

	@Test
	public void messagesWithoutBody() throws IOException {
		// Each of these messages is built without arguments, so its bytes carry no field values to
		// compare.
		Message[] messages = { new GetAvailableRolesMessage(), new GetMapMessage(), new StartGameMessage(),
				new DisconnectMessage(), new PingReplyMessage(), new AbortGameMessage(),
				new AcceptConnectionMessage(), new RejectConnectionMessage() };
		// HashSet.add returns false for an element already present, so two of these classes
		// sharing one type id fail the assertTrue below.
		Set ids = new HashSet();
		for (int i = 0; i < messages.length; i++) {
			roundTrip(messages[i]);
			assertTrue(ids.add(Integer.valueOf(messages[i].getTypeId())));
		}
	}

	@Test
	public void clientToServer() throws IOException {
		assertEquals("blue", ((JoinAsRoleMessage) roundTrip(new JoinAsRoleMessage("blue"))).role);

		// The id 1L << 40 is above the int range, so it only comes back unchanged if the id
		// travels with more than 32 bits.
		ActionOnVoidMessage v = (ActionOnVoidMessage) roundTrip(new ActionOnVoidMessage(1L << 40, 7, "Regain"));
		assertEquals(1L << 40, v.getId());
		assertEquals(7, v.getHandle());
		assertEquals("Regain", v.getActionHandle());

		ActionOnUnitMessage u = (ActionOnUnitMessage) roundTrip(new ActionOnUnitMessage(3, 4, "Attack", 9));
		assertEquals(3, u.getId());
		assertEquals(4, u.getHandle());
		assertEquals("Attack", u.getActionHandle());
		assertEquals(9, u.getTargetHandle());

		// The coordinates 1.5 and -2.25 are exact in binary, so comparing them with a delta of 0
		// is sound; the negative y also covers the sign.
		ActionOnPositionMessage p = (ActionOnPositionMessage) roundTrip(new ActionOnPositionMessage(5, 6, "Move", 1.5, -2.25));
		assertEquals(5, p.getId());
		assertEquals(6, p.getHandle());
		assertEquals("Move", p.getActionHandle());
		assertEquals(1.5, p.getX(), 0);
		assertEquals(-2.25, p.getY(), 0);

		// A negative id must survive as well.
		assertEquals(-8, ((AbortActionMessage) roundTrip(new AbortActionMessage(-8))).getId());
	}

	@Test
	public void lobbyAnswers() throws IOException {
		// The roles are compared as sets, so the order in which they are written and read does not
		// matter.
		Set roles = new HashSet(Arrays.asList(new String[] { "blue", "red", "umpire" }));
		assertEquals(roles, ((AvailableRolesMessage) roundTrip(new AvailableRolesMessage(roles))).getRoles());

		Map icons = new HashMap();
		icons.put("Infantry", new byte[] { 1, 2, 3 });
		// A null icon value must come back as a key mapped to null, not as a missing key, since
		// the key sets are compared below.
		icons.put("Tank", null);
		// The RGB bytes include -1 so that a signed byte is checked along with 0 and a positive
		// value.
		MapMessage m = (MapMessage) roundTrip(new MapMessage(new Dimension(30, 20), new byte[] { 9, -1, 0 }, icons));
		assertEquals(new Dimension(30, 20), m.getSize());
		assertArrayEquals(new byte[] { 9, -1, 0 }, m.getRGB());
		assertEquals(icons.keySet(), m.getIcons().keySet());
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) m.getIcons().get("Infantry"));
		assertNull(m.getIcons().get("Tank"));
	}

	@Test
	public void unitVisible() throws IOException {
		Set blocked = new HashSet(Arrays.asList(new String[] { "Move", "Attack" }));
		Set definitions = new HashSet();
		// The definition is given Object as its class, but the loop below expects getActionClass()
		// to be null after reading. The class is therefore not part of the message, while the
		// name, description and argument type are.
		definitions.add(new ActionDefinition("Move", Object.class, "Move to a point", "POSITION"));
		// A null description is expected back as null; string concatenation turns it into the
		// "null/VOID" checked below.
		definitions.add(new ActionDefinition("Halt", null, null, "VOID"));
		Map properties = new HashMap();
		// Each property value is a String[] of name, value and type name, which is compared
		// element by element below.
		properties.put("Strength", new String[] { "Strength", "12", "INT" });
		properties.put("Speed", new String[] { "Speed", "1.5", "DOUBLE" });

		UnitVisibleMessage m = (UnitVisibleMessage) roundTrip(
				new UnitVisibleMessage(42, "Infantry", "1st Btn", 3.5, 4.25, blocked, definitions, properties));
		assertEquals(42, m.getId());
		assertEquals("Infantry", m.getType());
		assertEquals("1st Btn", m.getName());
		assertEquals(3.5, m.getX(), 0);
		assertEquals(4.25, m.getY(), 0);
		assertEquals(blocked, m.getBlocked());

		// The definitions come back as a set with no fixed order, so they are keyed by name before
		// checking.
		Map read = new HashMap();
		Object[] defs = m.getDefinitions().toArray();
		for (int i = 0; i < defs.length; i++) {
			ActionDefinition d = (ActionDefinition) defs[i];
			assertNull(d.getActionClass());
			read.put(d.getName(), d.getDescription() + "/" + d.getArgumentType());
		}
		// Two entries show that neither definition was lost or merged.
		assertEquals(2, read.size());
		assertEquals("Move to a point/POSITION", read.get("Move"));
		assertEquals("null/VOID", read.get("Halt"));

		assertEquals(properties.keySet(), m.getProperties().keySet());
		assertArrayEquals((String[]) properties.get("Strength"), (String[]) m.getProperties().get("Strength"));
		assertArrayEquals((String[]) properties.get("Speed"), (String[]) m.getProperties().get("Speed"));
	}

	@Test
	public void unitUpdates() throws IOException {
		assertEquals(1, ((UnitDeletedMessage) roundTrip(new UnitDeletedMessage(1))).getId());
		assertEquals(2, ((UnitDestroyedMessage) roundTrip(new UnitDestroyedMessage(2))).getId());

		UnitPositionUpdateMessage pos = (UnitPositionUpdateMessage) roundTrip(new UnitPositionUpdateMessage(3, 0.5, 7.75));
		assertEquals(3, pos.getId());
		assertEquals(0.5, pos.getX(), 0);
		assertEquals(7.75, pos.getY(), 0);

		UnitPropertyUpdateMessage upd = (UnitPropertyUpdateMessage) roundTrip(new UnitPropertyUpdateMessage(4, "Strength", "11"));
		assertEquals(4, upd.getId());
		assertEquals("Strength", upd.getKey());
		assertEquals("11", upd.getValue());

		UnitPropertyDeletedMessage del = (UnitPropertyDeletedMessage) roundTrip(new UnitPropertyDeletedMessage(5, "Reloading"));
		assertEquals(5, del.getId());
		assertEquals("Reloading", del.getKey());

		// The text includes non-ASCII letters, so the string encoding must carry characters beyond
		// ASCII.
		UnitMessageMessage text = (UnitMessageMessage) roundTrip(new UnitMessageMessage(6, "Under fire \u00e5\u00e4\u00f6"));
		assertEquals(6, text.getId());
		assertEquals("Under fire \u00e5\u00e4\u00f6", text.getText());
		// A null text must come back as null rather than an empty string.
		assertNull(((UnitMessageMessage) roundTrip(new UnitMessageMessage(6, null))).getText());
	}

	@Test
	public void actionReports() throws IOException {
		ActionBlockedMessage b = (ActionBlockedMessage) roundTrip(new ActionBlockedMessage(7, "Fire", "Fire at a unit", "UNIT", true));
		assertEquals(7, b.getId());
		assertEquals("Fire", b.getName());
		assertEquals("Fire at a unit", b.getDescription());
		assertEquals("UNIT", b.getArgumentType());
		assertTrue(b.isBlocked());
		// Second case: a null description and a false flag.
		b = (ActionBlockedMessage) roundTrip(new ActionBlockedMessage(7, "Halt", null, "VOID", false));
		assertNull(b.getDescription());
		assertFalse(b.isBlocked());

		assertEquals(8, ((ActionCompletedMessage) roundTrip(new ActionCompletedMessage(8))).getId());
		assertEquals(9, ((ActionFailedMessage) roundTrip(new ActionFailedMessage(9))).getId());
		assertEquals(10, ((AbortAllClientActionsMessage) roundTrip(new AbortAllClientActionsMessage(10))).getId());
	}

	@Test
	public void mapUpdates() throws IOException {
		MapUpdateMessage u = (MapUpdateMessage) roundTrip(new MapUpdateMessage(2, 3, new Color(10, 200, 30)));
		assertEquals(2, u.getX());
		assertEquals(3, u.getY());
		assertEquals(new Color(10, 200, 30), u.getColor());

		// The payload is compared byte for byte only; (byte) 255 checks that high bytes are not
		// changed.
		byte[] states = { 0, 0, 0, 1, 0, 0, 0, 2, (byte) 255, 0, 7 };
		assertArrayEquals(states, ((MapUpdatesMessage) roundTrip(new MapUpdatesMessage(states))).getData());
		byte[] points = { 0, 0, 1, 0, 0, 0, 0, 9 };
		assertArrayEquals(points, ((MapPointsInvisibleMessage) roundTrip(new MapPointsInvisibleMessage(points))).getData());
		// An empty data array must round-trip to an empty array.
		assertArrayEquals(new byte[0], ((MapUpdatesMessage) roundTrip(new MapUpdatesMessage(new byte[0]))).getData());

		MapPointInvisibleMessage p = (MapPointInvisibleMessage) roundTrip(new MapPointInvisibleMessage(4, 5));
		assertEquals(4, p.getX());
		assertEquals(5, p.getY());
	}

	@Test
	public void gameNotices() throws IOException {
		assertEquals("Blue wins", ((GameOverMessage) roundTrip(new GameOverMessage("Blue wins"))).getText());
		assertNull(((GameOverMessage) roundTrip(new GameOverMessage(null))).getText());
		assertEquals("Coffee", ((CoffeeBreakMessage) roundTrip(new CoffeeBreakMessage("Coffee"))).getText());
		assertEquals("1:02:03", ((TimeUpdateMessage) roundTrip(new TimeUpdateMessage("1:02:03"))).getTime());
	}

	@Test
	public void unknownTypeIdIsRefused() {
		// 10 is the bare ping, which no message class reads
		int[] ids = { 10, 9999, -1 };
		// Each id is written as a lone int with no body, so Message.read must fail on the id
		// itself.
		for (int i = 0; i < ids.length; i++) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				new DataOutputStream(bytes).writeInt(ids[i]);
				Message.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
				fail("type id " + ids[i] + " was accepted");
			} catch (IOException e) {
				// The exception text is the assertion message, so a failure shows what
				// Message.read reported; the text must contain the id.
				assertTrue(e.getMessage(), e.getMessage().contains(Integer.toString(ids[i])));
			}
		}
	}
}
