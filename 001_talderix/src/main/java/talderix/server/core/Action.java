package talderix.server.core;

import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonMap;

/**
 * <p>An Action represents a job given for a Unit to do, but also how the Unit executes this job.</p>
 *
 * <p>In order to make
 * writing new kinds of actions easier, classes implementing this have access to the following:
 *
 * <ul>
 * <li>The definition of the action.</li>
 * <li>Convenience methods for inspecting the map and sending events.</li>
 * </ul></p>
 */

public abstract class Action {
	// really for internal use only
	private int actionHandle;
 	// the described definition
	private ActionDefinition actionDefinition;
	// the unit doing the action
	private Unit unit = null;
	// set by the fourth initiate method
	private Unit[] cooperativeUnits = null;
	// set by the third and fourth initiate methods
	private Unit argUnit = null;
	// set by the second initiate method
	private double argX = -1.0;
	// set by the second initiate method
	private double argY = -1.0;
	// whether the action is instantaneous
	private boolean isInstantaneous = false;

	/**
	 * Shared by every Action and never reset, so handles from getNewActionHandle grow for the
	 * whole life of the server process.
	 */
	private static int increasingNumber = 0;

	// inspectors

	/**
	 * Whether the action should be run in an atomic way.
	 **/

	public void setInstantaneous(boolean isInstantaneous) {
		this.isInstantaneous = isInstantaneous;
	}

	public boolean isInstantaneous() {
		return isInstantaneous;
	}

	/**
	 * Returns the handle identifying this action.
	 **/

	public int getActionHandle() {
		return actionHandle;
	}

	/**
	 * Returns the action definition used by this action.
	 **/

	public ActionDefinition getActionDefinition() {
		return actionDefinition;
	}

	/**
	 * Returns the unique identity of the action definition used by this action.
	 **/

	public String getId() {
		return actionDefinition.getId();
	}

	/**
	 * Should be invoked with an ActionDefinition.
	 **/

	public void setActionDefinition(ActionDefinition actionDefinition) {
		this.actionDefinition = actionDefinition;
	}

	/**
	 * Returns the handle of the unit doing the action.
	 **/

	public int getUnitHandle() {
		return unit.getHandle();
	}

	/**
	 * Returns the unit doing the action.
	 **/

	public Unit getUnit() {
		return unit;
	}

	/**
	 * Returns the argument unit of an action or null if there isn't one.
	 **/

	public Unit getArgumentUnit() {
		return argUnit;
	}

	protected void setArgumentUnit(Unit argUnit) {
		this.argUnit = argUnit;
	}

	/**
	 * Returns the x-coordinate of an action or -1 if there isn't one.
	 **/

	public double getArgumentX() {
		// -1 is the unset default, so a real coordinate of -1 cannot be told apart from no
		// argument.
		return argX;
	}

	protected void setArgumentX(double argX) {
		this.argX = argX;
	}

	/**
	 * Returns the y-coordinate of an action or -1 if there isn't one.
	 **/

	public double getArgumentY() {
		return argY;
	}

	protected void setArgumentY(double argY) {
		this.argY = argY;
	}

	/**
	 * Returns an array containing the cooperative units, or null if there are none.
	 **/

	public Unit[] getCooperativeUnits() {
		return cooperativeUnits;
	}

	// convenience methods

	/**
	 * The method to override when creating new Action subclasses, if none of the four
	 * initiate methods are good enough. Should be called before the action is started.
	 **/

	public void initiate(int actionHandle, int unitHandle) {
		this.actionHandle = actionHandle;
		// The unit is resolved once here from its handle; later getUnitHandle and canSeePosition
		// calls dereference it, so they fail if no initiate method ran first.
		this.unit = ReferenceHolder.getUnitManager().getUnit(unitHandle);
	}

	/**
	 * The method to override when creating new Action subclasses, if none of the four
	 * initiate methods are good enough. Should be called before the action is started.
	 **/

	public void initiate(int actionHandle, int unitHandle, double argX, double argY) {
		this.actionHandle = actionHandle;
		this.unit = ReferenceHolder.getUnitManager().getUnit(unitHandle);
		this.argX = argX;
		this.argY = argY;
	}

	/**
	 * The method to override when creating new Action subclasses, if none of the four
	 * initiate methods are good enough. Should be called before the action is started.
	 **/

	public void initiate(int actionHandle, int unitHandle, int argUnitHandle) {
		this.actionHandle = actionHandle;
		this.unit = ReferenceHolder.getUnitManager().getUnit(unitHandle);
		this.argUnit = ReferenceHolder.getUnitManager().getUnit(argUnitHandle);
	}

	/**
	 * The method to override when creating new Action subclasses, if none of the four
	 * initiate methods are good enough. Should be called before the action is started.
	 **/

	public void initiate(int actionHandle, int unitHandle, int argUnitHandle, int[] cooperativeUnitHandles) {
		this.actionHandle = actionHandle;
		this.unit = ReferenceHolder.getUnitManager().getUnit(unitHandle);
		this.argUnit = ReferenceHolder.getUnitManager().getUnit(argUnitHandle);
		// A null handle array leaves cooperativeUnits null rather than empty, matching
		// getCooperativeUnits returning null when there are none.
		if (cooperativeUnitHandles != null) {
			Unit[] units = new Unit[cooperativeUnitHandles.length];
			for (int i = 0; i < cooperativeUnitHandles.length; i++) {
				units[i] = ReferenceHolder.getUnitManager().getUnit(cooperativeUnitHandles[i]);
			}
			this.cooperativeUnits = units;
		}
	}

	/**
	 * This is the method containing the client and action interaction logic.
	 **/

	public abstract ActionReturn checkPoint();

	/**
	 * Convenience method.
	 **/

	protected int getAutomatonState(int x, int y) {
		return ReferenceHolder.getAutomatonMap().getAutomaton(x,y).getState();
	}

	/**
	 * Convenience method.
	 **/

	protected static boolean isOutsideMap(double x, double y) {
		AutomatonMap automatonMap = ReferenceHolder.getAutomatonMap();
		double width = automatonMap.getWidth();
		// The upper bound is exclusive, so with width 100 an x of 99.9 is inside and 100.0 is
		// outside.
		if (x<0 || x>=width) return true;
		double height = automatonMap.getHeight();
		if (y<0 || y>=height) return true;
		return false;
	}

	protected void sendEventToAutomaton(int x, int y, String eventName, int eventValue) {
		AutomatonEvent event = new AutomatonEvent(eventName, eventValue);
		// The event is queued rather than applied, so the automaton at (x,y) sees it only when the
		// queue manager processes it.
		ReferenceHolder.getQManager().addEventToQueue(event,x,y);
	}

	protected void sendEventToUnit(Unit unit, String eventName, int eventValue) {
		UnitEvent event = new UnitEvent(eventName, eventValue);
		ReferenceHolder.getActionProcessor().handleUnitToUnitEvent(unit, event);
	}

	/**
	 * Whether the commander of the unit can see position (x,y) on the map.
	 **/

	protected boolean canSeePosition(double x, double y) {
		// Visibility is judged for the unit's commander, not the unit alone.
		return ReferenceHolder.getVisibilityInfo().canSeePosition(unit.getCommander(),
			x,y);
	}

	/**
	 * Hook for subclasses, called before the action is aborted.
	 **/

	public void prepareAbortion() {

	}

	/**
	 * Call to get a unique action handle.
	 **/

	public static synchronized int getNewActionHandle() {
		// Post-increment returns the current value before bumping it: the first call returns 0,
		// the next 1. Synchronized, so concurrent callers never receive the same handle.
		return increasingNumber++;
	}

}
