package talderix.communication.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client to server: orders a unit to carry out an action aimed at another unit.
 */
public class ActionOnUnitMessage extends ActionOrderMessage {
	// the unit acted on
	private int targetHandle;

	/**
	 * Only for Message.read, which fills the fields through readBody.
	 */
	ActionOnUnitMessage() {
	}

	public ActionOnUnitMessage(long id, int handle, String actionName, int targetHandle) {
		super(id, handle, actionName);
		this.targetHandle = targetHandle;
	}

	public int getTargetHandle() {
		return targetHandle;
	}

	protected int getTypeId() {
		return ACTION_ON_UNIT;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		// The shared fields come first and the target handle is appended as a four-byte int.
		// readBody reads them in the same order.
		super.writeBody(out);
		out.writeInt(targetHandle);
	}

	protected void readBody(DataInputStream in) throws IOException {
		super.readBody(in);
		targetHandle = in.readInt();
	}
}
