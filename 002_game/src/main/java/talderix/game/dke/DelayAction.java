package talderix.game.dke;

import talderix.server.core.Action;
import talderix.server.core.ReferenceHolder;

/**
 * Base class for actions that wait a given delay before completing.
 */
public abstract class DelayAction extends Action {
  double delay = 0.0;
  boolean firstRun = true;

  public DelayAction() {}

  /**
   * Creates an action of the DelayAction type.
   * @param targetHandle int The target which shall be delayed.
   * @param delayTime double The time target shall be delayed.
   */
  public DelayAction(int targetHandle, double delayTime) {
    // delay is set before initiate and submission, so the action is complete when it is queued.
    this();
    delay = delayTime;
    initiate(Action.getNewActionHandle(), targetHandle);

    ReferenceHolder.getActionProcessor().initiateAction(Def.getSystemRoleName(), this);
    setInstantaneous(false);
  }

  /**
   * Creates a DelayAction with a unit argument.
   * @param unitHandle
   * @param arg
   * @param delay
   */
  public DelayAction(int unitHandle, int arg, double delay) {
    this();
    this.delay = delay;
    initiate(Action.getNewActionHandle(), unitHandle, arg);
    ReferenceHolder.getActionProcessor().initiateAction(Def.getSystemRoleName(), this);
    setInstantaneous(false);
  }

  public void initiate(int actionHandle, int unitHandle,
                       int argumentUnitHandle, double delay){
     // Lets an action built with the empty constructor receive its delay at initiate.
     super.initiate(actionHandle, unitHandle, argumentUnitHandle);
     this.delay = delay;
     setInstantaneous(false);
  }
}
