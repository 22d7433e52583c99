package talderix.game;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The server started as a user starts it: its own process from the built jar, in a working folder
 * of its own, with the console on its standard input.
 */
public class ServerProcess {
	/**
	 * The tests run with their module folder as the working folder, and its parent holds both
	 * modules.
	 */
	static final File ROOT = new File(System.getProperty("user.dir")).getParentFile();
	static final File JAR = new File(ROOT, "001_talderix/target/talderix-server.jar");

	final File dir;
	final int port;
	private final Process process;
	private final Writer console;
	private final StringBuffer output = new StringBuffer();

	/** Starts the server in a new working folder; "-port" is added. */
	ServerProcess(String... args) throws IOException {
		this(Files.createTempDirectory("talderix").toFile(), args);
	}

	ServerProcess(File dir, String... args) throws IOException {
		this.dir = dir;
		// Binding port 0 gets a free port from the system; the socket is closed at once so the
		// server can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertTrue("build the server jar first (mvn verify)", JAR.isFile());
		List<String> command = new ArrayList<String>(Arrays.asList(
			"java", "-Djava.awt.headless=true", "-jar", JAR.getPath(), "-port", "" + port));
		command.addAll(Arrays.asList(args));
		// Error output is merged into the standard output, so the waits and failure texts cover
		// both streams.
		process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		console = new OutputStreamWriter(process.getOutputStream());
		// The hook kills the server when the test JVM ends, even if a test failed before quit.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroyForcibly));
		final BufferedReader reader =
			new BufferedReader(new InputStreamReader(process.getInputStream()));
		// The pump collects the output into a StringBuffer, whose own locking lets the test thread
		// read while the pump appends; as a daemon it never keeps the JVM running.
		Thread pump = new Thread() {
			public void run() {
				try {
					for (int c = reader.read(); c >= 0; c = reader.read())
						output.append((char) c);
				}
				catch (IOException e) {
				}
			}
		};
		pump.setDaemon(true);
		pump.start();
	}

	/** A shipped game directory. */
	static String game(String name) {
		return new File(ROOT, "002_game/games/" + name).getPath();
	}

	/** Starts the server on a shipped game and waits until it is ready. */
	static ServerProcess ready(String game, String... args) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList("-gamedir", game(game)));
		all.addAll(Arrays.asList(args));
		ServerProcess server = new ServerProcess(all.toArray(new String[0]));
		server.await("Server is ready");
		return server;
	}

	String output() {
		return output.toString();
	}

	/** Waits until the output holds the text, counted from the given offset. */
	void await(String text, int from) throws InterruptedException {
		// 600 polls of 50 ms give a limit of 30 seconds.
		for (int i = 0; i < 600; i++) {
			if (output.indexOf(text, from) >= 0)
				return;
			Thread.sleep(50);
		}
		fail("no \"" + text + "\" in:\n" + output);
	}

	void await(String text) throws InterruptedException {
		await(text, 0);
	}

	/** Types a console command and returns the output's length before it. */
	int command(String line) throws IOException {
		// The mark is taken before the line is sent, so the reply cannot come before it.
		int mark = output.length();
		console.write(line + "\n");
		console.flush();
		return mark;
	}

	/** Waits for the process to end and returns its exit code. */
	int exitCode() throws InterruptedException {
		// A server still running after 30 seconds is killed, and the test fails.
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			fail("the server did not end:\n" + output);
		}
		return process.exitValue();
	}

	/** Quits through the console and checks the orderly shutdown. */
	void quit() throws Exception {
		command("quit");
		if (exitCode() != 0)
			fail("quit did not exit 0:\n" + output);
	}
}
