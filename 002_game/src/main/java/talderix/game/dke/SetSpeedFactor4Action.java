/*
 * Sets the owning war unit's speed factor to 4 when run.
 */
package talderix.game.dke;

public class SetSpeedFactor4Action extends SetSpeedFactorAction {

	public SetSpeedFactor4Action() {
		factor = 4;
	}
}
