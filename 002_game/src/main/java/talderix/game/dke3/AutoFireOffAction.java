package talderix.game.dke3;

import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;

/**
 * For automatically shooting at inidirect fire targets. Uses the
 * autofire check delay and autofire dispersion specified in the warunit event
 * file. This action only turns off autofire functionality of the warunit DKE3.
 * It's put on the blocked list of actions owned by the unit.
 */
 
public class AutoFireOffAction extends WarUnitDKE3Action {
  
  public void initiate(int actionHandle, int unitHandle) {
 	  super.initiate(actionHandle, unitHandle);
    // Autofire is switched off when the action is initiated, not in checkPoint. A running worker
    // sees this on its next check and stops.
    getWarUnitDKE3().setAutoFire(false);
  }
  
  public ActionReturn checkPoint() {
  	// This action is just taken, not used. It's put on the blocked list of actions.
    getUnit().addBlockedAction(getActionDefinition().getName());
    return new ActionReturnCompleted();
  }  
}
