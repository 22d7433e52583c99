package talderix.game.dke3;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ReferenceHolder;

/**
 * For automatically shooting at inidirect fire targets. Uses the
 * autofire check delay and autofire dispersion specified in the warunit event
 * file.
 */
 
public class AutoFireOnAction extends WarUnitDKE3Action {
	
	public void initiate(int actionHandle, int unitHandle) {
		super.initiate(actionHandle, unitHandle);
		// The flag is set at initiation, before the worker exists.
		getWarUnitDKE3().setAutoFire(true);
	}
	
  /**
   * Each run starts a new worker, which stays alive only while autofire remains on.
   */
  public ActionReturn checkPoint() {
  	// This action is just taken, not used. It's put on the blocked list of actions.
  	getUnit().addBlockedAction(getActionDefinition().getName());
  	// Remove the corresponding off action:
  	getUnit().removeBlockedAction(DefDKE3.getAutoFireOffActionName());
  	// Initiate a AutoFireWorkerAction 
  	Action worker = new AutoFireWorkerAction();
  	// The worker gets a fresh action handle but the same owning unit.
  	worker.initiate(Action.getNewActionHandle(), getUnitHandle());
  	ReferenceHolder.getActionProcessor().initiateAction(DefDKE3.getSystemRoleName(), worker);
    return new ActionReturnCompleted();
  }
}
