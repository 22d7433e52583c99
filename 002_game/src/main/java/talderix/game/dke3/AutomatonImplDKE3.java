package talderix.game.dke3;

import talderix.game.dke.AutomatonImpl;
import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonReturn;
import talderix.server.automaton.AutomatonReturnNoAction;
import talderix.server.automaton.AutomatonReturnQueueSelf;
import talderix.server.core.UnitEvent;

public class AutomatonImplDKE3 extends AutomatonImpl {

  /**
   * Will changes its color at some point of time after indirect fire occured.
   */
  public AutomatonReturn handleEvent(AutomatonEvent event) {
    // Only indirect-fire events change this automaton. The event goes on to the units on the
    // cell, and the cell's update after the show time restores its colour.
    if (event.getEventName().equals(DefDKE3.getIndirectFireString())) {
      setColor(50);
      setState(50);
      return new AutomatonReturnQueueSelf(DefDKE3.getTimeToShowIndirectFire(), new UnitEvent(DefDKE3.getIndirectFireString(), event.getFactor()));
    }
    return new AutomatonReturnNoAction();
  }

  // Redefinition of super class method, dedicated for DKE3 force auto-color setting
  public void setLastVisitor(int lastVisitor, boolean forceChangeColor) {
    // The force flag is ignored, and the automaton's own coordinates are passed.
    setLastVisitor(lastVisitor, x, y);
  }
}
