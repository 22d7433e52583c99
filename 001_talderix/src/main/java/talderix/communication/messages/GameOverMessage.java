/*
 * Carries the game's final verdict as a single length-prefixed UTF-8 string after the GAME_OVER
 * type id.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: the game has ended.
 */
public class GameOverMessage extends Message {
	// the referee's verdict
	private String text;

	/**
	 * Empty instance for Message.read to fill through readBody.
	 */
	GameOverMessage() {
	}

	public GameOverMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	protected int getTypeId() {
		return GAME_OVER;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		writeString(out, text);
	}

	protected void readBody(DataInputStream in) throws IOException {
		text = readString(in);
	}
}
