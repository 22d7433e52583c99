/*
 * Carries the pause notice's text as one length-prefixed UTF-8 string after the COFFEE_BREAK type
 * id. A null text is sent as length -1 and read back as null.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: the game pauses; the server keeps running.
 */
public class CoffeeBreakMessage extends Message {
	private String text;

	CoffeeBreakMessage() {
	}

	public CoffeeBreakMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	protected int getTypeId() {
		return COFFEE_BREAK;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		writeString(out, text);
	}

	protected void readBody(DataInputStream in) throws IOException {
		text = readString(in);
	}
}
