package talderix.game.dke3;

import talderix.game.dke.GameEventPoint;

import java.util.NoSuchElementException;

/**
 * GameEventPoint with a value property, "Base for", refering to the force
 * the point is a base for. Use a normal GameEventPoint to define a base
 * point for both forces.
 */

public class BasePoint extends GameEventPoint {

  /**
   * A missing "Base for" property gives 0, meaning the point is not tied to one force.
   */
  public int getBaseForForce() {
    int base = 0;
    try {
      base = getIntProperty("Base for");
    } catch (NoSuchElementException exception) {
      base = 0;
    }
    return base;
  }
}
