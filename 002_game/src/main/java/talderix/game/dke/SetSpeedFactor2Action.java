/*
 * Sets the owning war unit's speed factor to 2 when run.
 */
package talderix.game.dke;

public class SetSpeedFactor2Action extends SetSpeedFactorAction {

	public SetSpeedFactor2Action() {
		factor = 2;
	}
}
