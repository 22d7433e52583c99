package talderix.game.dke3;

import talderix.game.dke.Def;

/**
 * Contains static definitions for TALDERIX DKE3.
 * These includes DKE specific actions and game logic definitions.
 *
 * @see Def
 */
public class DefDKE3 extends Def {

    /**
     * Game time in the same units as the delays below.
     */
    private static final double MAX_GAME_TIME = 2400;
    // Autofire
    private static final double AUTO_FIRE_CHECK_DELAY=5.0;
    /**
     * Action names are matched against the unit type's action name list, so they must equal the
     * names used there exactly.
     */
    private static final String AUTO_FIRE_ON_ACTION_NAME="32";
    private static final String AUTO_FIRE_OFF_ACTION_NAME="33";
    private static final double INDIRECT_FIRE_EXTEND_TIME = 10;
    private static final double RELOAD_EXTEND_TIME = 40;
    private static final double DISTURBED_TIME = 50;
    private static final double COMBAT_EXTEND_TIME = 30;
    private static final int REGAIN_STRENGTH_TIME = 40;
    // The speed factors
    private static final double SPEED_FACTOR_ONE   = 2.0;
    private static final double SPEED_FACTOR_TWO   = 3.0;
    private static final double SPEED_FACTOR_THREE = 4.0;
    private static final double SPEED_FACTOR_FOUR  = 6.0;
    private static final double SPEED_FACTOR_FIVE  = 8.0;

    /**
     * Returns the time for the game
     *
     */
    public static double getMaxGameTime() {

        return MAX_GAME_TIME;
    }
    /**
     * Returns the timeout delay for autofire checking
     *
     */
    public static double getAutoFireCheckDelay() {
        return AUTO_FIRE_CHECK_DELAY;
    }
    /**
     * Returns the action name for autofire enabling
     *
     */
    public static String getAutoFireOnActionName() {
        return AUTO_FIRE_ON_ACTION_NAME;
    }
    /**
     * Returns the action name for autofire disabling
     *
     */
    public static String getAutoFireOffActionName() {
        return AUTO_FIRE_OFF_ACTION_NAME;
    }
    /**
     * Returns the time at which indirect fire state is shown after firing
     *
     */
    public static double getTimeToShowIndirectFire() {

        // Shares the indirect fire extend constant, so changing it changes both the show time and
        // the extend time.
        return INDIRECT_FIRE_EXTEND_TIME;
    }
    /**
     * Returns the indirect fire extend time
     *
     */
    public static double getIndirectFireExtendTime(WarUnitDKE3 warUnit) {

        // The unit argument is not used; every unit gets the same extend time.
        return INDIRECT_FIRE_EXTEND_TIME;
    }
    /**
     * Returns the reload time
     *
     */
    public static double getReloadExtendTime() {

        return RELOAD_EXTEND_TIME;
    }
    /**
     * Returns the disturbed time
     *
     */
    public static double getDisturbedTime() {
        return DISTURBED_TIME;
    }
    /**
     * Returns the combat extend time
     *
     */
    public static double getCombatExtendTime() {

        return COMBAT_EXTEND_TIME;
    }
    /**
     * Returns the regain strength time
     *
     */
    public static int getRegainStrengthTime() {

        return REGAIN_STRENGTH_TIME;
    }

    /**
     * Gets the factor for speed used based on the cognitive aspect (i.e. 1-5) of the unit.
     * <p>
     * A higher value of the cognitive aspect should result in a higher speed value.
     * The speed values are normalized based on the default speed of 2.
     * Any other aspect value results in the default speed (2).
     */
    public static double speedFactorConverter(int cognitiveAspect) {

        // Aspects 1 to 5 map to factors 2, 3, 4, 6 and 8; since the default is 2, aspect 5 moves
        // four times as fast as aspect 1.
        switch (cognitiveAspect) {
        case 1:
            return SPEED_FACTOR_ONE;
        case 2:
            return SPEED_FACTOR_TWO;
        case 3:
            return SPEED_FACTOR_THREE;
        case 4:
            return SPEED_FACTOR_FOUR;
        case 5:
            return SPEED_FACTOR_FIVE;
        }
        // unknown aspects fall back to the default speed
        return SPEED_FACTOR_ONE;
    }
    /**
     * Gets the initial open route range.
     */
    public static int getInitialOpenRouteRange() {

        // Truncates the inherited indirect fire radius toward zero, so a radius of 7.9 gives an
        // open route range of 7.
        return new Double(getIndirectFireMaxRadius()).intValue();
    }
}
