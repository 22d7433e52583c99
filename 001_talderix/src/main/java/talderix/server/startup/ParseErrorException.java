/*
 * Checked exception for configuration that parses but has unusable values.
 */
package talderix.server.startup;

public class ParseErrorException extends Exception {
	public ParseErrorException(String message) {
		super(message);
	}
}
