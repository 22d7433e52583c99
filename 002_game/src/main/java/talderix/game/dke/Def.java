package talderix.game.dke;

import talderix.server.automaton.AutomatonMap;
import talderix.server.core.ReferenceHolder;

import java.util.Random;

/**
 * Contains static definitions for TALDERIX DKE.
 * These include the property names of the unit types, the strings shown to players, the force
 * names, times, levels and factors, and the rules of combat and indirect fire.
 * <p>
 * Times are in game seconds. Property names must equal those in the game's unit type file.
 */
public class Def {

    // Property names
    private static final String HEALTH_PROPERTY = "Health";
    private static final String ATTACK_PROPERTY = "Attack";
    private static final String DEFENCE_PROPERTY = "Defence";
    /**
     * Same text as the event name INDIRECT_FIRE; the two are separate constants, so changing one
     * leaves the other as it is.
     */
    private static final String INDIRECT_FIRE_PROPERTY = "Indirect fire";
    private static final String MOVEMENT_PROPERTY = "Movement";
    private static final String PROTECTION_PROPERTY = "Protection";
    private static final String FUEL_PROPERTY = "Fuel";
    private static final String AMMUNITION_PROPERTY = "Ammunition";
    private static final String SPEED_FACTOR_PROPERTY = "Speed factor";
    private static final String STATUS_PROPERTY = "Status";
    private static final String RELOAD_PROPERTY = "Reload";
    private static final String REGAIN_STRENGTH_PROPERTY = "Regain strength";
    // Movement classes and their speeds
    private static final String MOVEMENT_FOOT = "foot";
    private static final String MOVEMENT_MOTORISED = "motorised";
    private static final String MOVEMENT_TRACKED = "tracked";
    /**
     * SPEED_FOOT is also the speed of any movement class not named here.
     */
    private static final double SPEED_FOOT = 1.0;
    private static final double SPEED_MOTORISED = 2.0;
    private static final double SPEED_TRACKED = 1.5;
    // Protection classes and their protection
    private static final String PROTECTION_NONE = "none";
    private static final String PROTECTION_LIGHT = "light";
    private static final String PROTECTION_HEAVY = "heavy";
    /**
     * PROTECTION_NONE_VALUE is also the protection of any protection class not named here.
     */
    private static final double PROTECTION_NONE_VALUE = 1.0;
    private static final double PROTECTION_LIGHT_VALUE = 2.0;
    private static final double PROTECTION_HEAVY_VALUE = 4.0;
    // Names
    private static final String[] FORCE_NAMES = {"None", "Blue", "Red"};
    private static final String SYSTEM_ROLE_NAME = "System";
    // Event names, also shown to players
    private static final String INDIRECT_FIRE = "Indirect fire";
    private static final String INDIRECT_FIRE_COMPLETED = "Indirect fire completed";
    private static final String INDIRECT_FIRE_STARTED = "Indirect fire started";
    private static final String LAST_VISITOR_CHANGED = "Last visitor changed";
    // Messages
    private static final String CANT_ATTACK_THIS_UNIT_TYPE = "That unit cannot be attacked.";
    private static final String TARGET_DESTROYED = "The target is destroyed.";
    private static final String ALLREADY_IN_COMBAT = "The unit is already in combat.";
    private static final String ATTACK_OUT_OF_RANGE = "The target is out of attack range.";
    private static final String INDIRECT_FIRE_OUT_OF_RANGE =
        "The target is out of indirect fire range.";
    private static final String CANT_MOVE_OUT_OF_MAP = "The unit cannot leave the map.";
    private static final String CANT_MOVE_TO_WATER = "The unit cannot enter deep water.";
    private static final String MUST_START_ON_ROUTE = "A march must start on a road.";
    private static final String MUST_END_ON_ROUTE = "A march must end on or next to a road.";
    private static final String DESTINATION_REACHED = "Destination reached.";
    private static final String COMBAT_WARNING = "We are under attack!";
    private static final String COMBAT_ENDED = "Combat ended.";
    private static final String ENEMY_LOSSES = "Enemy losses: ";
    private static final String OWN_LOSSES = "Own losses: ";
    private static final String UNIT_DESTROYED_WARNING = "The unit has been destroyed.";
    private static final String INDIRECT_FIRE_WARNING = "We are under indirect fire!";
    private static final String REGAIN_STRENGTH_ABORTED =
        "Regaining strength aborted: the unit is in combat.";
    private static final String WINNER_IS = "The winner is: ";
    private static final String COFFEE_BREAK = "Coffee break. The game is paused.";
    // Step strings: the actions delete one character per step
    private static final String INITIAL_RELOADING = "||||";
    private static final String INITIAL_REGAIN_STRENGTH = "||||";
    private static final int NR_OF_RELOADING_STEPS = 4;
    private static final int NR_OF_REGAIN_STRENGTH_STEPS = 4;
    // Ranges, in map cells
    private static final double ATTACK_RADIUS = 2.0;
    private static final double INDIRECT_FIRE_MAX_RADIUS = 6.0;
    private static final int INDIRECT_FIRE_DISPERSION = 1;
    private static final int MAX_ROAD_WIDTH = 3;
    /** The length of one step of a move, as MoveAction steps. */
    private static final double STEP_LENGTH = 0.9;
    // Times
    private static final double COMBAT_EXTEND_TIME = 30;
    private static final double DISTURBED_TIME = 50;
    private static final int REGAIN_STRENGTH_TIME = 40;
    private static final double TIME_TO_SHOW_INDIRECT_FIRE = 10;
    private static final double INDIRECT_FIRE_EXTEND_TIME = 10;
    private static final double RELOAD_EXTEND_TIME = 40;
    // Levels and factors
    private static final double DISTURBED_PERFORMANCE_FACTOR = 0.5;
    private static final double LOW_FUEL_LEVEL = 25;
    private static final double LOW_FUEL_LEVEL_SPEED_FACTOR = 0.6;
    private static final double CRITICAL_FUEL_LEVEL = 10;
    private static final double CRITICAL_FUEL_LEVEL_SPEED_FACTOR = 0.25;
    private static final double FUEL_CONSUMPTION_COMBAT = 2.0;
    private static final int LOW_AMMUNITION_LEVEL = 20;
    private static final double LOW_AMMUNITION_LEVEL_ATTACK_FACTOR = 0.5;
    private static final int CRITICAL_AMMUNITION_LEVEL = 5;
    private static final double CRITICAL_AMMUNITION_LEVEL_DEFENCE_FACTOR = 0.5;
    private static final int AMMUNITION_CONSUMPTION_MIN = 5;
    private static final int AMMUNITION_CONSUMPTION_SPREAD = 5;
    private static final int REGAIN_AMMUNITION_VALUE = 30;
    private static final double REGAIN_FUEL_VALUE = 30;
    private static final double REGAIN_HEALTH_FACTOR = 1.5;
    // The speed factors for the speed aspects 1 to 5
    private static final double[] SPEED_FACTORS = {1.0, 1.5, 2.0, 3.0, 4.0};
    // Combat and indirect fire rules
    /** Rounds of a combat; each side can lose one point a round, so losses stay within 0-7. */
    private static final int COMBAT_ROUNDS = 6;
    private static final double COMBAT_HIT_CHANCE = 0.5;
    /** A side whose enemy holds more than this share of the strength may be destroyed. */
    private static final double DESTROY_SHARE = 0.8;
    /**
     * The destroy chance rises from 0 at a share of 0.8 to 0.4 at 1.0; a share of 0.9 gives 0.2.
     */
    private static final double DESTROY_CHANCE_SLOPE = 2.0;
    /**
     * Seven is the most that bits 0-2 hold, so losses never reach the flags 0x8, 0x10 and 0x20.
     */
    private static final int MAX_LOSSES = 7;
    private static final double ARTILLERY_HIT_CHANCE = 0.5;

    /**
     * One unseeded generator for all combat and fire results, so outcomes differ from run to run.
     */
    private static final Random RANDOM = new Random();

    /**
     * Only subclasses, such as the definitions of a game built on this one, are created.
     */
    protected Def() {
    }

    /**
     * Returns the name of the health property (int).
     */
    public static String getHealthPropertyString() {
        return HEALTH_PROPERTY;
    }
    /**
     * Returns the name of the attack factor property (int).
     */
    public static String getAttackPropertyString() {
        return ATTACK_PROPERTY;
    }
    /**
     * Returns the name of the defence factor property (int).
     */
    public static String getDefencePropertyString() {
        return DEFENCE_PROPERTY;
    }
    /**
     * Returns the name of the indirect fire factor property (int).
     */
    public static String getIndirectFirePropertyString() {
        return INDIRECT_FIRE_PROPERTY;
    }
    /**
     * Returns the name of the movement class property (string).
     */
    public static String getMovementPropertyString() {
        return MOVEMENT_PROPERTY;
    }
    /**
     * Returns the name of the protection class property (string).
     */
    public static String getProtectionPropertyString() {
        return PROTECTION_PROPERTY;
    }
    /**
     * Returns the name of the fuel level property (int).
     */
    public static String getFuelPropertyString() {
        return FUEL_PROPERTY;
    }
    /**
     * Returns the name of the ammunition level property (int).
     */
    public static String getAmmunitionPropertyString() {
        return AMMUNITION_PROPERTY;
    }
    /**
     * Returns the name of the speed factor property (int, the speed aspect 1-5).
     */
    public static String getSpeedFactorString() {
        return SPEED_FACTOR_PROPERTY;
    }
    /**
     * Returns the name of the status property (string).
     */
    public static String getStatusPropertyString() {
        return STATUS_PROPERTY;
    }
    /**
     * Returns the name of the reload progress property (string).
     */
    public static String getReloadPropertyString() {
        return RELOAD_PROPERTY;
    }
    /**
     * Returns the name of the regain strength progress property (string).
     */
    public static String getRegainStrengthPropertyString() {
        return REGAIN_STRENGTH_PROPERTY;
    }

    /**
     * Returns the speed of a movement class; an unknown class moves on foot.
     */
    public static double getSpeed(String movementClass) {
        if (MOVEMENT_MOTORISED.equals(movementClass)) {
            return SPEED_MOTORISED;
        }
        if (MOVEMENT_TRACKED.equals(movementClass)) {
            return SPEED_TRACKED;
        }
        return SPEED_FOOT;
    }
    /**
     * Returns the protection of a protection class, bigger protecting more; an unknown class
     * has no protection.
     */
    public static double getProtection(String protectionClass) {
        if (PROTECTION_LIGHT.equals(protectionClass)) {
            return PROTECTION_LIGHT_VALUE;
        }
        if (PROTECTION_HEAVY.equals(protectionClass)) {
            return PROTECTION_HEAVY_VALUE;
        }
        return PROTECTION_NONE_VALUE;
    }

    /**
     * Returns the name of a force: 1 blue, 2 red; any other number is none.
     */
    public static String getForceName(int force) {
        // Negative numbers and numbers past the last force both give "None".
        if (force < 0 || force >= FORCE_NAMES.length) {
            return FORCE_NAMES[0];
        }
        return FORCE_NAMES[force];
    }
    /**
     * Returns the role name under which the game's own actions are initiated.
     */
    public static String getSystemRoleName() {
        return SYSTEM_ROLE_NAME;
    }

    /**
     * Returns the name of the indirect fire event.
     */
    public static String getIndirectFireString() {
        return INDIRECT_FIRE;
    }
    /**
     * Returns the name of the indirect fire completed event.
     */
    public static String getIndirectFireCompletedString() {
        return INDIRECT_FIRE_COMPLETED;
    }
    /**
     * Returns the message given when indirect fire has started.
     */
    public static String getIndirectFireStartedString() {
        return INDIRECT_FIRE_STARTED;
    }
    /**
     * Returns the name of the event sent when a route cell gets a new last visitor.
     */
    public static String getLastVisitorChangedString() {
        return LAST_VISITOR_CHANGED;
    }

    /**
     * Message for an attack on a unit that is not a war unit.
     */
    public static String cantAttackThisUnitTypeMessage() {
        return CANT_ATTACK_THIS_UNIT_TYPE;
    }
    /**
     * Message for an action on a destroyed target.
     */
    public static String getTargetDestroyedMessage() {
        return TARGET_DESTROYED;
    }
    /**
     * Message for an attack by a unit already in combat.
     */
    public static String getAllreadyInCombatMessage() {
        return ALLREADY_IN_COMBAT;
    }
    /**
     * Message for an attack on a target beyond the attack radius.
     */
    public static String getAttackOutOfRangeMessage() {
        return ATTACK_OUT_OF_RANGE;
    }
    /**
     * Message for indirect fire beyond the indirect fire radius.
     */
    public static String getIndirectFireOutOfRangeMessage() {
        return INDIRECT_FIRE_OUT_OF_RANGE;
    }
    /**
     * Message for a move that would leave the map.
     */
    public static String getCantMoveOutOfMapString() {
        return CANT_MOVE_OUT_OF_MAP;
    }
    /**
     * Message for a move into terrain the unit cannot enter.
     */
    public static String getCantMoveToWaterString() {
        return CANT_MOVE_TO_WATER;
    }
    /**
     * Message for a march that does not start on a road.
     */
    public static String getMustStartOnRouteString() {
        return MUST_START_ON_ROUTE;
    }
    /**
     * Message for a march whose target has no road nearby.
     */
    public static String getMustEndOnRouteString() {
        return MUST_END_ON_ROUTE;
    }
    /**
     * Message for a move that has arrived.
     */
    public static String getDestinationReachedString() {
        return DESTINATION_REACHED;
    }
    /**
     * Message to a unit that is attacked.
     */
    public static String getCombatWarningString() {
        return COMBAT_WARNING;
    }
    /**
     * First line of the message sent when a combat has ended.
     */
    public static String getCombatEndedString() {
        return COMBAT_ENDED;
    }
    /**
     * Label of the enemy losses in the combat ended message.
     */
    public static String getEnemyLossesString() {
        return ENEMY_LOSSES;
    }
    /**
     * Label of the own losses in the combat ended message.
     */
    public static String getOwnLossesString() {
        return OWN_LOSSES;
    }
    /**
     * Message to a unit that is destroyed.
     */
    public static String getUnitDestroyedWarningString() {
        return UNIT_DESTROYED_WARNING;
    }
    /**
     * Message to a unit that comes under indirect fire.
     */
    public static String getIndirectFireWarningString() {
        return INDIRECT_FIRE_WARNING;
    }
    /**
     * Message for regaining strength cut short by combat.
     */
    public static String getRegainStrengthAbortedString() {
        return REGAIN_STRENGTH_ABORTED;
    }
    /**
     * Start of the game over message; the winning force's name follows.
     */
    public static String getWinnerIsString() {
        return WINNER_IS;
    }
    /**
     * Message sent to the clients when the referee pauses the game.
     */
    public static String getCoffeeBreakMessage() {
        return COFFEE_BREAK;
    }

    /**
     * Returns the reload progress shown at the start of a reload; it holds at least
     * getNrOfReloadingSteps() characters.
     */
    public static String getInitialReloadingString() {
        return INITIAL_RELOADING;
    }
    /**
     * Returns the number of steps of a reload.
     */
    public static int getNrOfReloadingSteps() {
        return NR_OF_RELOADING_STEPS;
    }
    /**
     * Returns the progress shown at the start of regaining strength; it holds at least
     * getNrOfRegainStrengthSteps() characters.
     */
    public static String getInitialRegainStrengthString() {
        return INITIAL_REGAIN_STRENGTH;
    }
    /**
     * Returns the number of steps of regaining strength.
     */
    public static int getNrOfRegainStrengthSteps() {
        return NR_OF_REGAIN_STRENGTH_STEPS;
    }

    /**
     * Returns the distance within which units attack each other.
     */
    public static double getAttackRadius() {
        return ATTACK_RADIUS;
    }
    /**
     * Returns the longest distance of indirect fire.
     */
    public static double getIndirectFireMaxRadius() {
        return INDIRECT_FIRE_MAX_RADIUS;
    }
    /**
     * Tells whether a target at this distance can be fired at indirectly.
     */
    public static boolean isWhithinIndirectFireRange(double distance) {
        // The range is inclusive: a target at exactly 6.0 cells can be fired at.
        return distance <= getIndirectFireMaxRadius();
    }
    /**
     * Returns how many cells around the centre a unit's indirect fire hits.
     */
    public static int getIndirectFireDispersion(WarUnit warUnit) {
        return INDIRECT_FIRE_DISPERSION;
    }
    /**
     * Returns how far from a road cell a march marks the road as visited.
     */
    public static int getMaxRoadWidth() {
        return MAX_ROAD_WIDTH;
    }
    /**
     * Returns the length of one move step, which the fuel consumption of a step is based on.
     */
    public static double getStepLength() {
        return STEP_LENGTH;
    }

    /**
     * Returns the time a combat lasts before its result.
     */
    public static double getCombatExtendTime() {
        return COMBAT_EXTEND_TIME;
    }
    /**
     * Returns the time a unit stays disturbed after indirect fire.
     */
    public static double getDisturbedTime() {
        return DISTURBED_TIME;
    }
    /**
     * Returns the time regaining strength takes.
     */
    public static int getRegainStrengthTime() {
        return REGAIN_STRENGTH_TIME;
    }
    /**
     * Returns the time indirect fire is shown on the map before it hits.
     */
    public static double getTimeToShowIndirectFire() {
        return TIME_TO_SHOW_INDIRECT_FIRE;
    }
    /**
     * Returns the time a unit is busy firing indirect.
     */
    public static double getIndirectFireExtendTime(WarUnit warUnit) {
        return INDIRECT_FIRE_EXTEND_TIME;
    }
    /**
     * Returns the time a unit reloads after indirect fire.
     */
    public static double getReloadExtendTime(WarUnit warUnit) {
        return RELOAD_EXTEND_TIME;
    }

    /**
     * Returns the factor on speed, attack and defence of a disturbed unit.
     */
    public static double getDisturbedPerformanceFactor() {
        return DISTURBED_PERFORMANCE_FACTOR;
    }
    /**
     * Returns the fuel level below which a unit moves at the low fuel speed.
     */
    public static double getLowFuelLevel() {
        return LOW_FUEL_LEVEL;
    }
    /**
     * Returns the speed factor below the low fuel level.
     */
    public static double getLowFuelLevelSpeedFactor() {
        return LOW_FUEL_LEVEL_SPEED_FACTOR;
    }
    /**
     * Returns the fuel level below which a unit moves at the critical fuel speed.
     */
    public static double getCriticalFuelLevel() {
        return CRITICAL_FUEL_LEVEL;
    }
    /**
     * Returns the speed factor below the critical fuel level; not zero, so an empty unit still
     * crawls.
     */
    public static double getCriticalFuelLevelSpeedFactor() {
        return CRITICAL_FUEL_LEVEL_SPEED_FACTOR;
    }
    /**
     * Returns the fuel a combat costs.
     */
    public static double getFuelConsumptionCombat() {
        return FUEL_CONSUMPTION_COMBAT;
    }
    /**
     * Returns the ammunition level below which the attack factor is reduced.
     */
    public static int getLowAmmunitionLevel() {
        return LOW_AMMUNITION_LEVEL;
    }
    /**
     * Returns the attack factor below the low ammunition level.
     */
    public static double getLowAmmunitionLevelAttackFactor() {
        return LOW_AMMUNITION_LEVEL_ATTACK_FACTOR;
    }
    /**
     * Returns the ammunition level below which the defence factor is reduced.
     */
    public static int getCriticalAmmunitionLevel() {
        return CRITICAL_AMMUNITION_LEVEL;
    }
    /**
     * Returns the defence factor below the critical ammunition level.
     */
    public static double getCriticalAmmunitionLevelDefenceFactor() {
        return CRITICAL_AMMUNITION_LEVEL_DEFENCE_FACTOR;
    }
    /**
     * Returns the least ammunition a combat uses.
     */
    public static int getAmmunitonConsumptionMin() {
        return AMMUNITION_CONSUMPTION_MIN;
    }
    /**
     * Returns how much more than the least a combat may use.
     */
    public static int getAmmunitonConsumptionSpread() {
        return AMMUNITION_CONSUMPTION_SPREAD;
    }
    /**
     * Returns the ammunition regained by regaining strength.
     */
    public static int getRegainAmmunitionValue() {
        return REGAIN_AMMUNITION_VALUE;
    }
    /**
     * Returns the fuel regained by regaining strength.
     */
    public static double getRegainFuelValue() {
        return REGAIN_FUEL_VALUE;
    }
    /**
     * Returns the factor on a unit's lowest health that regaining strength restores it to.
     */
    public static double getRegainHealthFactor() {
        return REGAIN_HEALTH_FACTOR;
    }

    /**
     * Gets the factor for speed used based on the speed aspect (1-5) of the unit.
     * A higher aspect gives a higher factor; any other aspect gives aspect 1's factor.
     */
    public static double speedFactorConverter(int aspect) {
        // Zero, negative and too large aspects all get the factor of aspect 1.
        if (aspect < 1 || aspect > SPEED_FACTORS.length) {
            return SPEED_FACTORS[0];
        }
        return SPEED_FACTORS[aspect - 1];
    }

    /**
     * Returns the speed denominator of a terrain state: the time a step takes is multiplied by
     * it, so bigger is slower. Roads are fastest; unknown states are open ground.
     */
    public static double getTerrainSpeedDenominator(int state) {
        // Road states carry 0x40 and so never match the cases below; without this check they would
        // fall to the default 1.0. A state of 0x48 gives 0.5.
        if (isRoad(state)) {
            return 0.5;
        }
        switch (state) {
        // Deep water still has a value, so a step into it never divides by or multiplies with
        // zero.
        case 0:  // deep water, cannot be entered
            return 4.0;
        case 1:  // beach
            return 1.5;
        case 2:  // swamp
            return 3.0;
        case 5:  // shallow water
            return 2.5;
        case 8:  // forest
            return 2.0;
        case 9:  // field
            return 1.2;
        case 10: // town
            return 1.5;
        default: // open grass, indirect fire shown, unknown
            return 1.0;
        }
    }
    /**
     * Returns the factor on the defence of a unit standing on a terrain state; bigger is better
     * cover. Forest and town are best; open ground and roads are 1.0.
     */
    public static double getTerrainAttackProtectionFactor(int state) {
        if (isRoad(state)) {
            return 1.0;
        }
        // The states are those of getTerrainSpeedDenominator; field (9) is not listed and gets
        // 1.0.
        switch (state) {
        case 0:
            return 0.5;
        case 1:
            return 0.8;
        case 2:
            return 0.9;
        case 5:
            return 0.6;
        case 8:
            return 1.5;
        case 10:
            return 1.75;
        default:
            return 1.0;
        }
    }
    /**
     * Returns the factor on the protection of a unit under indirect fire on a terrain state;
     * bigger is better cover. Forest and town are best; open ground and roads are 1.0.
     */
    public static double getTerrainIndirectFireProtectionFactor(int state) {
        if (isRoad(state)) {
            return 1.0;
        }
        // Unlike the attack factor, deep and shallow water (0 and 5) are not listed and give 1.0
        // here.
        switch (state) {
        case 1:
            return 0.8;
        case 2:
            return 1.2;
        case 8:
            return 1.5;
        case 10:
            return 2.0;
        default:
            return 1.0;
        }
    }
    /**
     * Road (route) states have bit 0x40 set, as in AutomatonImpl.isRoute().
     */
    private static boolean isRoad(int state) {
        // Any state with bit 0x40 set is a road, whatever its other bits hold.
        return (state & 0x40) == 0x40;
    }

    /**
     * Returns the point {x, y} a force falls back towards: blue near the west edge, red near the
     * east edge, both in the middle row; any other force the centre of the map. The point is
     * always inside the map.
     */
    public static double[] getRetreatBase(int force) {
        // The map must already be registered with ReferenceHolder when this is called.
        AutomatonMap map = ReferenceHolder.getAutomatonMap();
        double width = map.getWidth();
        double height = map.getHeight();
        double x;
        if (force == 1) {
            // 1.5 is the middle of the second column from the west; width - 1.5 that of the second
            // from the east.
            x = 1.5;
        } else if (force == 2) {
            x = width - 1.5;
        } else {
            x = width / 2.0;
        }
        // The clamp keeps the point inside narrow maps: with a width of 1, blue's 1.5 becomes 0.5.
        x = Math.max(0.5, Math.min(width - 0.5, x));
        // The middle of the middle row: a height of 5 gives 2.5, and so does a height of 4.
        double y = (int)(height / 2.0) + 0.5;
        return new double[] {x, y};
    }

    /**
     * Returns the result of a combat, {attacker's result, defender's result}. Each result holds
     * the losses (0-7) in bits 0-2, 0x10 for retreat and 0x20 for destroyed.
     * <p>
     * The attacker's share of the combined strength decides: in each of a number of rounds each
     * side may lose a point, the more likely the stronger the other side is. A side that lost more
     * than the other may retreat, the more likely the stronger the other side is, and a side
     * facing more than four times its strength may be destroyed. Zero values are allowed; two
     * zero values give even odds.
     */
    public static int[] getResutltOfCombat(int attackValue, int defenceValue) {
        // Negative values count as zero, so a share never leaves 0-1.
        double attack = Math.max(0, attackValue);
        double defence = Math.max(0, defenceValue);
        // With both sides at zero the share is set to 0.5 rather than dividing zero by zero.
        double attackShare = (attack + defence > 0) ? attack / (attack + defence) : 0.5;
        int attackerLosses = 0;
        int defenderLosses = 0;
        for (int round = 0; round < COMBAT_ROUNDS; round++) {
            // With attack 3 and defence 1 the share is 0.75: the defender loses a point with
            // chance 0.375 a round, the attacker with 0.125, about 2.25 against 0.75 losses over
            // six rounds.
            if (RANDOM.nextDouble() < attackShare * COMBAT_HIT_CHANCE) {
                defenderLosses++;
            }
            if (RANDOM.nextDouble() < (1.0 - attackShare) * COMBAT_HIT_CHANCE) {
                attackerLosses++;
            }
        }
        // Each side is judged against the other side's share, so the attacker gets 1 -
        // attackShare.
        return new int[] {
            sideResult(attackerLosses, defenderLosses, 1.0 - attackShare),
            sideResult(defenderLosses, attackerLosses, attackShare)
        };
    }

    /**
     * The result of one side of a combat, given its losses, the enemy's losses and the enemy's
     * share of the strength.
     */
    private static int sideResult(int losses, int enemyLosses, double enemyShare) {
        // The clamp keeps losses inside bits 0-2 so they never overlap the flags.
        int result = Math.min(losses, MAX_LOSSES);
        // Destruction is checked first and returns at once, so a result never holds both 0x20 and
        // 0x10; its losses are still kept in the low bits.
        if (enemyShare > DESTROY_SHARE
            && RANDOM.nextDouble() < (enemyShare - DESTROY_SHARE) * DESTROY_CHANCE_SLOPE) {
            return result | 0x20;
        }
        // Only a side that lost strictly more may retreat; equal losses never do, and the chance
        // equals the enemy's share.
        if (losses > enemyLosses && RANDOM.nextDouble() < enemyShare) {
            result = result | 0x10;
        }
        return result;
    }

    /**
     * Returns the result of indirect fire on a unit: losses (0-7) in bits 0-2 and 0x8 when the
     * unit is disturbed. The factor is the summed lethality of the fire, the protection that of
     * the unit on its ground. The pressure factor / (factor + 2 * protection) is the chance of
     * being disturbed; each of (factor + 1) / 2 shots, at most 7, hits with half that chance.
     * A factor of 0 does nothing.
     */
    public static int getResultOfArtilleryFire(int factor, int protection) {
        // Zero or negative lethality gives no losses and no disturbance.
        if (factor <= 0) {
            return 0;
        }
        // Negative protection counts as zero, giving a pressure of 1. Factor 4 with protection 2
        // gives 4 / (4 + 4) = 0.5.
        double pressure = factor / (factor + 2.0 * Math.max(0, protection));
        // Integer division rounds odd factors up: factor 1 gives one shot, factor 4 two; from
        // factor 13 on the cap of 7 applies.
        int shots = Math.min(MAX_LOSSES, (factor + 1) / 2);
        int losses = 0;
        for (int shot = 0; shot < shots; shot++) {
            // Each shot hits with half the pressure; at a pressure of 0.5 that is 0.25 a shot.
            if (RANDOM.nextDouble() < pressure * ARTILLERY_HIT_CHANCE) {
                losses++;
            }
        }
        int result = losses;
        // Disturbance is drawn apart from the hits, so a unit can be disturbed without losses; 0x8
        // sits just above the loss bits.
        if (RANDOM.nextDouble() < pressure) {
            result = result | 0x8;
        }
        return result;
    }
}
