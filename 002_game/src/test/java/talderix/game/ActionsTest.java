/*
 * Starts one dke server for the whole class with blue joined and game time running, then sends
 * numbered actions and checks their results in the messages blue receives. The tests run in name
 * order and share the static server and clients, so each test starts from the positions, busy
 * states and blocked actions that earlier tests left behind. The helpers wrap TestClient.await,
 * which scans every message received since joining, so a message caused by an earlier test can
 * also match.
 */
package talderix.game;

import static org.junit.Assert.assertEquals;

import talderix.communication.messages.AbortActionMessage;
import talderix.communication.messages.ActionBlockedMessage;
import talderix.communication.messages.ActionCompletedMessage;
import talderix.communication.messages.ActionFailedMessage;
import talderix.communication.messages.MapUpdateMessage;
import talderix.communication.messages.UnitMessageMessage;
import talderix.communication.messages.UnitPositionUpdateMessage;
import talderix.communication.messages.UnitPropertyUpdateMessage;

import java.awt.Color;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The players' actions through the messages, on one running dke game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActionsTest {
	/**
	 * The map cell colour that isFireOnRecon treats as fire. The act-of-God test in
	 * GameEndAndReplayTest looks for the same colour.
	 */
	private static final Color FIRE = new Color(244, 181, 30);
	private static ServerProcess server;
	private static TestClient blue;
	/**
	 * Stays null until h_ joins red; i_ relies on that.
	 */
	private static TestClient red;

	@BeforeClass
	public static void startGame() throws Exception {
		server = ServerProcess.ready("dke");
		blue = TestClient.inGame(server, "blue");
		server.command("speed 100");
		server.command("start");
	}

	@AfterClass
	public static void quit() throws Exception {
		server.quit();
	}

	/**
	 * Matches on part of the value, so "5" also matches "15", and an update received during an
	 * earlier test satisfies it too.
	 */
	private static void awaitProperty(int unit, String key, String part) throws Exception {
		blue.await(UnitPropertyUpdateMessage.class,
			m -> m.getId() == unit && m.getKey().equals(key) && m.getValue().contains(part));
	}

	private static void awaitCompleted(long id) throws Exception {
		blue.await(ActionCompletedMessage.class, m -> m.getId() == id);
	}

	@Test
	public void a_refusedOrdersAndAbort() throws Exception {
		// Blue sees the Recon but may not order it; red moves it in i_.
		int battery = blue.unit("1st Battery");
		blue.awaitRefused(blue.onPosition(blue.unit("Recon"), "1", 20, 4), blue.unit("Recon"),
			"You are not allowed to control this unit.");
		blue.awaitRefused(blue.onVoid(battery, "99"), battery, "This action is not defined");
		// At the start "33" is blocked for the 2nd Battery; f_ shows that running "32" unblocks
		// it.
		blue.awaitRefused(blue.onVoid(blue.unit("2nd Battery"), "33"), blue.unit("2nd Battery"),
			"This unit is not able to execute this action.");
		long move = blue.onPosition(battery, "1", 3.5, 22.5);
		// The battery is still carrying out the move, so a second order is refused as busy.
		blue.awaitRefused(blue.onVoid(battery, "6"), battery, "busy carrying out another action");
		blue.send(new AbortActionMessage(move));
		// The abort ends the move as a failure with its own unit message, and the battery is then
		// free to take the order in b_speedFactorWhileBusy.
		blue.awaitRefused(move, battery, "Action aborted!");
	}

	@Test
	public void b_marchOffRoadAtTheMapEdge() throws Exception {
		int infantry = blue.unit("1st Infantry");
		// The target x of 0.5 is in the map's first column, and the order fails there with the
		// road message.
		blue.awaitRefused(blue.onPosition(infantry, "2", 0.5, 12.5), infantry,
			"must end on or next to a road");
	}

	@Test
	public void b_speedFactorWhileBusy() throws Exception {
		int battery = blue.unit("1st Battery");
		long move = blue.onPosition(battery, "1", 3.5, 17.5);
		// Unlike "6" in a_, "15" does not wait for the move to end: its speed factor shows up and
		// the move still completes.
		blue.onVoid(battery, "15");
		awaitProperty(battery, "Speed factor", "5");
		awaitCompleted(move);
	}

	@Test
	public void c_marchAndMove() throws Exception {
		int infantry = blue.unit("1st Infantry");
		awaitCompleted(blue.onPosition(infantry, "2", 10.5, 12.5));
		// The target x was 10.5 and only its integer part is checked, while the next order's y
		// must equal its target of 10.5 exactly.
		assertEquals(10, (int) lastPosition(infantry).getX());
		awaitCompleted(blue.onPosition(infantry, "1", 10.5, 10.5));
		assertEquals(10.5, lastPosition(infantry).getY(), 0);
	}

	/**
	 * Returns the newest position update for the unit among everything received so far. If there
	 * is none it returns null, and the caller then fails with a NullPointerException.
	 */
	private static UnitPositionUpdateMessage lastPosition(int unit) {
		UnitPositionUpdateMessage last = null;
		for (UnitPositionUpdateMessage m : blue.all(UnitPositionUpdateMessage.class))
			if (m.getId() == unit)
				last = m;
		return last;
	}

	private static boolean isFireOnRecon(MapUpdateMessage m) {
		return m.getX() == 14 && m.getY() == 4 && m.getColor().equals(FIRE);
	}

	@Test
	public void d_indirectFireAtAPointAndAtAUnit() throws Exception {
		int battery = blue.unit("2nd Battery");
		int recon = blue.unit("Recon");
		// A one-element array, because the lambda can change only the contents of what it
		// captures. Each fire update is counted once per await, since await tests each received
		// message once per call.
		int[] fires = { 0 };
		long fire = blue.onPosition(battery, "4", 14.0, 4.5);
		blue.await(MapUpdateMessage.class, m -> isFireOnRecon(m) && ++fires[0] == 1);
		awaitProperty(recon, "Status", "Under fire");
		awaitCompleted(fire);
		blue.onUnit(battery, "5", recon);
		fires[0] = 0;
		// This await scans from the first message again, so it also counts the point fire's
		// updates. It passes once two matching updates exist in all, for example one from each
		// order.
		blue.await(MapUpdateMessage.class, m -> isFireOnRecon(m) && ++fires[0] == 2);
	}

	@Test
	public void e_attack() throws Exception {
		int infantry = blue.unit("2nd Infantry");
		long attack = blue.onUnit(infantry, "3", blue.unit("Recon"));
		awaitProperty(infantry, "Status", "Attacking");
		awaitCompleted(attack);
		blue.await(UnitPropertyUpdateMessage.class, m -> m.getId() == infantry
			&& m.getKey().equals("Ammunition") && Integer.parseInt(m.getValue()) < 100);
	}

	@Test
	public void f_autoFireOnAndOff() throws Exception {
		int battery = blue.unit("2nd Battery");
		// Running "32" blocks "32" itself and unblocks "33"; running "33" then swaps the two back.
		blue.onVoid(battery, "32");
		blue.await(ActionBlockedMessage.class,
			m -> m.getId() == battery && m.getName().equals("32") && m.isBlocked());
		blue.await(ActionBlockedMessage.class,
			m -> m.getId() == battery && m.getName().equals("33") && !m.isBlocked());
		blue.onVoid(battery, "33");
		blue.await(ActionBlockedMessage.class,
			m -> m.getId() == battery && m.getName().equals("33") && m.isBlocked());
		blue.await(ActionBlockedMessage.class,
			m -> m.getId() == battery && m.getName().equals("32") && !m.isBlocked());
	}

	@Test
	public void g_regainStrength() throws Exception {
		int battery = blue.unit("1st Battery");
		// The battery that a_ refused "6" as busy is free now, after the abort and the completed
		// move.
		long regain = blue.onVoid(battery, "6");
		awaitProperty(battery, "Regain strength", "|||");
		awaitCompleted(regain);
	}

	@Test
	public void h_refusedAttackLeavesBothUnitsFree() throws Exception {
		red = TestClient.inGame(server, "red");
		int infantry = blue.unit("1st Infantry");
		int rifles = red.unit("1st Rifles");
		// Even after the refused attack, both units must accept new moves, shown by each side
		// seeing its own unit reach the target y.
		blue.awaitRefused(blue.onUnit(infantry, "3", rifles), infantry, "out of attack range");
		blue.onPosition(infantry, "1", 10.5, 8.5);
		red.onPosition(rifles, "1", 35.5, 16.5);
		blue.await(UnitPositionUpdateMessage.class, m -> m.getId() == infantry && m.getY() == 8.5);
		red.await(UnitPositionUpdateMessage.class, m -> m.getId() == rifles && m.getY() == 16.5);
	}

	/**
	 * Searches every unit message blue has received, including those from earlier tests.
	 */
	private static boolean toldTargetDestroyed(int unit) {
		return blue.all(UnitMessageMessage.class).stream()
			.anyMatch(m -> m.getId() == unit && m.getText().contains("The target is destroyed."));
	}

	@Test
	public void i_ordersOnADestroyedTarget() throws Exception {
		int battery = blue.unit("2nd Battery");
		int infantry = blue.unit("1st Infantry");
		int recon = blue.unit("Recon");
		// red keeps the recon in range, and the battery fires on it until an order of the battery
		// is told that the target is destroyed
		long end = System.currentTimeMillis() + 30000;
		// Loops for at most 30 seconds and does not fail by itself; if the target is never
		// destroyed, the awaitRefused below fails instead.
		while (!toldTargetDestroyed(battery) && System.currentTimeMillis() < end) {
			red.onPosition(recon, "1", 13.5, 4.5);
			blue.onUnit(battery, "5", recon);
			Thread.sleep(800);
		}
		blue.awaitRefused(blue.onUnit(infantry, "3", recon), infantry, "The target is destroyed.");
		// On the destroyed target the attack is refused, while the battery's fire order still
		// completes.
		awaitCompleted(blue.onUnit(battery, "5", recon));
	}
}
