package talderix.game.dke;

import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnRequeue;

/**
 * This class disturbs the target for a given amount of time.
 */
public class DisturbedDelayAction extends DelayAction {

  /**
   * Disturbs the target for a given time and then takes it of the disturbed list.
   * @return ActionReturn
   */
  public ActionReturn checkPoint() {
    // The first run waits delay. The second clears the disturbance this action's handle placed on
    // the target, which must be a WarUnit.
    if (firstRun) {
      firstRun = false;
      return new ActionReturnRequeue(delay);
    } else {
      ( (WarUnit) getArgumentUnit()).resetDisturbed(getActionHandle());
      return new ActionReturnCompleted();
    }
  }
}
