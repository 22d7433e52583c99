package talderix.game.dke3;

import talderix.server.core.Action;

/**
 * A dke 3 ww2 war action.
 * <p>
 *
 * @see talderix.server.core.Action
 */
public abstract class WarUnitDKE3Action extends Action {

    public WarUnitDKE3 getWarUnitDKE3() {

        // Any action built on this class must belong to a WarUnitDKE3, or the cast throws
        // ClassCastException.
        return (WarUnitDKE3) getUnit();
    }
}
