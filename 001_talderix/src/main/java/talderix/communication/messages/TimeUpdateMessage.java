/*
 * Carries the game time as one text string after the TIME_UPDATE type id, sent as a
 * length-prefixed UTF-8 byte array.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: the game time.
 */
public class TimeUpdateMessage extends Message {
	// hours:minutes:seconds
	private String time;

	TimeUpdateMessage() {
	}

	public TimeUpdateMessage(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	protected int getTypeId() {
		return TIME_UPDATE;
	}

	/**
	 * The text is sent exactly as given, and neither side parses it.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
		writeString(out, time);
	}

	protected void readBody(DataInputStream in) throws IOException {
		time = readString(in);
	}
}
