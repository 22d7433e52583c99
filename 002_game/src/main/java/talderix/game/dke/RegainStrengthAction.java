/*
 * Spreads a WarUnit's strength recovery over a fixed number of timed steps, showing a countdown
 * text on the unit that loses its first character each step. The first checkPoint only shows the
 * full text, and each later one counts down. After nrOfSteps further calls the unit regains
 * strength and the flag and text are cleared. An attack in either direction ends the action early
 * without regaining.
 */
package talderix.game.dke;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnRequeue;

/**
 * This action lets a WarUnit regain its strength over a number of steps.
 * It is aborted if the unit is under attack or attacking.
 */
public class RegainStrengthAction extends Action {

	int regainStrengthTime;
	StringBuffer remainingText =
		new StringBuffer(Def.getInitialRegainStrengthString());
	int nrOfSteps = Def.getNrOfRegainStrengthSteps();
	int remainingSteps = nrOfSteps;
	boolean firstRun = true;

	public void initiate(int actionHandle, int unitHandle) {
		super.initiate(actionHandle, unitHandle);
		regainStrengthTime = ((WarUnit)getUnit()).getRegainStrengthTime();
		((WarUnit)getUnit()).setRegainingStrength(true);
	}

	public ActionReturn checkPoint() {
		// Are we under attack? Or are we attacking?
		if(((WarUnit)getUnit()).isUnderAttack() || ((WarUnit)getUnit()).isAttacking()) {
			((WarUnit)getUnit()).setRegainingStrength(false);
			((WarUnit)getUnit()).setRegainStrengthProperty("");
			return new ActionReturnCompleted(Def.getRegainStrengthAbortedString());
		}
		else if(firstRun) {
			firstRun = false;
			((WarUnit)getUnit()).setRegainStrengthProperty(
				new String(remainingText)
			);
			// This is integer division, so a time of 10 over 4 steps waits 2 per step.
			return new ActionReturnRequeue(
				regainStrengthTime/nrOfSteps
			);
		}
		else {
			--remainingSteps;
			remainingText.deleteCharAt(0);
			if(remainingSteps <= 0) {
				((WarUnit)getUnit()).setRegainingStrength(false);
				((WarUnit)getUnit()).regainStrength();
				((WarUnit)getUnit()).setRegainStrengthProperty("");
				return new ActionReturnCompleted();
			}
			else {
				((WarUnit)getUnit()).setRegainStrengthProperty(
					new String(remainingText)
				);
				return new ActionReturnRequeue(
					regainStrengthTime/nrOfSteps
				);
			}
		}
	}

	/**
	 * Aborting clears the flag and text but grants no strength.
	 */
	public void prepareAbortion() {
		((WarUnit)getUnit()).setRegainingStrength(false);
		((WarUnit)getUnit()).setRegainStrengthProperty("");
	}

}
