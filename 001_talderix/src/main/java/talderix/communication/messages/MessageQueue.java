package talderix.communication.messages;

import java.util.LinkedList;

/**
 * A first-in first-out queue of messages. It is not synchronized: callers hold its lock.
 */
public class MessageQueue {
	private LinkedList messages = new LinkedList();

	public void add(Message msg) {
		messages.addLast(msg);
	}

	public boolean isEmpty() {
		return messages.isEmpty();
	}

	/**
	 * Removes and returns the oldest message, or null when the queue is empty.
	 */
	public Message get() {
		// Returning null instead of throwing lets a caller that holds the lock drain the queue by
		// looping until null.
		if (messages.isEmpty())
			return null;
		return (Message) messages.removeFirst();
	}
}
