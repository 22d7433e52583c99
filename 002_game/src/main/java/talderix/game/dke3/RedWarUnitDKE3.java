package talderix.game.dke3;

/**
 * A red ww2 unit for dke3.
 * <p>
 * The only difference is that it is assigned
 * to the red side.
 * <p>
 *
 * @see WarUnitDKE3
 */
public class RedWarUnitDKE3 extends WarUnitDKE3 {

    /**
     * Creates a unit belonging to the red force.
     */
    public RedWarUnitDKE3() {

        // Force number 2 marks the red side; route and targeting code compares force numbers for
        // equality.
        setForce(2);
    }
}
