/*
 * Sends the set of joinable role names as an int count followed by each name as a length-prefixed
 * UTF-8 string.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Server to client: the roles that can still be joined.
 */
public class AvailableRolesMessage extends Message {
	// role names (Strings)
	private Set roles;

	AvailableRolesMessage() {
	}

	public AvailableRolesMessage(Set roles) {
		this.roles = roles;
	}

	public Set getRoles() {
		return roles;
	}

	protected int getTypeId() {
		return AVAILABLE_ROLES;
	}

	/**
	 * Each element is cast to String, so the set must hold only Strings, and roles must not be
	 * null.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(roles.size());
		Iterator iterator = roles.iterator();
		while (iterator.hasNext())
			writeString(out, (String) iterator.next());
	}

	/**
	 * Reading builds a fresh HashSet, so a name that appears twice on the wire is kept once.
	 */
	protected void readBody(DataInputStream in) throws IOException {
		int n = in.readInt();
		roles = new HashSet();
		for (int i = 0; i < n; i++)
			roles.add(readString(in));
	}
}
