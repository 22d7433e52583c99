package talderix.game.dke;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ReferenceHolder;

/**
 * Used by the unit to update its status <b>immediately</b>.
 * Used at reload.
 * Or next to Unit.updateStatus.
 */

public class UpdateStatusAction extends Action {
  
  public UpdateStatusAction(int unitHandle) {
    // The handle is random, below 10^7, so uniqueness is not guaranteed.
    initiate((int) (Math.random() * Math.pow(10.0, 7.0)), unitHandle);
    // The action is queued from inside its own constructor, so creating one is enough to schedule
    // it.
    ReferenceHolder.getActionProcessor().initiateAction("Update status", this);
  }
  
  public ActionReturn checkPoint() {
    ((WarUnit) getUnit()).updateStatus();
    return new ActionReturnCompleted();
  }

}
