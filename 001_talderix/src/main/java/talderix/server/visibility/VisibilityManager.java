package talderix.server.visibility;

import talderix.server.automaton.AutomatonMap;
import talderix.server.core.Action;
import talderix.server.core.ActionDefinition;
import talderix.server.core.Client;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fog of war. Keeps, for each role, the map cells and the units that the role sees, and turns
 * every change in the simulation into <code>Client</code> calls for exactly the roles that may
 * see it.
 *
 * <p>A role sees a cell when a unit that it observes can see the cell, and it sees a unit that it
 * observes or that stands on a cell it sees. A godseye role sees every cell and every unit.
 * Destroyed and deleted units are in no view.</p>
 *
 * <p>Several threads call this object, so every public method is synchronized. It never calls
 * back into the action processor or the queue manager.</p>
 */
public class VisibilityManager implements VisibilityFilter, VisibilityInfo {

    /** Where the messages go. */
    private Client client;

    /** The configured roles; only these are ever sent anything. */
    private String[] roles;

    /** Role name to the Set of Points that the role sees. */
    private HashMap visibleCells = new HashMap();

    /** Role name to the Set of Units that the role sees. */
    private HashMap visibleUnits = new HashMap();

    /** Units passed to deleteUnit; they stay out of every view. */
    private HashSet deletedUnits = new HashSet();

    /**
     * Works out each role's view from the units' current positions. Sends nothing.
     * The unit manager and the automaton map must be in <code>ReferenceHolder</code>.
     */
    public VisibilityManager(Client client) {
        this.client = client;
        // The roles are read once here. Roles the unit manager learns of later get no view and are
        // never sent anything.
        roles = ReferenceHolder.getUnitManager().getRoles();
        for (int i = 0; i < roles.length; i++) {
            Set cells = new HashSet();
            Set units = new HashSet();
            computeView(roles[i], cells, units);
            visibleCells.put(roles[i], cells);
            visibleUnits.put(roles[i], units);
        }
    }

    // VisibilityFilter

    public synchronized void updateAutomatonState(int x, int y, Color c) {
        // Only roles whose cell set holds the cell get the colour. A godseye role holds every
        // cell, so it always gets it.
        Point cell = new Point(x, y);
        for (int i = 0; i < roles.length; i++) {
            if (cellsOf(roles[i]).contains(cell)) {
                client.automatonHasState(roles[i], x, y, c);
            }
        }
    }

    /**
     * Observing roles get the move and, when the unit changed cell, their new view; other roles
     * get the move, or the unit coming into or leaving their view.
     */
    public synchronized void updateUnitPosition(Unit unit, double prevX, double prevY, double x, double y) {
        // prevX and prevY are compared with the unit's current cell, so the unit must already hold
        // its new position. A move from 3.2 to 3.9 stays in cell 3 and no view is recomputed.
        boolean cellChanged = (int) prevX != unit.getIntX() || (int) prevY != unit.getIntY();
        for (int i = 0; i < roles.length; i++) {
            String role = roles[i];
            Set units = unitsOf(role);
            boolean saw = units.contains(unit);
            // saw comes from the stored view and sees from the role's current cells, which this
            // move has not changed yet.
            boolean sees = seesUnit(role, unit, cellsOf(role));
            // unitMoved goes only to roles that saw the unit and still see it; for the others the
            // visible or invisible message carries the new position.
            if (saw && sees) {
                client.unitMoved(role, unit.getHandle(), x, y);
            }
            // An observing role's cells move with the unit, so its whole view is worked out again,
            // which also covers units entering or leaving. A godseye role already sees everything
            // and skips this.
            if (cellChanged && unit.isObserver(role) && !isGodseye(role)) {
                refreshView(role);
            } else if (sees && !saw) {
                units.add(unit);
                sendUnitVisible(role, unit);
            } else if (saw && !sees) {
                units.remove(unit);
                client.unitInvisible(role, unit.getHandle());
            }
        }
    }

    /**
     * The roles that saw the unit get <code>unitDeleted</code>; the unit leaves every view and
     * its observers' views are worked out again without it.
     */
    public synchronized void deleteUnit(Unit unit, double x, double y) {
        // Marked first, so isGone keeps the unit out of every view, including the views that
        // refreshView builds below.
        deletedUnits.add(unit);
        for (int i = 0; i < roles.length; i++) {
            // remove returns true only for roles that had the unit, so only those roles are told.
            if (unitsOf(roles[i]).remove(unit)) {
                client.unitDeleted(roles[i], unit.getHandle());
            }
        }
        // This runs after the unit has left every stored view, so refreshView does not send
        // unitInvisible for it a second time.
        for (int i = 0; i < roles.length; i++) {
            if (unit.isObserver(roles[i]) && !isGodseye(roles[i])) {
                refreshView(roles[i]);
            }
        }
    }

    public synchronized void actionBlocked(Unit u, ActionDefinition action, boolean blocked) {
        for (int i = 0; i < roles.length; i++) {
            // Only observing roles hear of blocked actions, not roles that merely see the unit.
            if (u.isObserver(roles[i])) {
                client.unitActionBlocked(roles[i], u.getHandle(), action, blocked);
            }
        }
    }

    /**
     * Tells the commander of the action's unit.
     */
    public synchronized void actionCompleted(Action action, boolean success) {
        String commander = action.getUnit().getCommander();
        // A commander that is not a configured role has no client view, so nothing is sent.
        if (!isRole(commander)) {
            return;
        }
        if (success) {
            client.actionCompleted(commander, action.getActionHandle());
        } else {
            client.actionFailed(commander, action.getActionHandle());
        }
    }

    public synchronized void actionRejected(String role, int actionNumber) {
        if (isRole(role)) {
            client.actionFailed(role, actionNumber);
        }
    }

    /**
     * Sends the message to the unit's observing roles; a null message sends nothing.
     */
    public synchronized void unitMessage(Unit u, String msg) {
        if (msg == null) {
            return;
        }
        for (int i = 0; i < roles.length; i++) {
            if (u.isObserver(roles[i])) {
                client.unitMessage(roles[i], u.getHandle(), msg);
            }
        }
    }

    /**
     * Tells the unit's commander.
     */
    public synchronized void abortAllActions(Unit u) {
        if (isRole(u.getCommander())) {
            client.abortAllActions(u.getCommander(), u.getHandle());
        }
    }

    /**
     * Sends the text to the role as a message from the given unit.
     */
    public synchronized void roleMessage(String role, Unit unitExept, String text) {
        // The unit's handle is sent as the sender, so unitExept must not be null.
        if (isRole(role)) {
            client.unitMessage(role, unitExept.getHandle(), text);
        }
    }

    public synchronized void timeUpdate(String info) {
        // This is not filtered by role; the info goes to the client in one call.
        client.timeUpdate(info);
    }

    /**
     * Sends the change to the roles that see the unit. An empty value marks a removed property
     * and goes on as null.
     */
    public synchronized void unitPropertyChanged(Unit unit, String key, String value) {
        String sent = "".equals(value) ? null : value;
        // Only roles with the unit in view are told. The others get the current properties when
        // the unit comes into their view.
        for (int i = 0; i < roles.length; i++) {
            if (unitsOf(roles[i]).contains(unit)) {
                client.unitPropertyChanged(roles[i], unit.getHandle(), key, sent);
            }
        }
    }

    /**
     * Sends every cell the role sees with its colour, and every unit it sees.
     */
    public synchronized void resendAllData(String role) {
        if (!isRole(role)) {
            return;
        }
        // sendCells takes a List, so the set is copied into one.
        sendCells(role, new ArrayList(cellsOf(role)));
        for (Iterator i = unitsOf(role).iterator(); i.hasNext();) {
            Unit unit = (Unit) i.next();
            // A unit destroyed after it entered the stored set can still be in it; such a unit is
            // not sent.
            if (!isGone(unit)) {
                sendUnitVisible(role, unit);
            }
        }
    }

    // VisibilityInfo

    /**
     * Whether the role sees the cell <code>(int) x, (int) y</code>.
     */
    public synchronized boolean canSeePosition(String role, double x, double y) {
        Set cells = (Set) visibleCells.get(role);
        // A role that is not configured has no set and sees nothing.
        return cells != null && cells.contains(new Point((int) x, (int) y));
    }

    /**
     * Whether the role sees the cell through the given unit.
     */
    public synchronized boolean canSeeAutomaton(String role, int x, int y, Unit unit) {
        // This uses the unit's own sight rather than the stored cells, so it answers for this one
        // unit only. A godseye role sees the cell whatever the unit.
        return isGodseye(role) || (unit.isObserver(role) && unit.canSeeAutomatonAtPosition(x, y));
    }

    /**
     * Whether the role, through the observing unit, sees the cell of the observed unit.
     */
    public synchronized boolean canSeeUnit(String role, Unit observer, Unit observed) {
        return canSeeAutomaton(role, observed.getIntX(), observed.getIntY(), observer);
    }

    // helpers

    /**
     * Fills <code>cells</code> and <code>units</code> with what the role sees now.
     */
    private void computeView(String role, Set cells, Set units) {
        AutomatonMap map = ReferenceHolder.getAutomatonMap();
        Iterator i;
        // A godseye role gets every cell of the map without any sight test.
        if (isGodseye(role)) {
            addCells(cells, null, 0, 0, map.getWidth() - 1, map.getHeight() - 1);
        } else {
            for (i = ReferenceHolder.getUnitManager().getAllUnits().iterator(); i.hasNext();) {
                Unit unit = (Unit) i.next();
                if (!isGone(unit) && unit.isObserver(role)) {
                    // The box reaches range cells each way. For example, range 2 at cell (5, 5)
                    // covers (3, 3) to (7, 7), before clipping and the unit's sight test.
                    int range = unit.getUnitType().getRange();
                    addCells(cells, unit, unit.getIntX() - range, unit.getIntY() - range,
                             unit.getIntX() + range, unit.getIntY() + range);
                }
            }
        }
        // This runs after all cells are in, because a unit is seen through the cells of any
        // observer of the role.
        for (i = ReferenceHolder.getUnitManager().getAllUnits().iterator(); i.hasNext();) {
            Unit unit = (Unit) i.next();
            if (seesUnit(role, unit, cells)) {
                units.add(unit);
            }
        }
    }

    /**
     * Adds the cells of the box, clipped to the map, that the unit can see; all of them when the
     * unit is null.
     */
    private void addCells(Set cells, Unit unit, int x0, int y0, int x1, int y1) {
        AutomatonMap map = ReferenceHolder.getAutomatonMap();
        // The box is clipped to the map: a box from -2 to 2 on x is walked from 0 to 2.
        for (int x = Math.max(0, x0); x <= Math.min(map.getWidth() - 1, x1); x++) {
            for (int y = Math.max(0, y0); y <= Math.min(map.getHeight() - 1, y1); y++) {
                // The sight test may drop cells inside the box, so a view need not be square.
                if (unit == null || unit.canSeeAutomatonAtPosition(x, y)) {
                    cells.add(new Point(x, y));
                }
            }
        }
    }

    /**
     * Whether the role, seeing the given cells, sees the unit.
     */
    private boolean seesUnit(String role, Unit unit, Set cells) {
        // Gone is checked first, so a destroyed unit is out of view even for a godseye role or its
        // own observer.
        return !isGone(unit) && (isGodseye(role) || unit.isObserver(role)
                || cells.contains(new Point(unit.getIntX(), unit.getIntY())));
    }

    /**
     * Works out the role's view again and sends the cells and units that entered or left it.
     */
    private void refreshView(String role) {
        Set cells = new HashSet();
        Set units = new HashSet();
        computeView(role, cells, units);
        Set oldCells = cellsOf(role);
        Set oldUnits = unitsOf(role);
        // The new sets are stored before anything is sent; the old ones are kept only to work out
        // the differences.
        visibleCells.put(role, cells);
        visibleUnits.put(role, units);

        List entered = new ArrayList(cells);
        entered.removeAll(oldCells);
        // Cells that entered are sent with their colours, while cells that left are sent as
        // positions only.
        sendCells(role, entered);
        List left = new ArrayList(oldCells);
        left.removeAll(cells);
        if (!left.isEmpty()) {
            client.automatonsInvisible(role, left);
        }
        // Units that left the view are reported before units that entered it.
        for (Iterator i = oldUnits.iterator(); i.hasNext();) {
            Unit unit = (Unit) i.next();
            if (!units.contains(unit)) {
                client.unitInvisible(role, unit.getHandle());
            }
        }
        for (Iterator i = units.iterator(); i.hasNext();) {
            Unit unit = (Unit) i.next();
            if (!oldUnits.contains(unit)) {
                sendUnitVisible(role, unit);
            }
        }
    }

    /**
     * Sends the cells with their current colours in one call; nothing when there are none.
     */
    private void sendCells(String role, List positions) {
        if (positions.isEmpty()) {
            return;
        }
        // The colour at index i belongs to the position at index i.
        List colors = new ArrayList();
        for (Iterator i = positions.iterator(); i.hasNext();) {
            Point p = (Point) i.next();
            colors.add(ReferenceHolder.getAutomatonMap().getAutomaton(p.x, p.y).getCurrentColor());
        }
        client.automatonsHasState(role, positions, colors);
    }

    /**
     * Sends the unit with its blocked actions, its type's action definitions and its properties
     * as <code>{name, value, type}</code>.
     */
    private void sendUnitVisible(String role, Unit unit) {
        Map properties = new HashMap();
        for (Iterator i = unit.getProperties().keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            // Keyed by property name, with the name repeated as the first element. String.valueOf
            // turns a null value into the text null.
            properties.put(name, new String[] {name, String.valueOf(unit.getProperty(name)),
                                               unit.getPropertyType(name)});
        }
        // The blocked actions and the definitions are copied into new sets, so later changes to
        // the unit or its type do not alter what was handed over.
        client.unitVisible(role, unit.getHandle(), unit.getUnitType().getName(), unit.getName(),
                           unit.getX(), unit.getY(), new HashSet(unit.getBlockedActions()),
                           new HashSet(unit.getUnitType().getActionDefinitions()), properties);
    }

    private boolean isGone(Unit unit) {
        return unit.isDestroyed() || deletedUnits.contains(unit);
    }

    private boolean isGodseye(String role) {
        return ReferenceHolder.getUnitManager().isGodseye(role);
    }

    /** Whether the role is a configured one, which the client knows. */
    private boolean isRole(String role) {
        // visibleUnits has a key for exactly the roles read in the constructor.
        return visibleUnits.containsKey(role);
    }

    private Set cellsOf(String role) {
        return (Set) visibleCells.get(role);
    }

    private Set unitsOf(String role) {
        return (Set) visibleUnits.get(role);
    }
}
