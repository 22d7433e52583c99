package talderix.server.core;

public class ActionReturnRequeue extends ActionReturn {

	private double timeToWakeup;

	/**
	 * Construct an ActionReturnRequeue object with an absolute time stamp.
	 **/

	public ActionReturnRequeue(double timeToWakeup) {
		// The value is an absolute simulation time, not a delay from now.
		this.timeToWakeup = timeToWakeup;
	}

	/**
	 * Construct an ActionReturnRequeue object with an absolute time stamp and a message
	 * to send to the unit.
	 **/

	public ActionReturnRequeue(double timeToWakeup, String unitMessage) {
		this.timeToWakeup = timeToWakeup;
		this.unitMessage = unitMessage;
	}

	/**
	 * Returns an absolute time for when the action should be requeued.
	 **/

	public double getTimeToWakeup() {
		// Callers compare this against the clock as an absolute time; adding it to the current
		// time would double-count.
		return timeToWakeup;
	}
}
