/*
 * Sets the owning war unit's speed factor to 5 when run.
 */
package talderix.game.dke;

public class SetSpeedFactor5Action extends SetSpeedFactorAction {

	public SetSpeedFactor5Action() {
		factor = 5;
	}
}
