/*
 * Checks which Client calls VisibilityManager makes for each role as units move, change or are
 * deleted and as cells change colour. RecordingClient turns every call into a string "role what
 * args". Tests read one role's calls with calls(), which removes them, or the whole batch with
 * take(), which clears the log. The expected strings show what a unit of range 1 sees: its own
 * cell and one cell on either side, so b on cell 1 sees cells 0, 1 and 2. setUpWorld and
 * recordVisibility are static so other tests can build the same world.
 */
package talderix.server.visibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import talderix.server.automaton.Automaton;
import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonMap;
import talderix.server.automaton.AutomatonReturn;
import talderix.server.core.ActionDefinition;
import talderix.server.core.Client;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.core.UnitEvent;
import talderix.server.core.UnitType;
import talderix.server.unitmanager.UnitManager;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * A map of 8x1 cells (cell i has red colour component 10*i), roles blue, red and the godseye
 * umpire, and two units of range 1: blue's "b" (handle 0) on cell 1 and red's "r" (handle 1) on
 * cell 5. Neither sees the other at the start.
 */
public class VisibilityManagerTest {

    private RecordingClient client;
    private VisibilityManager vm;
    private Unit blue, red;

    @Before
    public void setUp() {
        // The world is rebuilt for each test, because ReferenceHolder keeps its state in static
        // fields.
        Unit[] units = setUpWorld();
        blue = units[0];
        red = units[1];
        client = new RecordingClient();
        // This manager is not registered in ReferenceHolder; the tests call it directly.
        vm = new VisibilityManager(client);
    }

    @Test
    public void unitMovesIntoAndOutOfAnotherRolesSight() {
        // Blue moves from cell 1 to cell 4. Its sight becomes cells 3 to 5, which reaches r on
        // cell 5, and red's sight of cells 4 to 6 now takes in blue. The godseye umpire only gets
        // the move.
        move(blue, 4.5);
        assertEquals("blue moved 0 4.5,0.5; blue cells+ 3,0:30 4,0:40 5,0:50; blue cells- 0,0 1,0 2,0; "
                + "blue visible 1 scout r 5.5,0.5 strength=5:INT", client.calls("blue"));
        assertEquals("red visible 0 scout b 4.5,0.5 strength=5:INT", client.calls("red"));
        assertEquals("umpire moved 0 4.5,0.5", client.calls("umpire"));

        // x = 4.7 stays in cell 4, so only a move is sent and no cell or visibility changes.
        move(blue, 4.7);
        assertEquals("blue moved 0 4.7,0.5", client.calls("blue"));
        assertEquals("red moved 0 4.7,0.5", client.calls("red"));

        // Back to cell 1, which reverses the first move: the old cells come back, cells 3 to 5 are
        // dropped, and r is hidden again.
        move(blue, 1.5);
        assertEquals("blue moved 0 1.5,0.5; blue cells+ 0,0:0 1,0:10 2,0:20; blue cells- 3,0 4,0 5,0; "
                + "blue invisible 1", client.calls("blue"));
        assertEquals("red invisible 0", client.calls("red"));
    }

    @Test
    public void godseyeSeesEveryCellAndUnit() {
        // The godseye umpire is sent all eight cells and both units, while blue gets only its
        // three cells and its own unit.
        vm.resendAllData("umpire");
        assertEquals("umpire cells+ 0,0:0 1,0:10 2,0:20 3,0:30 4,0:40 5,0:50 6,0:60 7,0:70; "
                + "umpire visible 0 scout b 1.5,0.5 strength=5:INT; "
                + "umpire visible 1 scout r 5.5,0.5 strength=5:INT", client.calls("umpire"));
        vm.resendAllData("blue");
        assertEquals("blue cells+ 0,0:0 1,0:10 2,0:20; blue visible 0 scout b 1.5,0.5 strength=5:INT",
                client.calls("blue"));

        // Cell 6 lies inside red's sight (cells 4 to 6) and the umpire's, but not blue's. The
        // TreeSet sorts the log so the order of calls does not matter.
        vm.updateAutomatonState(6, 0, new Color(99, 0, 0));
        assertEquals("[red cell 6,0:99, umpire cell 6,0:99]", new TreeSet(client.take()).toString());
        assertTrue(vm.canSeePosition("umpire", 7.9, 0.1));
        assertFalse(vm.canSeePosition("blue", 7.9, 0.1));
        assertTrue(vm.canSeeUnit("umpire", blue, red));
        assertFalse(vm.canSeeUnit("blue", blue, red));
    }

    @Test
    public void removedPropertyGoesOnAsNullAndNullMessageSendsNothing() {
        // After the property is removed, the change reaches blue and umpire (who see unit 0) with
        // the value null; red does not see the unit and gets nothing.
        blue.removeProperty("strength");
        vm.unitPropertyChanged(blue, "strength", "");
        assertEquals("[blue prop 0 strength=null, umpire prop 0 strength=null]",
                new TreeSet(client.take()).toString());
        // A null message produces no client call at all.
        vm.unitMessage(blue, null);
        assertEquals("[]", client.take().toString());
    }

    @Test
    public void deleteUnitTellsTheRolesThatSawIt() {
        move(blue, 4.5);
        // Clears the calls made by the move, so only the deletion's calls remain.
        client.take();
        blue.markAsDestroyed();
        // The unit manager is told before the visibility manager, which then reports deletion,
        // lost cells and lost units from the position (4.5, 0.5).
        ReferenceHolder.getUnitManager().deleteUnit(blue, 4.5, 0.5);
        vm.deleteUnit(blue, 4.5, 0.5);
        assertEquals("blue deleted 0; blue cells- 3,0 4,0 5,0; blue invisible 1", client.calls("blue"));
        assertEquals("red deleted 0", client.calls("red"));
        assertEquals("umpire deleted 0", client.calls("umpire"));
    }

    /** Moves the unit along row 0 as the action processor reports it. */
    private void move(Unit unit, double x) {
        // The old position is saved before setPosition, since both managers need it to find which
        // cells and units change.
        double oldX = unit.getX(), oldY = unit.getY();
        unit.setPosition(x, 0.5);
        // The cast drops the fraction, so 1.5 becomes cell 1; all coordinates here are positive.
        ReferenceHolder.getUnitManager().reportUpdatedUnitPosition(unit, (int) oldX, (int) oldY);
        vm.updateUnitPosition(unit, oldX, oldY, x, 0.5);
    }

    /**
     * Resets ReferenceHolder and builds the world described above; returns the units b and r.
     */
    public static Unit[] setUpWorld() {
        StringWriter sink = new StringWriter();
        // All four writers share one StringWriter whose output is never read.
        ReferenceHolder.log = ReferenceHolder.out = ReferenceHolder.err = ReferenceHolder.debug =
                new PrintWriter(sink);
        // Clears what an earlier test may have registered, so that only this world's objects are
        // reachable.
        ReferenceHolder.setVisibilityFilter(null);
        ReferenceHolder.setVisibilityInfo(null);
        ReferenceHolder.setActionProcessor(null);
        ReferenceHolder.setGameClassLoader(VisibilityManagerTest.class.getClassLoader());
        ReferenceHolder.setAutomatonMap(
                new AutomatonMap(TestAutomaton.class, 8, 1, new StringReader("01234567")));
        ReferenceHolder.setUnitManager(new UnitManager(
                new HashSet(Arrays.asList("blue", "red", "umpire")), new HashSet(Arrays.asList("umpire"))));
        UnitType scout = new UnitType("scout");
        scout.setUnitClass(TestUnit.class.getName());
        scout.setRange(1);
        scout.setProperty("strength", 5);
        ReferenceHolder.getUnitManager().addUnitType(scout);
        // b is on cell 1 and r on cell 5, both at y 0.5 in row 0, with three cells between them,
        // so at range 1 neither sees the other.
        return new Unit[] {newUnit("b", "blue", 1.5), newUnit("r", "red", 5.5)};
    }

    /** Registers a VisibilityManager over a new RecordingClient as filter and info; returns it. */
    public static RecordingClient recordVisibility() {
        RecordingClient client = new RecordingClient();
        VisibilityManager visibilityManager = new VisibilityManager(client);
        ReferenceHolder.setVisibilityFilter(visibilityManager);
        ReferenceHolder.setVisibilityInfo(visibilityManager);
        return client;
    }

    private static Unit newUnit(String name, String commander, double x) {
        Unit unit = ReferenceHolder.getUnitManager().createUnit("scout");
        unit.setName(name);
        unit.setUnitType("scout");
        unit.setCommander(commander);
        unit.setPosition(x, 0.5);
        // Called after setPosition so that the unit manager files the unit under its cell.
        ReferenceHolder.getUnitManager().initializeUnitPosition(unit);
        return unit;
    }

    /** A unit with no behaviour of its own. */
    public static class TestUnit extends Unit {
    }

    /** A cell whose colour's red component is ten times its state. */
    public static class TestAutomaton extends Automaton {
        public void initialize(int state) {
            super.initialize(state);
            setCurrentColor(state * 10, 0, 0);
        }

        public UnitEvent getUnitEventForCurrentState(String theEvent) {
            return null;
        }

        public AutomatonReturn update(int[][] neighbourStates) {
            return null;
        }

        public AutomatonReturn handleEvent(AutomatonEvent event) {
            return null;
        }
    }

    /** Logs each call as "role what args"; cells as "x,y:red", sorted. */
    public static class RecordingClient implements Client {
        private List log = new ArrayList();

        /** Returns and clears the log. */
        public synchronized List take() {
            // The list is swapped for a new one rather than cleared, so the caller keeps the old
            // entries.
            List taken = log;
            log = new ArrayList();
            return taken;
        }

        /** Removes the role's calls from the log and returns them joined by "; ". */
        public synchronized String calls(String role) {
            StringBuilder s = new StringBuilder();
            for (Iterator i = log.iterator(); i.hasNext();) {
                String call = (String) i.next();
                // The trailing space ties the match to the whole role name at the start of the
                // entry.
                if (call.startsWith(role + " ")) {
                    // A separator goes only between entries, so a role with no calls yields "".
                    s.append(s.length() == 0 ? "" : "; ").append(call);
                    i.remove();
                }
            }
            return s.toString();
        }

        private synchronized void add(String call) {
            log.add(call);
        }

        private static String cells(List positions, List colors) {
            // The TreeSet orders the strings as text, so "3,0" comes before "4,0" whatever order
            // the lists have; this holds because x stays a single digit on the 8-wide map.
            Set sorted = new TreeSet();
            for (int i = 0; i < positions.size(); i++) {
                Point p = (Point) positions.get(i);
                // colors is null for hidden cells, which are logged as positions only.
                sorted.add(p.x + "," + p.y + (colors == null ? "" : ":" + ((Color) colors.get(i)).getRed()));
            }
            return String.join(" ", sorted);
        }

        public void unitVisible(String role, int h, String type, String name, double x, double y,
                                Set blocked, Set definitions, Map properties) {
            StringBuilder props = new StringBuilder();
            // The TreeMap orders the properties by key; each value is {name, value, type}.
            for (Iterator i = new TreeMap(properties).values().iterator(); i.hasNext();) {
                String[] p = (String[]) i.next();
                props.append(" ").append(p[0]).append("=").append(p[1]).append(":").append(p[2]);
            }
            add(role + " visible " + h + " " + type + " " + name + " " + x + "," + y + props);
        }

        public void unitInvisible(String role, int h) { add(role + " invisible " + h); }
        public void unitDeleted(String role, int h) { add(role + " deleted " + h); }
        public void unitMoved(String role, int h, double x, double y) { add(role + " moved " + h + " " + x + "," + y); }
        public void unitPropertyChanged(String role, int h, String key, String value) { add(role + " prop " + h + " " + key + "=" + value); }
        public void unitActionBlocked(String role, int h, ActionDefinition d, boolean b) { add(role + " blocked " + h + " " + d.getName() + " " + b); }
        public void automatonHasState(String role, int x, int y, Color c) { add(role + " cell " + x + "," + y + ":" + c.getRed()); }
        public void automatonsHasState(String role, List positions, List colors) { add(role + " cells+ " + cells(positions, colors)); }
        public void automatonInvisible(String role, int x, int y) { add(role + " cell- " + x + "," + y); }
        public void automatonsInvisible(String role, List positions) { add(role + " cells- " + cells(positions, null)); }
        public void actionCompleted(String role, int n) { add(role + " completed " + n); }
        public void actionFailed(String role, int n) { add(role + " failed " + n); }
        public void unitMessage(String role, int h, String message) { add(role + " message " + h + " " + message); }
        public void abortAllActions(String role, int h) { add(role + " abort " + h); }
        /**
         * Broadcast calls have no role, so they are logged under "all".
         */
        public void gameOver(String message) { add("all gameOver " + message); }
        public void coffeeBreak(String message) { add("all coffeeBreak " + message); }
        public void timeUpdate(String time) { add("all time " + time); }
    }
}
