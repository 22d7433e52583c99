/*
 * Runs QManager on a SignalThread over a 3x1 map of ScriptedAutomaton cells, with the clock frozen
 * at game time 0 so that queued cells never fall due. Tests feed it events, and ScriptedAutomaton
 * counts each one in a shared counter. awaitIdle waits until the counter reaches the expected
 * number and the manager thread is waiting again; the tests then inspect the automaton queue while
 * holding its lock.
 */
package talderix.server.qmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonMap;
import talderix.server.automaton.AutomatonReturn;
import talderix.server.automaton.AutomatonReturnNoAction;
import talderix.server.automaton.AutomatonReturnQueueSelective;
import talderix.server.automaton.AutomatonReturnQueueSelf;
import talderix.server.clock.Clock;
import talderix.server.core.ReferenceHolder;
import talderix.server.visibility.VisibilityManagerTest;
import talderix.util.SignalThread;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The queue manager on a 3x1 map, with game time frozen at 0, so nothing queued becomes due.
 */
public class QManagerTest {

	/**
	 * Static because AutomatonMap creates the cells from the class, so the test holds no instance;
	 * setUp resets it to zero.
	 */
	private static final AtomicInteger events = new AtomicInteger();
	private QManager qManager;
	private SignalThread thread;

	/** Queues itself after the event's factor, or the cells at [0][0] and [2][1] for "selective". */
	public static class ScriptedAutomaton extends VisibilityManagerTest.TestAutomaton {
		public AutomatonReturn handleEvent(AutomatonEvent event) {
			events.incrementAndGet();
			if (event.getEventName().equals("self"))
				return new AutomatonReturnQueueSelf(event.getFactor(), null);
			if (event.getEventName().equals("selective")) {
				// With the handled cell at (1,0), the second test expects only (2,0) to be queued.
				// Entry [2][1] reaches that cell, while [0][0] points off the one-row map and
				// queues nothing.
				double[][] times = new double[3][3];
				times[0][0] = times[2][1] = event.getFactor();
				return new AutomatonReturnQueueSelective(times, null);
			}
			return new AutomatonReturnNoAction();
		}
	}

	@Before
	public void setUp() {
		ReferenceHolder.debug = new PrintWriter(new StringWriter());
		ReferenceHolder.setClock(new Clock(0, 1, 1, true));
		ReferenceHolder.setAutomatonMap(
			new AutomatonMap(ScriptedAutomaton.class, 3, 1, new StringReader("000")));
		events.set(0);
		qManager = new QManager();
		thread = new SignalThread(qManager, "Queue manager");
		thread.start();
	}

	@After
	public void tearDown() throws InterruptedException {
		// Stops the manager thread and waits up to five seconds, so threads do not pile up across
		// tests.
		thread.sendSignal(1);
		thread.join(5000);
	}

	/** Waits until the manager has handled that many events and waits itself. */
	private void awaitIdle(int handled) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The counter rises at the start of handleEvent, before the result is queued, so the
		// thread must also be WAITING before the queue can be read.
		while ((events.get() < handled || thread.getState() != Thread.State.WAITING)
			&& System.currentTimeMillis() < end)
			Thread.sleep(10);
		// Equality, not at-least, so an extra event handled during the wait fails the test.
		assertEquals(handled, events.get());
	}

	@Test
	public void aCellWaitingInTheQueueIsQueuedOnlyOnce() throws Exception {
		qManager.addEventToQueue(new AutomatonEvent("self", 10), 1, 0);
		awaitIdle(1);
		qManager.addEventToQueue(new AutomatonEvent("self", 20), 1, 0);
		awaitIdle(2);
		// The queue is read while holding its lock, since the manager thread works on the same
		// object.
		synchronized (qManager.getAutomatonQueue()) {
			// The second event for cell (1,0) finds that cell already waiting, so the queue still
			// holds one entry.
			assertEquals(1, qManager.getAutomatonQueue().size());
		}
	}

	@Test
	public void selectiveReturnQueuesTheNeighbourCellsOnTheMap() throws Exception {
		qManager.addEventToQueue(new AutomatonEvent("selective", 5), 1, 0);
		awaitIdle(1);
		synchronized (qManager.getAutomatonQueue()) {
			assertEquals(1, qManager.getAutomatonQueue().size());
			QueuedAutomaton queued = (QueuedAutomaton) qManager.getAutomatonQueue().first();
			assertTrue(queued.getX() == 2 && queued.getY() == 0);
		}
	}
}
