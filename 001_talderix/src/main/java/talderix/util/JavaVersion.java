package talderix.util;

/**
 * The version of the running Java, read from the <code>java.version</code> property. Both forms
 * are read: <code>17.0.21</code> and the older <code>1.8.0_392</code>.
 */
public class JavaVersion extends VersionNumber {

	public JavaVersion() {
		this(System.getProperty("java.version"));
	}

	/**
	 * Reads the first three numbers of the text; a missing part, or anything after the digits of
	 * a part (as in <code>0_392</code> or <code>17-ea</code>), counts as nothing.
	 */
	JavaVersion(String version) {
		super(part(version, 0), part(version, 1), part(version, 2));
	}

	private static int part(String version, int index) {
		String[] parts = version.split("\\.");
		if (index >= parts.length)
			return 0;
		// Everything from the first non-digit on is cut off. For example, 0_392 gives 0 and 17-ea
		// gives 17; a part that starts with a non-digit is left empty and reads as 0.
		String digits = parts[index].replaceFirst("[^0-9].*$", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
