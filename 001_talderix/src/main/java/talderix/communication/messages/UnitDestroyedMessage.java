/*
 * Names a unit removed from play by its int id. The body is that single 4-byte int after the
 * UNIT_DESTROYED type id, the same layout as UnitDeletedMessage under a different type id.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: a unit has been removed from play.
 */
public class UnitDestroyedMessage extends Message {
	private int id;

	UnitDestroyedMessage() {
	}

	public UnitDestroyedMessage(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	protected int getTypeId() {
		return UNIT_DESTROYED;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(id);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readInt();
	}
}
