package talderix.game.dke;

import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnRequeue;
import talderix.server.core.ReferenceHolder;

/**
 * Makes it easy to start a reload and then update a reload status property
 * of the owning unit
 * Another DelayAction that is defined for each special period of time during the game.
 */

public class ReloadDelayAction extends DelayAction {
  // Initialize to the initial length of the reload status.
  // In this implemenation that is just a char string of specified lenght.
  StringBuffer remainingText = new StringBuffer(Def.getInitialReloadingString());
  /**
   * The divisor for every requeue delay. A zero step count from Def would make the integer
   * division throw.
   */
  int nrOfSteps = Def.getNrOfReloadingSteps();  // Always the initial value
  int remainingSteps = nrOfSteps;

  /**
   * Constructor. The owning should be iniated, and set with an appropriate
   * fire delay.
   * @param unitHandle The owning of this reloadDelayAction.
   */
  public ReloadDelayAction(int unitHandle) {
    super(unitHandle, ((WarUnit) ReferenceHolder.getUnitManager().getUnit(unitHandle)).getReloadExtendTime());
  }

  public ActionReturn checkPoint() {
    if (firstRun) {
      // This is the first time this action is run. (And only when the object is created.)
      firstRun = false;
      ((WarUnit) getUnit()).setReloadProperty(new String(remainingText));
      // The first run only shows the full reload string. Each later run removes one step, so a
      // delay of 10 with 5 steps requeues every 2 time units.
      return new ActionReturnRequeue(delay/nrOfSteps); // Is requeued to the next checkPoint.
    } else {
      // This is not the first time, so we probably have a requeued ActionReturn.
      remainingSteps--;
      // This assumes the initial string has at least as many characters as there are steps. A
      // shorter string makes deleteCharAt throw before the steps run out.
      remainingText.deleteCharAt(0);
      // Reloading is cleared only after the last step, and updateStatus runs before the reload
      // property is blanked.
      if (remainingSteps <= 0) {
        ((WarUnit) getUnit()).setReloading(false);
        ((WarUnit) getUnit()).updateStatus(); // Tell everybody.
        ((WarUnit) getUnit()).setReloadProperty("");
        return new ActionReturnCompleted(); // No requeue this time, the    action is done.
      } else {
        ((WarUnit) getUnit()).setReloadProperty(new String(remainingText));
      }
    }
    return new ActionReturnRequeue(delay/nrOfSteps);
  }
}
