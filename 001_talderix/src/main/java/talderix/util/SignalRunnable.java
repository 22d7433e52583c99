package talderix.util;

/**
 * A task that a <code>SignalThread</code> runs. It checks
 * <code>SignalThread.signalPending()</code> in its loop and ends on signal 1 or 2.
 */
public interface SignalRunnable extends Runnable {
}
