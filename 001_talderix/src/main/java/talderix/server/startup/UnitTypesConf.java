package talderix.server.startup;

import talderix.server.core.TypedProperties;
import talderix.server.core.UnitType;
import talderix.server.unitmanager.UnitManager;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

/**
 * Reads the unit types of a game. Each type is a subtree <code>unittype = { ... };</code> with the
 * keys <code>name</code>, <code>class</code> (the unit class), <code>eventhandler</code>,
 * <code>range</code>, <code>image</code> (an icon in the images directory), any number of
 * <code>property = { name = ...; type = int|double|string; value = ...; };</code> and any number of
 * <code>action = { name = ...; description = ...; argument = VOID|UNIT|POSITION; class = ...;
 * instantaneous = true|false; };</code>, where <code>instantaneous</code> may be left out (false).
 */
public abstract class UnitTypesConf {

	/**
	 * Types are registered one by one. The first bad entry ends the parse with an exception, and
	 * types registered before it stay in the unit manager.
	 */
	public static void parse(Reader stream, UnitManager unitManager)
		throws IOException, SyntaxErrorException, ParseErrorException {
		PropertyTree tree = new PropertyTree();
		tree.parseStream(stream);
		Iterator types = tree.getSubtreeList("unittype").iterator();
		while (types.hasNext()) {
			PropertyTree typeTree = (PropertyTree)types.next();
			UnitType unitType = new UnitType(typeTree.getSingleString("name"));
			unitType.setUnitClass(typeTree.getSingleString("class"));
			unitType.setEventHandler(typeTree.getSingleString("eventhandler"));
			unitType.setRange(typeTree.getSingleInt("range"));
			unitType.setImageData(StartServer.getImage(typeTree.getSingleString("image")));

			Iterator properties = typeTree.getSubtreeList("property").iterator();
			while (properties.hasNext())
				setProperty(unitType.getProperties(), (PropertyTree)properties.next());

			Iterator actions = typeTree.getSubtreeList("action").iterator();
			while (actions.hasNext()) {
				PropertyTree actionTree = (PropertyTree)actions.next();
				String name = actionTree.getSingleString("name");
				String argument = actionTree.getSingleString("argument");
				// Checked before addAction, so an action with any other argument word is never
				// added to the type.
				if (!argument.equals("VOID") && !argument.equals("UNIT")
				    && !argument.equals("POSITION"))
					throw new ParseErrorException("argument of action " + name +
						" must be VOID, UNIT or POSITION!");
				unitType.addAction(name, actionTree.getSingleString("description"),
				                   argument, actionTree.getSingleString("class"));
				// Placed after addAction because the definition is looked up by the name just
				// added. Without the key the default false stays; any value other than true gives
				// false.
				if (!actionTree.get("instantaneous").isEmpty())
					unitType.getActionDefinition(name).setInstantaneous
						(actionTree.getSingleString("instantaneous").equals("true"));
			}
			// The type is added only after all its properties and actions are read, so an entry
			// that fails part way is never added.
			unitManager.addUnitType(unitType);
		}
	}

	/**
	 * Sets one typed property from its subtree. Also used for the property overrides of
	 * units.conf.
	 */
	static void setProperty(TypedProperties properties, PropertyTree propertyTree)
		throws ParseErrorException {
		String name = propertyTree.getSingleString("name");
		String type = propertyTree.getSingleString("type");
		// The type word decides how value is read: as int, double or string. Any other type word
		// fails before anything is set.
		if (type.equals("int"))
			properties.setProperty(name, propertyTree.getSingleInt("value"));
		else if (type.equals("double"))
			properties.setProperty(name, propertyTree.getSingleDouble("value"));
		else if (type.equals("string"))
			properties.setProperty(name, propertyTree.getSingleString("value"));
		else
			throw new ParseErrorException("type of property " + name +
				" must be int, double or string!");
	}
}
