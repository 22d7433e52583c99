package talderix.server.core;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* Gateway between the collection classes and the communication classes. These
* are needed in order to abstract the actions and requests that arrives from
* the client.
**/

public class ServerImpl implements Server {

	/**
	* Returns the size of the map describes in pixels. The coordinate system is built so that (0,0)
	* is in the upper left corner of the first pixel.
	* @return width-1,height-1 gives the coordinates to the bottom right corner of the last pixel.
	**/

	public Dimension getMapSize() {
		int width = ReferenceHolder.getAutomatonMap().getWidth();
		int height = ReferenceHolder.getAutomatonMap().getHeight();
		return new Dimension(width,height);
	}

	public byte[] getMap() {
		return ReferenceHolder.getAutomatonMap().getInitialMap();
	}

	public Map getUnitTypeIcons() {
		Map unitTypeIcons = new HashMap();
		Iterator iterator = ReferenceHolder.getUnitManager().getUnitTypes().iterator();
		while (iterator.hasNext()) {
			UnitType unitType = (UnitType)iterator.next();
			unitTypeIcons.put(unitType.getName(), unitType.getImageData());
		}
		return unitTypeIcons;
	}

	public void actionOnVoid(String role, long actionHandle, int unitHandle, String actionName) {
		// The long handle is cast to int; values beyond the int range wrap and may collide with
		// other handles.
		Action action = initiateAction(role, unitHandle, actionName, (int) actionHandle);
		if (action != null) {
			// initiateAction has already marked the unit busy for non-instantaneous actions, so
			// the unit and arguments are filled in before the action is executed or queued.
			action.initiate((int) actionHandle, unitHandle);
			if (action.isInstantaneous()) {
				// Instantaneous actions never became the unit's active action, so they run at once
				// instead of being queued.
				ReferenceHolder.getActionProcessor().executeInstantaneousAction(action);
			} else {
				ReferenceHolder.getActionProcessor().initiateAction(role, action);
			}
		}
	}

	public void actionOnUnit(String role, long actionHandle, int unitHandle, String actionName, int argUnitHandle) {
		Action action = initiateAction(role, unitHandle, actionName, (int) actionHandle);
		if (action != null) {
			action.initiate((int) actionHandle, unitHandle, argUnitHandle);
			if (action.isInstantaneous()) {
				ReferenceHolder.getActionProcessor().executeInstantaneousAction(action);
			} else {
				ReferenceHolder.getActionProcessor().initiateAction(role, action);
			}
		}
	}

	public void actionOnPosition(String role, long actionHandle, int unitHandle, String actionName, double x, double y) {
		Action action = initiateAction(role, unitHandle, actionName, (int) actionHandle);
		if (action != null) {
			action.initiate((int) actionHandle, unitHandle, x, y);
			if (action.isInstantaneous()) {
				ReferenceHolder.getActionProcessor().executeInstantaneousAction(action);
			} else {
				ReferenceHolder.getActionProcessor().initiateAction(role, action);
			}
		}
	}

	public void abortAction(String role, long actionHandle) {
		// The action is fetched before aborting because abortAction may remove it; after a
		// successful abort it is still needed for the client notifications.
		Action action = ReferenceHolder.getActionProcessor().getAction(role, (int) actionHandle);
		if (ReferenceHolder.getActionProcessor().abortAction(role, (int) actionHandle)) {
			ReferenceHolder.getVisibilityFilter().actionCompleted(action, false);
			// This assumes getAction found the action whenever abortAction succeeded.
			ReferenceHolder.getVisibilityFilter().unitMessage(action.getUnit(), "Action aborted!");
		} else {
		 	log(
			"Couldn't find action with id "+((int)actionHandle)+
			" from role '"+role+"'! NOT aborted.");
		}
	}

	public void resendAllData(String role) {
		ReferenceHolder.getVisibilityFilter().resendAllData(role);
	}

	/**
	* Instantiates the action, but doesn't activate it.
	* Reports back to the visibility filter if an action cannot be initiated!
	**/

	private Action initiateAction(String role, int unitHandle, String actionName, int actionHandle) {
		// retrieve specified unit
		Unit unit = ReferenceHolder.getUnitManager().getUnit(unitHandle);

		// retrieve unit type
		UnitType unitType = unit.getUnitType();
		// Read before the checks because it decides whether the busy check applies: instantaneous
		// actions may run while another action is active. An undefined action counts as not
		// instantaneous, so it reaches the "not defined" rejection below.
		boolean actionInstantaneous = unitType.getActionNames().contains(actionName)
			&& unitType.isActionInstantaneous(actionName);

		// check if role is allowed to interact with unit
		if (!unit.getCommander().equals(role)) {
			// Ownership is checked first, so a role controlling no unit learns nothing about its
			// busy or blocked state.
			ReferenceHolder.getVisibilityFilter().actionRejected(role, actionHandle);
			ReferenceHolder.getVisibilityFilter().roleMessage(role, unit,
				"Action aborted. You are not allowed to control this unit.");
			return null;
		}

		// check whether there already is an active action for this unit
		if (!actionInstantaneous && unit.getActiveAction() != null) {
			ReferenceHolder.getVisibilityFilter().actionRejected(role, actionHandle);
			ReferenceHolder.getVisibilityFilter().roleMessage(role, unit,
				"Action aborted. This unit is busy carrying out another action.");
			return null;
		}

		// check whether the unit is allowed to execute the requested action
		if (unit.getBlockedActions().contains(actionName)) {
			ReferenceHolder.getVisibilityFilter().actionRejected(role, actionHandle);
			ReferenceHolder.getVisibilityFilter().roleMessage(role, unit,
				"Action aborted. This unit is not able to execute this action.");
			return null;
		}

		// check whether the action is defined for that unit type
		if (!unitType.getActionNames().contains(actionName)) {
			ReferenceHolder.getVisibilityFilter().actionRejected(role, actionHandle);
			ReferenceHolder.getVisibilityFilter().roleMessage(role, unit,
				"Action aborted. This action is not defined for this unit.");
			return null;
		}

		// set up action
		Class actionClass = unitType.getActionClass(actionName);
		try {
			// Needs a public no-argument constructor; the two catches below report each way this
			// fails.
			Action action = (Action)actionClass.newInstance();
			if (actionInstantaneous) {
				action.setInstantaneous(true);
			} else {
				// Setting the active action here marks the unit busy, so a second request is
				// rejected by the check above even before this action is queued.
				unit.setActiveAction(action);
			}
			action.setActionDefinition(unitType.getActionDefinition(actionName));
			return action;
		} catch (IllegalAccessException e) {
			ReferenceHolder.getVisibilityFilter().actionRejected(role, actionHandle);
			ReferenceHolder.getVisibilityFilter().roleMessage(role, unit,
				"Action aborted due to internal failure.");
			log("FATAL! The action class "+actionClass.getName()+
				" does not have a publicly accessible empty constructor.");
		} catch (InstantiationException e) {
			ReferenceHolder.getVisibilityFilter().actionRejected(role, actionHandle);
			ReferenceHolder.getVisibilityFilter().roleMessage(role, unit,
				"Action aborted due to internal failure.");
			log("FATAL! The action class "+actionClass.getName()+" does not have an empty constructor.");
		}
		// Reached only after an instantiation failure; callers treat null as already reported.
		return null;
	}

	private void log(String message) {
		ReferenceHolder.log.println("ServerImpl: "+message);
	}
}
