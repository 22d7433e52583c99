package talderix.util;

/**
 * A thread that can be sent a signal. The signal wakes the thread from sleep or wait, and the
 * thread's loop reads it with <code>signalPending()</code>: 1 and 2 end the loop, 4 pauses it.
 */
public class SignalThread extends Thread {
	/** The pending signal, 0 when there is none. Guarded by lock. */
	private int signal = 0;
	private final Object lock = new Object();

	public SignalThread(String name) {
		super(name);
	}

	public SignalThread(SignalRunnable runnable, String name) {
		super(runnable, name);
	}

	public SignalThread(SignalRunnable runnable) {
		super(runnable);
	}

	/**
	 * Sets the pending signal of this thread and interrupts it, so that a sleeping or waiting
	 * thread reads the signal at once.
	 */
	public void sendSignal(int signal) {
		synchronized (lock) {
			this.signal = signal;
			// Wakes a thread waiting in pauseHandler so that it reads the new signal.
			lock.notifyAll();
		}
		// The interrupt comes after the lock is released and also wakes sleep or wait outside
		// pauseHandler. The woken thread finds the signal already set.
		interrupt();
	}

	/**
	 * Returns the pending signal of the current thread, 0 when there is none or the current
	 * thread is not a SignalThread.
	 */
	public static int signalPending() {
		SignalThread thread = current();
		if (thread == null)
			return 0;
		synchronized (thread.lock) {
			// Read under the lock so that a value written by sendSignal on another thread is seen.
			return thread.signal;
		}
	}

	/**
	 * Clears the pending signal of the current thread. Signals 1 and 2 end the thread and stay
	 * pending, so that one sent while the thread clears another is not lost.
	 */
	public static void clearSignal() {
		SignalThread thread = current();
		if (thread == null)
			return;
		synchronized (thread.lock) {
			if (thread.signal != 1 && thread.signal != 2)
				thread.signal = 0;
		}
	}

	/**
	 * Blocks the current thread while its pending signal is 4 (pause), until another signal
	 * replaces it.
	 */
	public static void pauseHandler() {
		SignalThread thread = current();
		if (thread == null)
			return;
		synchronized (thread.lock) {
			// This is a loop, not a single wait: every wakeup from notifyAll or an interrupt comes
			// back here, and only a signal other than 4 lets the thread go on.
			while (thread.signal == 4) {
				try {
					thread.lock.wait();
				}
				catch (InterruptedException e) {
					// the signal is checked again
				}
			}
		}
	}

	private static SignalThread current() {
		Thread thread = Thread.currentThread();
		// For a thread that is not a SignalThread this gives null, and the static methods then do
		// nothing.
		return (thread instanceof SignalThread) ? (SignalThread) thread : null;
	}
}
