/*
 * A DKE3 war unit whose force is set to 1 when it is built.
 */
package talderix.game.dke3;

public class BlueWarUnitDKE3 extends WarUnitDKE3 {
    
  public BlueWarUnitDKE3() {
    super();
    setForce(1);
  }
}
