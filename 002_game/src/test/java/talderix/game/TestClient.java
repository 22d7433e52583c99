package talderix.game;

import talderix.communication.messages.ActionFailedMessage;
import talderix.communication.messages.ActionOnPositionMessage;
import talderix.communication.messages.ActionOnUnitMessage;
import talderix.communication.messages.ActionOnVoidMessage;
import talderix.communication.messages.JoinAsRoleMessage;
import talderix.communication.messages.Message;
import talderix.communication.messages.StartGameMessage;
import talderix.communication.messages.UnitMessageMessage;
import talderix.communication.messages.UnitVisibleMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.fail;

/**
 * A player's client made of the project's message classes. Every message the server sends is
 * kept, so a test can wait for one that matches.
 */
public class TestClient {
	private final Socket socket;
	private final DataOutputStream out;
	/**
	 * Every message is kept for the whole life of the client and guarded by its own lock; the
	 * reader adds to it and wakes waiting threads.
	 */
	final List<Message> received = new ArrayList<Message>();
	/**
	 * Order ids count from 1 for each client; the replies that follow an order carry its id.
	 */
	private long nextAction = 1;

	TestClient(int port) throws IOException {
		socket = new Socket("localhost", port);
		out = new DataOutputStream(socket.getOutputStream());
		final DataInputStream in =
			new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		// The reader ends on the first IOException, which closing the socket also causes.
		Thread reader = new Thread() {
			public void run() {
				try {
					while (true) {
						Message message = Message.read(in);
						synchronized (received) {
							received.add(message);
							received.notifyAll();
						}
					}
				}
				catch (IOException e) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** Joins as the role, starts, and asks for the whole view. */
	static TestClient inGame(ServerProcess server, String role) throws Exception {
		TestClient client = new TestClient(server.port);
		client.send(new JoinAsRoleMessage(role));
		// The first reply is not checked; it is only awaited before the game is started.
		client.await(Message.class, m -> true);
		client.send(new StartGameMessage());
		client.send(new StartGameMessage());
		// Returns once the first unit has arrived, so the view has begun.
		client.await(UnitVisibleMessage.class, m -> true);
		return client;
	}

	void send(Message message) throws IOException {
		// Sends from several threads are locked against each other, so the bytes of one message
		// never mix with another's.
		synchronized (out) {
			message.write(out);
			out.flush();
		}
	}

	/** Waits for a message of the class that matches, among all received so far. */
	<T extends Message> T await(Class<T> type, Predicate<T> test) throws InterruptedException {
		// The 30-second limit covers the whole wait, not each wake-up.
		long end = System.currentTimeMillis() + 30000;
		int seen = 0;
		synchronized (received) {
			while (true) {
				// Each call starts at the first message ever received, so a message that came
				// before the call can also match; seen keeps each message from being tested twice
				// in one call.
				for (; seen < received.size(); seen++) {
					Message m = received.get(seen);
					if (type.isInstance(m) && test.test(type.cast(m)))
						return type.cast(m);
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					fail("no matching " + type.getSimpleName());
				// wait() releases the lock for the reader; after any wake-up the loop checks only
				// the new messages and the time left.
				received.wait(left);
			}
		}
	}

	/** All received messages of the class. */
	<T extends Message> List<T> all(Class<T> type) {
		// The copy is made under the lock, so the caller can iterate it while the reader keeps
		// adding.
		List<T> list = new ArrayList<T>();
		synchronized (received) {
			for (Message m : received)
				if (type.isInstance(m))
					list.add(type.cast(m));
		}
		return list;
	}

	/** The handle of the unit of that name that this client has seen. */
	int unit(String name) throws InterruptedException {
		// Waits until the unit of that name is visible to this client.
		return await(UnitVisibleMessage.class, m -> m.getName().equals(name)).getId();
	}

	long onVoid(int unit, String action) throws IOException {
		long id = nextAction++;
		send(new ActionOnVoidMessage(id, unit, action));
		return id;
	}

	long onUnit(int unit, String action, int target) throws IOException {
		long id = nextAction++;
		send(new ActionOnUnitMessage(id, unit, action, target));
		return id;
	}

	long onPosition(int unit, String action, double x, double y) throws IOException {
		long id = nextAction++;
		send(new ActionOnPositionMessage(id, unit, action, x, y));
		return id;
	}

	/** Waits for the order to fail with a unit message that holds the text. */
	void awaitRefused(long id, int unit, String text) throws InterruptedException {
		// Both messages are searched among everything received, so the order in which they arrive
		// does not matter.
		await(ActionFailedMessage.class, m -> m.getId() == id);
		await(UnitMessageMessage.class, m -> m.getId() == unit && m.getText().contains(text));
	}

	void close() throws IOException {
		socket.close();
	}
}
