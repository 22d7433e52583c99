/*
 * Names a unit that has left the role's view by its int id. That id is the whole body: 4 bytes
 * after the UNIT_DELETED type id.
 */
package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to client: a unit has left the role's view.
 */
public class UnitDeletedMessage extends Message {
	private int id;

	UnitDeletedMessage() {
	}

	public UnitDeletedMessage(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	protected int getTypeId() {
		return UNIT_DELETED;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(id);
	}

	protected void readBody(DataInputStream in) throws IOException {
		id = in.readInt();
	}
}
