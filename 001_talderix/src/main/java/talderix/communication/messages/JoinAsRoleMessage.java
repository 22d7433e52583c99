/*
 * Carries the requested role name as one length-prefixed UTF-8 string after the JOIN_AS_ROLE type
 * id.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client to server: asks to join the game as a role.
 */
public class JoinAsRoleMessage extends Message {
	/**
	 * The field is public and has no getter, so the receiver reads it directly. A null role
	 * survives the round trip.
	 */
	public String role;

	JoinAsRoleMessage() {
	}

	public JoinAsRoleMessage(String role) {
		this.role = role;
	}

	protected int getTypeId() {
		return JOIN_AS_ROLE;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		writeString(out, role);
	}

	protected void readBody(DataInputStream in) throws IOException {
		role = readString(in);
	}
}
