package talderix.util;

/**
 * A version number of three parts, major.minor.micro.
 */
public class VersionNumber {
	private int major;
	private int minor;
	private int micro;

	public VersionNumber(int major, int minor, int micro) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}

	/** Whether this version comes before the other, part by part from the major number. */
	public boolean lessThan(VersionNumber other) {
		if (major != other.major)
			return major < other.major;
		if (minor != other.minor)
			return minor < other.minor;
		// Equal versions are not less than each other, so 1.2.3 against 1.2.3 gives false.
		return micro < other.micro;
	}

	public String toString() {
		return major + "." + minor + "." + micro;
	}
}
