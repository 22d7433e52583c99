/*
 * Passes unit events to a war unit by name: the indirect-fire event starts fire with the event's
 * factor, and the completed event ends it; other units and names are ignored.
 */
package talderix.game.dke;

import talderix.server.core.EventHandler;
import talderix.server.core.Unit;
import talderix.server.core.UnitEvent;

public class WarUnitEventHandler extends EventHandler {
	
	public void handleEvent(UnitEvent event, Unit unit) {
		if (!(unit instanceof WarUnit)) return;
		WarUnit warUnit = (WarUnit) unit;
		if (event.getName().equals(Def.getIndirectFireCompletedString())) {
			warUnit.underIndirectFireCompleted();
		} else if (event.getName().equals(Def.getIndirectFireString())) {
			warUnit.underIndirectFire(event.getFactor());
		}
 	}
}
