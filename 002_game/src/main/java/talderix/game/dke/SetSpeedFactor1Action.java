/*
 * Sets the owning war unit's speed factor to 1 when run.
 */
package talderix.game.dke;

public class SetSpeedFactor1Action extends SetSpeedFactorAction {

	public SetSpeedFactor1Action() {
		factor = 1;
	}
}
