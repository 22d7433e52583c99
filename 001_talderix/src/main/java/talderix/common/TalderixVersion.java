package talderix.common;

import talderix.util.VersionNumber;

/**
 * The version of this server, printed by the <code>-version</code> switch.
 */
public class TalderixVersion extends VersionNumber {

	public TalderixVersion() {
		// These three numbers are the version reported; change them here to bump it.
		super(1, 0, 0);
	}
}
