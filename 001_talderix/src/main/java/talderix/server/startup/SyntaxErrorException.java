package talderix.server.startup;

/**
 * Raised when a configuration file breaks the syntax of the configuration language; the message
 * names the line.
 */
public class SyntaxErrorException extends Exception {
	public SyntaxErrorException(String message, int line) {
		super("Syntax error on line " + line + ": " + message);
	}
}
