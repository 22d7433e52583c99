package talderix.game.dke3;

import talderix.game.dke.GameEventPoint;
import talderix.server.core.ReferenceHolder;

import java.util.NoSuchElementException;

/**
 * GameEventPoint with a property, "Max distance". Defaults to 100 when
 * the property is not specified.
 */

public class BeachHeadPoint extends GameEventPoint {

  /**
   * A missing "Max distance" property falls back to 100 and writes a message to the error stream.
   */
  public int getMaxDistance() {
    int maxDistance;
    try {
      maxDistance = getIntProperty("Max distance");
    } catch (NoSuchElementException exception) {
      maxDistance = 100;
      ReferenceHolder.err.println("Max distance not specifyed for\tbeachHeadPoint "+getName());
    }
    return maxDistance;
  }
}
