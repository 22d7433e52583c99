package talderix.server.unitmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.visibility.VisibilityManagerTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class UnitManagerTest {

	@Test
	public void deletedUnitIsGoneFromTheManager() {
		Unit[] units = VisibilityManagerTest.setUpWorld();
		UnitManager manager = ReferenceHolder.getUnitManager();
		manager.activateUnit("blue", units[0]);
		manager.deleteUnit(units[0], 1.5, 0.5);
		assertNull(manager.getUnit(0));
		assertEquals(Arrays.asList(units[1]), new ArrayList(manager.getAllUnits()));
		assertFalse(manager.isRoleCommander("blue"));
		assertFalse(manager.isUnitActive("blue", 0));
	}
}
