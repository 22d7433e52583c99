/*
 * Drives the lobby by hand, one message at a time, and checks what each role is shown of the dke3
 * game. Every test starts its own server and quits it at the end.
 */
package talderix.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import talderix.communication.messages.AcceptConnectionMessage;
import talderix.communication.messages.AvailableRolesMessage;
import talderix.communication.messages.DisconnectMessage;
import talderix.communication.messages.GetAvailableRolesMessage;
import talderix.communication.messages.GetMapMessage;
import talderix.communication.messages.JoinAsRoleMessage;
import talderix.communication.messages.MapMessage;
import talderix.communication.messages.MapUpdatesMessage;
import talderix.communication.messages.Message;
import talderix.communication.messages.RejectConnectionMessage;
import talderix.communication.messages.StartGameMessage;
import talderix.communication.messages.TimeUpdateMessage;
import talderix.communication.messages.UnitDeletedMessage;
import talderix.communication.messages.UnitPositionUpdateMessage;
import talderix.communication.messages.UnitVisibleMessage;
import talderix.server.core.ActionDefinition;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The client lobby, and the view of each role in the game.
 */
public class LobbyAndViewTest {

	/**
	 * Takes only the messages received so far, without waiting; a unit seen more than once counts
	 * once.
	 */
	private static Set<String> names(TestClient client) {
		Set<String> names = new TreeSet<String>();
		for (UnitVisibleMessage m : client.all(UnitVisibleMessage.class))
			names.add(m.getName());
		return names;
	}

	@Test
	public void lobby() throws Exception {
		ServerProcess server = ServerProcess.ready("dke3");
		TestClient first = new TestClient(server.port);
		first.send(new GetAvailableRolesMessage());
		assertEquals(new HashSet(Arrays.asList("blue", "red", "umpire")),
			first.await(AvailableRolesMessage.class, m -> true).getRoles());
		first.send(new JoinAsRoleMessage("blue"));
		first.await(AcceptConnectionMessage.class, m -> true);
		first.send(new GetMapMessage());
		MapMessage map = first.await(MapMessage.class, m -> true);
		assertEquals(40, map.getSize().width);
		assertEquals(24, map.getSize().height);
		// Three colour bytes per cell: 40 × 24 × 3 = 2880.
		assertEquals(40 * 24 * 3, map.getRGB().length);
		// The first three bytes are the colour of the first cell.
		assertArrayEquals("deep water in the corner", new byte[] { 0, 0, (byte) 192 },
			Arrays.copyOf(map.getRGB(), 3));
		assertEquals(new HashSet(Arrays.asList("Blue infantry", "Red infantry", "Blue artillery",
			"Red artillery", "Beach head", "Base")), map.getIcons().keySet());
		for (Object icon : map.getIcons().values())
			assertTrue(((byte[]) icon).length > 0);
		first.send(new StartGameMessage());

		// A raw socket sends a DisconnectMessage straight away. read returns -1 once the server
		// closes the connection, and the 10-second timeout makes the read throw instead of
		// hanging.
		Socket leaving = new Socket("localhost", server.port);
		leaving.setSoTimeout(10000);
		new DisconnectMessage().write(new DataOutputStream(leaving.getOutputStream()));
		assertEquals("closed by the server", -1, leaving.getInputStream().read());

		TestClient second = new TestClient(server.port);
		second.send(new GetAvailableRolesMessage());
		// Blue was taken by the first client, so only red and umpire are offered.
		second.await(AvailableRolesMessage.class, m -> m.getRoles().equals(
			new HashSet(Arrays.asList("red", "umpire"))));
		second.send(new JoinAsRoleMessage("blue"));
		second.await(RejectConnectionMessage.class, m -> true);
		// After the rejection, the same connection can still join as umpire.
		second.send(new JoinAsRoleMessage("umpire"));
		second.await(AcceptConnectionMessage.class, m -> true);
		server.quit();
	}

	@Test
	public void viewsFogOfWarAndTime() throws Exception {
		ServerProcess server = ServerProcess.ready("dke3");
		TestClient blue = TestClient.inGame(server, "blue");
		TestClient red = TestClient.inGame(server, "red");
		TestClient umpire = TestClient.inGame(server, "umpire");
		// Waiting for these names makes sure each view has arrived before names takes its
		// snapshot.
		blue.unit("Recon");
		umpire.unit("Red base");
		// Blue sees its own units plus the Recon; red does not see blue's infantry.
		assertEquals(new TreeSet(Arrays.asList("1st Battery", "1st Infantry", "2nd Battery",
			"2nd Infantry", "Beach", "Blue base", "Recon")), names(blue));
		assertEquals(10, names(umpire).size());
		assertFalse(names(red).contains("1st Infantry"));

		UnitVisibleMessage infantry = blue.await(UnitVisibleMessage.class,
			m -> m.getName().equals("1st Infantry"));
		assertEquals(4.5, infantry.getX(), 0);
		assertEquals(12.5, infantry.getY(), 0);
		assertEquals("Blue infantry", infantry.getType());
		// A property arrives as three strings.
		assertArrayEquals(new String[] { "Health", "10", "INT" },
			(String[]) infantry.getProperties().get("Health"));
		Set<String> actions = new TreeSet<String>();
		for (Object d : infantry.getDefinitions())
			actions.add(((ActionDefinition) d).getName());
		// A TreeSet compares strings, so "11" sorts before "2".
		assertEquals(new TreeSet(Arrays.asList("1", "11", "12", "13", "14", "15", "2", "3", "6")),
			actions);

		server.command("speed 50");
		server.command("start");
		blue.await(TimeUpdateMessage.class, m -> true);
		umpire.await(TimeUpdateMessage.class, m -> true);

		int recon = red.unit("Recon");
		red.onPosition(recon, "1", 20.5, 4.5);
		blue.await(UnitPositionUpdateMessage.class, m -> m.getId() == recon);
		// Blue first sees the Recon move, then sees it deleted as it leaves blue's view.
		blue.await(UnitDeletedMessage.class, m -> m.getId() == recon);
		red.await(MapUpdatesMessage.class, m -> m.getData().length > 0);
		// The umpire keeps seeing the Recon past x 20.
		umpire.await(UnitPositionUpdateMessage.class, m -> m.getId() == recon && m.getX() > 20);
		server.quit();
	}
}
