/*
 * Tests for command-line parsing, version comparison and the signalling between threads. The
 * signal tests start a `SignalThread` whose runnable polls the static `signalPending` and
 * `clearSignal`. The test then sends signals from outside and joins with a timeout to check
 * whether the thread has ended.
 */
package talderix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The command line, version and signal rules that the start and the shutdown rest on.
 */
public class UtilTest {

	@Test
	public void commandLineSwitchesAndValues() {
		CommandLineProperties cmd = new CommandLineProperties(
			new String[] { "-markRoute", "-port", "4800", "-log", "OUT", "-debug" });
		assertTrue(cmd.getBooleanProperty("-markRoute"));
		assertFalse(cmd.getBooleanProperty("-help"));
		assertEquals("OUT", cmd.getProperty("-log"));
		assertNull("a switch at the end has no value", cmd.getProperty("-debug"));
		assertNull(cmd.getProperty("-gamedir"));
		assertEquals("dir", cmd.getStringProperty("-gamedir", "dir"));
		// The default applies only to an absent key. A present non-numeric value such as "OUT"
		// throws `NumberFormatException` instead.
		assertEquals(4800, cmd.getIntProperty("-port", 4711));
		assertEquals(4711, cmd.getIntProperty("-replayPort", 4711));
		try {
			cmd.getIntProperty("-log", 1);
			fail("a value that is no number must not pass as the default");
		}
		catch (NumberFormatException expected) {
		}
	}

	@Test
	public void versionsCompareByMajorThenMinorThenMicro() {
		VersionNumber required = new VersionNumber(1, 4, 0);
		assertTrue(new VersionNumber(1, 3, 9).lessThan(required));
		assertFalse(required.lessThan(required));
		assertFalse(new VersionNumber(2, 0, 0).lessThan(new VersionNumber(1, 9, 9)));
		// Missing parts become zero, and a suffix is dropped: "17-ea" gives 17.0.0 and "1.8.0_392"
		// gives 1.8.0.
		assertEquals("1.8.0", new JavaVersion("1.8.0_392").toString());
		assertEquals("17.0.21", new JavaVersion("17.0.21").toString());
		assertEquals("21.0.0", new JavaVersion("21").toString());
		assertEquals("17.0.0", new JavaVersion("17-ea").toString());
		// The running Java version must not be below 1.4.0.
		assertFalse(new JavaVersion().lessThan(required));
	}

	@Test
	public void signalEndsTheLoopOfASleepingThreadAndStaysPending() throws Exception {
		final int[] seen = new int[1];
		SignalThread thread = new SignalThread(new SignalRunnable() {
			public void run() {
				while (SignalThread.signalPending() != 2) {
					SignalThread.clearSignal();
					try {
						// The minute-long sleep can end within the five-second join only if
						// `sendSignal` interrupts it.
						Thread.sleep(60000);
					}
					catch (InterruptedException e) {
					}
				}
				// Signal 2 survives `clearSignal`, so `seen` holds 2.
				SignalThread.clearSignal();
				seen[0] = SignalThread.signalPending();
			}
		}, "sleeper");
		thread.start();
		thread.sendSignal(2);
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertEquals("signal 2 is not cleared", 2, seen[0]);
	}

	@Test
	public void pauseBlocksUntilAnotherSignalReplacesIt() throws Exception {
		final boolean[] passed = new boolean[1];
		SignalThread thread = new SignalThread(new SignalRunnable() {
			public void run() {
				while (SignalThread.signalPending() != 4)
					Thread.yield();
				// This call blocks while signal 4 is pending. The 300 ms join checks that the
				// thread is still waiting, and signal 1 releases it.
				SignalThread.pauseHandler();
				passed[0] = true;
			}
		});
		thread.start();
		thread.sendSignal(4);
		thread.join(300);
		assertTrue(thread.isAlive());
		assertFalse(passed[0]);
		thread.sendSignal(1);
		thread.join(5000);
		assertTrue(passed[0]);
	}
}
