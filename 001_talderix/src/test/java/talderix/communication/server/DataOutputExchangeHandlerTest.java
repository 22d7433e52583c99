/*
 * Starts a DataOutputExchangeHandler on its own thread with an empty MessageQueue and null for its
 * other arguments. It waits up to ten seconds for that thread to block in WAITING, then expects
 * kill() to end it within five seconds.
 */
package talderix.communication.server;

import static org.junit.Assert.assertFalse;

import talderix.communication.messages.MessageQueue;

import org.junit.Test;

public class DataOutputExchangeHandlerTest {

	@Test
	public void killEndsTheThreadWaitingOnAnEmptyQueue() throws Exception {
		DataOutputExchangeHandler handler =
			new DataOutputExchangeHandler(new MessageQueue(), null, null, null);
		Thread thread = new Thread(handler);
		thread.start();
		long end = System.currentTimeMillis() + 10000;
		while (thread.getState() != Thread.State.WAITING && System.currentTimeMillis() < end)
			Thread.sleep(10);
		handler.kill();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
