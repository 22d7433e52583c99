/*
 * Builds the VisibilityManagerTest world, activates blue's unit 0 for blue, deletes it at its
 * position (1.5, 0.5), and then expects isUnitActive to report it inactive.
 */
package talderix.server.unitmanager;

import static org.junit.Assert.assertFalse;

import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.visibility.VisibilityManagerTest;

import org.junit.Test;

public class UnitManagerTest {

	@Test
	public void deletedUnitIsNoLongerActive() {
		Unit[] units = VisibilityManagerTest.setUpWorld();
		UnitManager manager = ReferenceHolder.getUnitManager();
		manager.activateUnit("blue", units[0]);
		manager.deleteUnit(units[0], 1.5, 0.5);
		assertFalse(manager.isUnitActive("blue", 0));
	}
}
