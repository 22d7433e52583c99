package talderix.util;

import java.io.Writer;

/**
 * A Writer that discards everything written to it.
 */
public class NullWriter extends Writer {

	/**
	 * Writer routes its other write methods here, so all output is dropped.
	 */
	public void write(char[] cbuf, int off, int len) {
	}

	public void flush() {
	}

	public void close() {
	}
}
