/*
 * Carries out one unit's attack on another unit as a two-step action. The unit-argument initiate
 * checks the target and the range. A failed check stores a message instead of throwing; when all
 * checks pass, both units are marked as attack-initiated. The first checkPoint reports that
 * message, or starts the attack, clears both marks and requeues. The second checkPoint, or
 * prepareAbortion, ends combat if the attack call returned true.
 */
package talderix.game.dke;

import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnError;
import talderix.server.core.ActionReturnRequeue;

public class AttackAction extends Action {

    private int attackFactor;

    //Tell listenerss what happened.
    private String unitMessage = null;

    /**
     * Set false by a successful first checkPoint, so the next call takes the ending branch.
     */
    private boolean firstRun = true;

    /**
     * Result of WarUnit.attack; combatEnded is called at the end or on abortion only when this is
     * true.
     */
    private boolean mainAttack = false;

    private double combatExtendTime;

    public void initiate(int actionHandle, int unitHandle) {
        throw new IllegalArgumentException("This action must be instanciated with " +
                                           "a point as an argument.");
    }

    public void initiate(
        int actionHandle, int unitHandle, int argumentUnitHandle
    ) {
        super.initiate(actionHandle, unitHandle, argumentUnitHandle);
        if ( !(getArgumentUnit() instanceof WarUnit) ) {
            unitMessage = Def.cantAttackThisUnitTypeMessage();
            return;
        }

        if (getArgumentUnit().isDestroyed()){
           unitMessage = Def.getTargetDestroyedMessage();
           return;
        }

        if (((WarUnit)getUnit()).isInCombat()) {
           // There is no return here, so the range check below still runs, and an out-of-range
           // message replaces this one.
           unitMessage = Def.getAllreadyInCombatMessage();
        }

        double unitX = getUnit().getX();
        double unitY = getUnit().getY();
        double argumentX = getArgumentUnit().getX();
        double argumentY = getArgumentUnit().getY();

        // Squared Euclidean distance: a unit at (0,0) and a target at (3,4) give 25, then 5 after
        // the square root.
        double dist = (argumentX - unitX) * (argumentX - unitX) +
                      (argumentY - unitY) * (argumentY - unitY);
        dist = Math.sqrt(dist);

        if (dist > Def.getAttackRadius()) {
                unitMessage = Def.getAttackOutOfRangeMessage();
        }

        if (unitMessage == null) {
            ((WarUnit)getUnit()).attackInitiated = true;
            ((WarUnit)getArgumentUnit()).underAttackInitiated = true;
        }
        combatExtendTime = ((WarUnit)getUnit()).getCombatExtendTime();
    }


    public void initiate(
        int actionHandle, int unitHandle, double pointX, double pointY
    ) {
        throw new IllegalArgumentException("This action must be instanciated with "
                                           + "a unit as an argument.");
    }

    public ActionReturn checkPoint() {
        if (firstRun) {
            if (unitMessage != null) {
                return new ActionReturnError(unitMessage);
            }
            firstRun = false;
            mainAttack = ((WarUnit)getUnit()).attack(
                    (WarUnit) getArgumentUnit());

            ((WarUnit)getUnit()).attackInitiated = false;
            ((WarUnit)getArgumentUnit()).underAttackInitiated = false;

            // Runs the action again after the combat-extend time, which leads to the completing
            // branch.
            return new ActionReturnRequeue(combatExtendTime);
        } else {
            if (!mainAttack) {
                return new ActionReturnCompleted();
            }

            ((WarUnit)getUnit()).combatEnded();
            return new ActionReturnCompleted();
        }
    }

    public void prepareAbortion(){
        if (mainAttack){
            ((WarUnit)getUnit()).combatEnded();
        }
    }
}
