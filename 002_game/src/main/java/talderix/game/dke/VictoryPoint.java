package talderix.game.dke;

import java.util.NoSuchElementException;

/**
 * GameEventPoint with an int property, "Objective for", referring to the force whose objective
 * the point is: that force obtains the objective by owning the point.
 */

public class VictoryPoint extends GameEventPoint {

  /**
   * A missing "Objective for" property gives 0, meaning the point is no force's objective.
   */
  public int getObjectiveFor() {
    int objectiveFor = 0;
    try {
      objectiveFor = getIntProperty("Objective for");
    } catch (NoSuchElementException exception) {
      objectiveFor = 0;
    }
    return objectiveFor;
  }

  /**
   * True when the force whose objective this is owns the point; never for objective 0.
   */
  public boolean isObjectiveObtained() {
    int objectiveFor = getObjectiveFor();
    // The check for 0 keeps a point that is no force's objective from counting as obtained when
    // its owner is also 0.
    return objectiveFor != 0 && getOwner() == objectiveFor;
  }
}
