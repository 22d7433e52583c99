package talderix.util;

/**
 * Reads switches from the command line: a switch is present or not, and a switch with a value
 * takes the word that follows it, as in <code>-port 4711</code>.
 */
public class CommandLineProperties {
	private String[] args;

	public CommandLineProperties(String[] args) {
		this.args = args;
	}

	/** Whether the switch is on the command line. */
	public boolean getBooleanProperty(String name) {
		return indexOf(name) >= 0;
	}

	/** The word after the switch, or null if the switch is missing or has no word after it. */
	public String getProperty(String name) {
		int index = indexOf(name);
		// A switch given as the last word has no value: -port alone gives null, so the default is
		// used.
		if (index < 0 || index + 1 >= args.length)
			return null;
		return args[index + 1];
	}

	public String getStringProperty(String name, String defaultValue) {
		String value = getProperty(name);
		return (value == null) ? defaultValue : value;
	}

	/**
	 * The switch's value as an int, or the default when the switch is missing.
	 * @throws NumberFormatException if the value is not an integer.
	 */
	public int getIntProperty(String name, int defaultValue) {
		String value = getProperty(name);
		return (value == null) ? defaultValue : Integer.parseInt(value);
	}

	private int indexOf(String name) {
		for (int i = 0; i < args.length; i++) {
			// Only the first match counts: -port 1 -port 2 gives 1.
			if (args[i].equals(name))
				return i;
		}
		return -1;
	}
}
