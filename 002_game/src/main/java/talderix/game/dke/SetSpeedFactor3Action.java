/*
 * Sets the owning war unit's speed factor to 3 when run.
 */
package talderix.game.dke;

public class SetSpeedFactor3Action extends SetSpeedFactorAction {

	public SetSpeedFactor3Action() {
		factor = 3;
	}
}
