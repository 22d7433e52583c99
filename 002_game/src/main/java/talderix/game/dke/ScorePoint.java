package talderix.game.dke;

import java.io.PrintWriter;

/**
 * GameEventPoint with a value property, "Value".
 */

public class ScorePoint extends GameEventPoint {

  /**
   * No code shown here reads or sets this flag.
   */
  boolean scoreCounted = false; // The referee (not if so implemented) can set this when calculating score.

  /**
   * The value comes from the "Value" property.
   */
  public int getValue() {
    return getIntProperty("Value");
  }

  public String toString() {
    return new StringBuffer().append(super.toString()).
                              append("\nValue         : ").append(getValue()).
                              toString();
  }

  public void printWriteMe(PrintWriter out) {
  	super.printWriteMe(out);
    // This mirrors the extra line that toString adds after the superclass text.
    out.println(new StringBuffer().append("Value         : ").append(getValue()).toString());
  }

}
