package talderix.server.startup;

import talderix.server.core.ReferenceHolder;
import talderix.server.core.TypedProperties;
import talderix.server.core.Unit;
import talderix.server.unitmanager.UnitManager;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Reads the units of a game. Each unit is a subtree <code>unit = { ... };</code> with the keys
 * <code>type</code>, <code>name</code>, <code>commander</code> (a role), <code>x</code> and
 * <code>y</code>, optionally <code>observer = role, role;</code> for roles that observe the unit
 * besides its commander, and any number of <code>property = { ... };</code> overrides written as
 * in unittypes.conf.
 */
public abstract class UnitsConf {

	public static void parse(Reader stream, UnitManager unitManager)
		throws IOException, SyntaxErrorException, ParseErrorException {
		PropertyTree tree = new PropertyTree();
		tree.parseStream(stream);
		Iterator units = tree.getSubtreeList("unit").iterator();
		while (units.hasNext()) {
			PropertyTree unitTree = (PropertyTree)units.next();
			String type = unitTree.getSingleString("type");
			Unit unit;
			// The IllegalArgumentException from createUnit is rethrown as ParseErrorException with
			// the same message, so callers of parse handle one kind of error.
			try {
				unit = unitManager.createUnit(type);
			}
			catch (IllegalArgumentException e) {
				throw new ParseErrorException(e.getMessage());
			}
			unit.setName(unitTree.getSingleString("name"));
			unit.setUnitType(type);
			unit.setCommander(role(unitTree.getSingleString("commander"), unitManager));
			Iterator observers = unitTree.getStringList("observer").iterator();
			while (observers.hasNext())
				unit.addObserver(role((String)observers.next(), unitManager));
			Iterator properties = unitTree.getSubtreeList("property").iterator();
			while (properties.hasNext())
				UnitTypesConf.setProperty((TypedProperties)unit.getProperties(),
				                          (PropertyTree)properties.next());
			double x = unitTree.getSingleDouble("x");
			double y = unitTree.getSingleDouble("y");
			// Only the cell is checked: the cast cuts toward zero, so x = 3.7 is checked as cell
			// 3.
			if (!ReferenceHolder.getAutomatonMap().areValidCoordinates((int)x, (int)y))
				throw new ParseErrorException("Unit " + unit.getName() + " is outside the map!");
			// The position is set after the map check and before initializeUnitPosition, so the
			// unit already holds its final position when it is placed.
			unit.setPosition(x, y);
			unitManager.initializeUnitPosition(unit);
		}
	}

	/** The unit manager keeps sets only for the roles of roles.conf. */
	private static String role(String name, UnitManager unitManager)
		throws ParseErrorException {
		// getRoles returns an array, which is wrapped as a list for the lookup.
		if (!Arrays.asList(unitManager.getRoles()).contains(name))
			throw new ParseErrorException("Unknown role " + name + "!");
		return name;
	}
}
