package talderix.game.dke;

import talderix.server.core.EventHandler;
import talderix.server.core.Unit;
import talderix.server.core.UnitEvent;

/**
 * Framework class for handling of events that occur on gameEventPoints.
 */
public class GameEventPointEventHandler extends EventHandler {

	/**
	 * Only the last-visitor-changed event is acted on; any other event name is ignored, and the
	 * unit is assumed to be a GameEventPoint.
	 */
	public void handleEvent(UnitEvent ue, Unit unit) {
		if(ue.getName().equals(Def.getLastVisitorChangedString())) {
			((GameEventPoint)unit).automatonLastVisitorChanged(ue.getFactor());
		}
	}

}
