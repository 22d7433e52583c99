/*
 * Checks the parsers of a game's conf files (roles, unit types, units and acts of god) on short
 * inline texts. setUp silences every output writer, installs a 10x10 map of black Cell automata,
 * and builds a UnitManager with the roles blue, red and umpire, umpire being godseye. It also
 * creates a temporary game directory holding images/icon.png of three bytes and writes that
 * directory's path into StartServer's private static game field. The nested classes are minimal
 * subclasses that the conf texts name by their fully qualified names. Unit types are parsed before
 * units, because units refer to a type by name.
 */
package talderix.server.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import talderix.server.actsofgod.ActsOfGod;
import talderix.server.automaton.Automaton;
import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonMap;
import talderix.server.automaton.AutomatonReturn;
import talderix.server.clock.Clock;
import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.EventHandler;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.core.UnitEvent;
import talderix.server.core.UnitType;
import talderix.server.qmanager.QManager;
import talderix.server.unitmanager.UnitManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The parsers of a game's conf files, each on a small text of its format.
 */
public class ConfTest {

	/**
	 * Every cell is black, and its other methods return null.
	 */
	public static class Cell extends Automaton {
		public void initialize(int state) { super.initialize(state); setCurrentColor(0, 0, 0); }
		public UnitEvent getUnitEventForCurrentState(String event) { return null; }
		public AutomatonReturn update(int[][] states) { return null; }
		public AutomatonReturn handleEvent(AutomatonEvent event) { return null; }
	}
	public static class Soldier extends Unit {
	}
	public static class Handler extends EventHandler {
		public void handleEvent(UnitEvent event, Unit unit) { }
	}
	public static class Wait extends Action {
		public ActionReturn checkPoint() { return null; }
	}

	/**
	 * Defines soldier with range 2, the icon image, int, double and string properties, and two
	 * VOID actions named "1" and "2"; only "2" is instantaneous. Class names come from getName(),
	 * so they stay right if the nested classes move.
	 */
	private static final String TYPES =
		"unittype = { name = soldier; class = \"" + Soldier.class.getName() + "\";\n" +
		"  eventhandler = \"" + Handler.class.getName() + "\"; range = 2; image = \"icon.png\";\n" +
		"  property = { name = Health; type = int; value = 7; };\n" +
		"  property = { name = Speed; type = double; value = 1.5; };\n" +
		"  property = { name = Movement; type = string; value = foot; };\n" +
		"  action = { name = 1; description = Wait; argument = VOID; class = \"" +
		Wait.class.getName() + "\"; };\n" +
		"  action = { name = 2; description = \"Wait now\"; argument = VOID; class = \"" +
		Wait.class.getName() + "\"; instantaneous = true; }; };";

	private UnitManager unitManager;

	@Before
	public void setUp() throws Exception {
		StringWriter sink = new StringWriter();
		ReferenceHolder.out = ReferenceHolder.err = ReferenceHolder.log = ReferenceHolder.debug =
			new PrintWriter(sink);
		// The test's own class loader, which can see the nested classes named in the conf text.
		ReferenceHolder.setGameClassLoader(getClass().getClassLoader());
		ReferenceHolder.setAutomatonMap(new AutomatonMap(Cell.class, 10, 10, new StringReader("")));
		unitManager = new UnitManager(new HashSet(Arrays.asList("blue", "red", "umpire")),
		                              new HashSet(Arrays.asList("umpire")));
		ReferenceHolder.setUnitManager(unitManager);
		// A fresh temporary directory each run, so the icon file never comes from an earlier run.
		File game = Files.createTempDirectory("game").toFile();
		new File(game, "images").mkdir();
		Files.write(new File(game, "images/icon.png").toPath(), new byte[] { 1, 2, 3 });
		// StartServer.game is private and static, so it is set through reflection, with null as
		// the target object.
		Field field = StartServer.class.getDeclaredField("game");
		field.setAccessible(true);
		field.set(null, game.getPath());
	}

	@Test
	public void rolesAndGodseyeRoles() throws Exception {
		RolesConf roles = new RolesConf(new StringReader(
			"role = { name = blue; };\n/* the referee */ role = { name = \"umpire\"; godseye = true; };\n" +
			"role = { name = red; godseye = false; };"));
		assertEquals(new HashSet(Arrays.asList("blue", "red", "umpire")), roles.getRoles());
		assertEquals(new HashSet(Arrays.asList("umpire")), roles.getGodseyeRoles());
	}

	@Test
	public void missingKeyAndSyntaxErrorAreNamed() throws Exception {
		try {
			// A role without a name must raise ParseErrorException naming the missing key.
			new RolesConf(new StringReader("role = { godseye = true; };"));
			fail();
		}
		catch (ParseErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("name"));
		}
		try {
			new RolesConf(new StringReader("role = { name = blue; };\n\nrole = { name red; };"));
			fail();
		}
		catch (SyntaxErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 3"));
		}
	}

	@Test
	public void unitTypesAndUnits() throws Exception {
		UnitTypesConf.parse(new StringReader(TYPES), unitManager);
		UnitType type = unitManager.getUnitType("soldier");
		assertEquals(2, type.getRange());
		// Three bytes, the size of the icon.png written in setUp.
		assertEquals(3, type.getImageData().length);
		assertEquals(7, type.getIntProperty("Health"));
		assertEquals(1.5, type.getDoubleProperty("Speed"), 0);
		assertEquals("foot", type.getStringProperty("Movement"));
		assertEquals("VOID", type.getActionArgumentType("1"));
		// Action "1" has no instantaneous key, so it is not instantaneous.
		assertFalse(type.isActionInstantaneous("1"));
		assertTrue(type.isActionInstantaneous("2"));
		assertEquals("Wait now", type.getActionDescription("2"));

		UnitsConf.parse(new StringReader(
			"unit = { type = soldier; name = \"First\"; commander = blue; observer = red; x = 3.5; y = 4.2;\n" +
			"  property = { name = Health; type = int; value = 3; }; };"), unitManager);
		// The unit at (3.5, 4.2) is looked up in cell (3,4), the whole parts of its coordinates.
		Unit unit = (Unit) unitManager.getUnitsAtAutomatonPosition(3, 4).iterator().next();
		assertEquals("First", unit.getName());
		assertEquals(3.5, unit.getX(), 0);
		assertEquals("blue", unit.getCommander());
		// The observers include the commander blue as well as red.
		assertEquals(new HashSet(Arrays.asList("blue", "red")), unit.getObservers());
		// Health is given on the unit and overrides the type's 7, while Movement is not given and
		// comes from the type.
		assertEquals(3, unit.getIntProperty("Health"));
		assertEquals("foot", unit.getStringProperty("Movement"));
		// Only blue commands a unit; red only observes one.
		assertTrue(unitManager.isRoleCommander("blue"));
		assertFalse(unitManager.isRoleCommander("red"));
	}

	@Test
	public void wrongTypesRolesAndArgumentsAreRefused() throws Exception {
		UnitTypesConf.parse(new StringReader(TYPES), unitManager);
		// Each text has one error: an unknown type, an unknown role, x = 10 on a map whose columns
		// are 0 to 9, or the property type long.
		String[] bad = {
			"unit = { type = tank; name = a; commander = blue; x = 1; y = 1; };",
			"unit = { type = soldier; name = a; commander = green; x = 1; y = 1; };",
			"unit = { type = soldier; name = a; commander = blue; x = 10; y = 1; };",
			"unit = { type = soldier; name = a; commander = blue; x = 1; y = 1;" +
				" property = { name = b; type = long; value = 1; }; };" };
		for (int i = 0; i < bad.length; i++) {
			try {
				UnitsConf.parse(new StringReader(bad[i]), unitManager);
				fail(bad[i]);
			}
			catch (ParseErrorException expected) {
			}
		}
		try {
			// Every VOID argument becomes NOTHING, and the error is expected to list the three
			// accepted argument types.
			UnitTypesConf.parse(new StringReader(TYPES.replace("soldier", "other")
				.replace("VOID", "NOTHING")), unitManager);
			fail();
		}
		catch (ParseErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("VOID, UNIT or POSITION"));
		}
	}

	@Test
	public void actOfGodStrikesAtItsTimeAndPosition() throws Exception {
		final Clock clock = new Clock(0, 200, 200, false);
		ReferenceHolder.setClock(clock);
		final List struck = new Vector();
		ReferenceHolder.setQManager(new QManager() {
			public void addEventToQueue(AutomatonEvent event, int x, int y) {
				struck.add(event.getEventName() + " " + event.getFactor() + " at " + x + "," + y
					+ (clock.gameTimeNow() >= 40 ? " in time" : " too early"));
			}
		});
		ActsOfGod actsOfGod = new ActsOfGod();
		ActsOfGodConf.parse(new StringReader(
			"event = { type = fire; factor = 3; time = 40; position_x = 7.9; position_y = 2.2; };"),
			actsOfGod);
		clock.start();
		actsOfGod.start();
		// Polls for at most about two seconds, 100 times 20 ms.
		for (int i = 0; i < 100 && struck.isEmpty(); i++)
			Thread.sleep(20);
		actsOfGod.sendSignal(2);
		clock.sendSignal(2);
		actsOfGod.join(2000);
		clock.join(2000);
		// Exactly one strike is expected: factor 3, at cell 7,2 (the whole parts of 7.9 and 2.2),
		// and not before time 40.
		assertEquals(Arrays.asList("fire 3 at 7,2 in time"), struck);
	}
}
