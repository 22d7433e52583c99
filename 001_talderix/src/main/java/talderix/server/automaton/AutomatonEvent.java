package talderix.server.automaton;

/**
 * An event that happens on a map cell, such as indirect fire, with a factor that tells how
 * strong it is.
 */
public class AutomatonEvent {
	private String eventName;
	private int factor;

	/**
	 * Both values are fixed here; the class has no setters.
	 */
	public AutomatonEvent(String eventName, int factor) {
		this.eventName = eventName;
		this.factor = factor;
	}

	public String getEventName() {
		return eventName;
	}

	public int getFactor() {
		return factor;
	}
}
