package talderix.server.core;

import static org.junit.Assert.assertEquals;

import talderix.server.visibility.VisibilityManagerTest;

import org.junit.Before;
import org.junit.Test;

/**
 * ServerImpl against the small world of VisibilityManagerTest, whose unit type defines no actions.
 */
public class ServerImplTest {

	private VisibilityManagerTest.RecordingClient client;

	@Before
	public void setUp() {
		VisibilityManagerTest.setUpWorld();
		client = VisibilityManagerTest.recordVisibility();
	}

	@Test
	public void undefinedActionIsRejectedAsNotDefined() {
		// unit 0 is commanded by blue
		new ServerImpl().actionOnVoid("blue", 7, 0, "noSuchAction");
		// Both calls go to blue in this order: the failure of action 7, then the text message on
		// unit 0.
		assertEquals("[blue failed 7, blue message 0 Action aborted. This action is not defined for this unit.]",
			client.take().toString());
	}
}
