package talderix.game.dke;

import talderix.server.core.Action;
import talderix.server.core.ReferenceHolder;

/**
 * This class allow the creation of an attack on other
 * units from the system.
 */
public class AutoAttackAction
    extends AttackAction {

  /**
   * Creates an action of the AutoAttackAction type.
   * @param unitHandle int
   * @param argumentUnitHandle int
   */
  public AutoAttackAction(int unitHandle, int argumentUnitHandle) {
    // It initiates and submits itself under the system role, so a new AutoAttackAction is already
    // queued when the constructor returns.
    super();
    initiate(Action.getNewActionHandle(), unitHandle, argumentUnitHandle);
    ReferenceHolder.getActionProcessor().initiateAction(Def.getSystemRoleName(), this);
    setInstantaneous(false);

  }
}
