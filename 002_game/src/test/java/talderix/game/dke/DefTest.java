/*
 * Checks the combat, artillery, movement, targeting and retreat rules in Def against a small fixed
 * map. setUp installs a 10x3 map of automata in ReferenceHolder and switches replay mode on, and
 * tearDown puts the previous map and mode back, so every test sees the same terrain. The combat
 * and artillery tests call the random result methods many times. They check the bit layout of each
 * result and compare average losses. The unit tests build units on chosen columns and compare
 * movement times, defence values and target choice.
 */
package talderix.game.dke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import talderix.game.dke3.BlueWarUnitDKE3;
import talderix.game.dke3.RedWarUnitDKE3;
import talderix.game.dke3.WarUnitDKE3;
import talderix.server.automaton.AutomatonMap;
import talderix.server.core.ReferenceHolder;
import talderix.server.unitmanager.UnitManager;

/**
 * The rules of Def as the game reads them.
 */
public class DefTest {
  /**
   * Each averaged comparison uses this many calls, so the strict inequalities rest on means rather
   * than on single random results.
   */
  private static final int DRAWS = 20000;
  private AutomatonMap oldMap;
  private boolean oldReplayMode;

  @Before
  public void setUp() {
    // The map and replay flag are static globals shared by all tests, so they are saved here for
    // tearDown to restore.
    oldMap = ReferenceHolder.getAutomatonMap();
    oldReplayMode = ReferenceHolder.replayMode;
    // A 10x3 map: column 1 forest, column 2 road, the rest open grass.
    AutomatonMap map = new AutomatonMap(AutomatonImpl.class, 10, 3);
    // x runs over the 10 columns and y over the 3 rows, and each cell gets its own automaton.
    for (int x = 0; x < 10; x++) {
      for (int y = 0; y < 3; y++) {
        AutomatonImpl automaton = new AutomatonImpl();
        automaton.initialize(x == 1 ? 8 : x == 2 ? 64 : 7);
        map.theMap[x][y] = automaton;
      }
    }
    ReferenceHolder.setAutomatonMap(map);
    ReferenceHolder.replayMode = true; // so the unit's setters write no replay log
  }

  @After
  public void tearDown() {
    ReferenceHolder.setAutomatonMap(oldMap);
    ReferenceHolder.replayMode = oldReplayMode;
  }

  /** Average losses {attacker, defender}; every result holds only losses, retreat, destroyed. */
  private static double[] combatLosses(int attack, int defence) {
    double[] sum = new double[2];
    for (int i = 0; i < DRAWS; i++) {
      int[] result = Def.getResutltOfCombat(attack, defence);
      for (int side = 0; side < 2; side++) {
        // Any bit outside the losses field and the two flags fails the test: 0x13 (losses 3 plus
        // flag 0x10) passes, while 0x08 does not.
        assertEquals(0, result[side] & ~(0x7 | 0x10 | 0x20));
        // The low three bits hold the losses, so each draw adds 0 to 7 to the side's sum.
        sum[side] += result[side] & 0x7;
      }
    }
    return new double[] {sum[0] / DRAWS, sum[1] / DRAWS};
  }

  @Test
  public void betterOddsGiveTheOtherSideHeavierLosses() {
    double[] strongAttack = combatLosses(12, 4);
    assertTrue(strongAttack[0] < strongAttack[1]);
    double[] strongDefence = combatLosses(4, 12);
    assertTrue(strongDefence[0] > strongDefence[1]);
    // These edge calls only check the bit layout of the results; their averages are not compared.
    combatLosses(0, 0);
    combatLosses(6, 0);
    combatLosses(0, 6);
  }

  /** Average losses; every result holds only losses and disturbed. */
  private static double artilleryLosses(int factor, int protection) {
    double sum = 0;
    for (int i = 0; i < DRAWS; i++) {
      int result = Def.getResultOfArtilleryFire(factor, protection);
      assertEquals(0, result & ~(0x7 | 0x8));
      sum += result & 0x7;
    }
    return sum / DRAWS;
  }

  @Test
  public void moreFireAgainstLessProtectionHurtsMore() {
    // The check uses >= rather than >, so equal averages pass as well.
    assertTrue(artilleryLosses(10, 2) >= artilleryLosses(3, 2));
    assertTrue(artilleryLosses(6, 1) >= artilleryLosses(6, 8));
    artilleryLosses(40, 0);
    // With a fire factor of 0 the result must be exactly 0 for every protection value from 0 to 9.
    for (int protection = 0; protection < 10; protection++) {
      assertEquals(0, Def.getResultOfArtilleryFire(0, protection));
    }
  }

  private static WarUnit unitAt(double x, double y) {
    // The empty anonymous subclass gives a plain WarUnit instance to configure.
    WarUnit unit = new WarUnit() {};
    unit.setProperty(Def.getMovementPropertyString(), "foot");
    unit.setProperty(Def.getSpeedFactorString(), 3);
    unit.setProperty(Def.getFuelPropertyString(), 100);
    unit.setProperty(Def.getAmmunitionPropertyString(), 100);
    unit.setProperty(Def.getHealthPropertyString(), 10);
    unit.setProperty(Def.getDefencePropertyString(), 8);
    unit.init();
    unit.setPosition(x, y);
    return unit;
  }

  @Test
  public void roadsAreFastAndForestCovers() {
    // Adding 0.5 places each unit at the centre of a cell in the middle row: column 1 (forest),
    // column 2 (road) and column 5 (grass).
    WarUnit forest = unitAt(1.5, 1.5);
    WarUnit road = unitAt(2.5, 1.5);
    WarUnit open = unitAt(5.5, 1.5);
    assertTrue(road.getTimeToRequeueForMovement() < open.getTimeToRequeueForMovement());
    assertTrue(open.getTimeToRequeueForMovement() < forest.getTimeToRequeueForMovement());
    assertTrue(forest.getDefenceValue() > open.getDefenceValue());
    assertTrue(Def.getTerrainIndirectFireProtectionFactor(forest.getGroundState())
               > Def.getTerrainIndirectFireProtectionFactor(open.getGroundState()));
  }

  @Test
  public void lessFuelMovesSlowerButStillMoves() {
    WarUnit unit = unitAt(5.5, 1.5);
    double full = unit.getTimeToRequeueForMovement();
    // One below the low-fuel level puts the unit just inside the low-fuel case.
    unit.setFuelLevel(Def.getLowFuelLevel() - 1);
    double low = unit.getTimeToRequeueForMovement();
    unit.setFuelLevel(0);
    double empty = unit.getTimeToRequeueForMovement();
    assertTrue(full < low && low <= empty);
    // Even with no fuel the movement time stays finite, so the unit still moves.
    assertFalse(Double.isInfinite(empty));
  }

  @Test
  public void autoFireTakesTheEnemyInCombatAmongEquallyNearOnes() {
    WarUnitDKE3 battery = new BlueWarUnitDKE3();
    WarUnitDKE3 inCombat = new RedWarUnitDKE3();
    WarUnitDKE3 idle = new RedWarUnitDKE3();
    // Both enemies are exactly 2 apart from the battery (3.5 and 7.5 against 5.5), so only the
    // attacking flag can decide the choice.
    battery.setPosition(5.5, 1.5);
    inCombat.setPosition(3.5, 1.5);
    idle.setPosition(7.5, 1.5);
    inCombat.setAttacking(true);
    UnitManager oldManager = ReferenceHolder.getUnitManager();
    // A stub manager makes only these three units visible to target selection; the real manager is
    // restored in finally, even if the assertion fails.
    ReferenceHolder.setUnitManager(new UnitManager(new HashSet(), new HashSet()) {
      public Collection getAllUnits() {
        return Arrays.asList(battery, inCombat, idle);
      }
    });
    try {
      // The check uses reference equality, because the exact enemy object must be chosen.
      assertTrue(battery.getTargetForAutoIndirectFire() == inCombat);
    } finally {
      ReferenceHolder.setUnitManager(oldManager);
    }
  }

  @Test
  public void retreatBasesLieInsideTheMapBlueWestOfRed() {
    // Forces 1 and 2 are compared by x; force 0 is only checked to lie in bounds.
    double[] blue = Def.getRetreatBase(1);
    double[] red = Def.getRetreatBase(2);
    assertTrue(blue[0] < red[0]);
    for (double[] base : new double[][] {blue, red, Def.getRetreatBase(0)}) {
      // The bounds are the centres of the edge cells of the 10x3 map.
      assertTrue(base[0] >= 0.5 && base[0] <= 9.5 && base[1] >= 0.5 && base[1] <= 2.5);
    }
  }
}
