package talderix.server.visibility;

import talderix.server.core.Unit;

/**
 * A set of functions that provides information about the visibility between units and roles.
 */
public interface VisibilityInfo {

    /**
     * Checks if the given role can see the given position.
     * @param role Role which is to be checked for visibility.
     * @param x x-position which is to be checked.
     * @param y y-position which is to be checked.
     * @return Returns <b>true</b> if the role can see the position in question, <b>false</b> otherwise.
     */
    public boolean canSeePosition(String role, double x, double y);


    /**
     * Checks if the given role can see the automaton square.
     * @param role Role which is to be checked for visibility.
     * @param x x-position which is to be checked.
     * @param y y-position which is to be checked.
     * @return Returns <b>true</b> if the role can see the position in question, <b>false</b> otherwise.
     */
    public boolean canSeeAutomaton(String role, int x, int y, Unit unit);

    
    /**
     * Checks if the given role, through the observing unit, can see the observed unit.
     */
    public boolean canSeeUnit(String role, Unit observer, Unit observed);

}
