package talderix.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter that flushes after every write, so that text without a line end, such as the
 * prompt, shows at once.
 */
public class AutoFlushWriter extends PrintWriter {

	public AutoFlushWriter(Writer out) {
		// With true, PrintWriter flushes only on println, printf and format; the overrides below
		// add a flush to every write.
		super(out, true);
	}

	public void write(int c) {
		super.write(c);
		flush();
	}

	public void write(char[] buf, int off, int len) {
		super.write(buf, off, len);
		flush();
	}

	public void write(String s, int off, int len) {
		super.write(s, off, len);
		flush();
	}
}
