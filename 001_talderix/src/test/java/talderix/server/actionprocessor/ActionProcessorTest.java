/*
 * Tests ActionProcessor in the two-unit world of VisibilityManagerTest, with a RecordingClient
 * registered as the visibility filter and info so deletions can be observed. The first test checks
 * that two actions due at the same game time, from different roles, both stay in the queue. The
 * second test runs the processor and the clock on their own threads. It queues an action whose
 * first checkpoint destroys its unit, waits for the deletion to reach the client, and expects the
 * action to be gone.
 */
package talderix.server.actionprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import talderix.server.clock.Clock;
import talderix.server.core.Action;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ReferenceHolder;
import talderix.server.visibility.VisibilityManagerTest;
import talderix.util.SignalThread;

import org.junit.Before;
import org.junit.Test;

/**
 * The action processor in the small world of VisibilityManagerTest: blue's unit 0, red's unit 1.
 */
public class ActionProcessorTest {

	private VisibilityManagerTest.RecordingClient client;
	private ActionProcessor processor;

	@Before
	public void setUp() {
		VisibilityManagerTest.setUpWorld();
		client = VisibilityManagerTest.recordVisibility();
		processor = new ActionProcessor();
		// Registered so that code reaching the processor through ReferenceHolder uses this fresh
		// instance.
		ReferenceHolder.setActionProcessor(processor);
	}

	/** An action whose first step destroys its own unit. */
	public static class SelfDestroyingAction extends Action {
		public ActionReturn checkPoint() {
			getUnit().markAsDestroyed();
			return new ActionReturnCompleted();
		}
	}

	private static Action action(int actionHandle, int unitHandle) {
		Action action = new SelfDestroyingAction();
		// initiate takes the action handle first and the unit handle second, so action(7, 0) is
		// action 7 on blue's unit 0.
		action.initiate(actionHandle, unitHandle);
		return action;
	}

	@Test
	public void actionsOfTwoRolesDueAtTheSameTimeAreBothQueued() {
		// frozen, so both are due at the same game time; "a" + 1 and "b" + 0 hash alike
		ReferenceHolder.setClock(new Clock(0, 1, 1, true));
		processor.initiateAction("a", action(1, 0));
		processor.initiateAction("b", action(0, 1));
		// Two entries mean the second action did not replace the first, even though both share a
		// due time and a hash.
		assertEquals(2, processor.getActionQueue().size());
	}

	@Test
	public void actionThatDestroysItsUnitIsDropped() throws Exception {
		Clock clock = new Clock(0, 100, 1, false);
		ReferenceHolder.setClock(clock);
		SignalThread thread = new SignalThread(processor, "Action processor");
		clock.start();
		thread.start();
		try {
			processor.initiateAction("blue", action(7, 0));
			long end = System.currentTimeMillis() + 10000;
			// take() returns and clears the log, so each poll sees only new calls. The loop stops
			// once "blue deleted 0" appears or after ten seconds.
			while (!client.take().contains("blue deleted 0") && System.currentTimeMillis() < end)
				Thread.sleep(10);
			// After the unit is deleted, blue's action 7 can neither be found nor aborted.
			assertNull(processor.getAction("blue", 7));
			assertFalse(processor.abortAction("blue", 7));
		} finally {
			// This runs in finally, so the processor and clock threads are signalled and joined
			// even when an assertion fails.
			thread.sendSignal(1);
			clock.sendSignal(1);
			thread.join(5000);
			clock.join(5000);
		}
	}
}
