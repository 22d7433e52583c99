/*
 * Starts the server with various switches, checks its exit codes and the text it prints on
 * failure, and drives the operator's console. Each failure case gets a copy of dke3 with one conf
 * file rewritten, so the shipped game is never changed.
 */
package talderix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Starting the server, its switches and failures, and the operator's console.
 */
public class StartAndConsoleTest {

	/** A copy of the dke3 game with one conf file replaced. */
	private static String brokenGame(String confFile, String text) throws Exception {
		// Copies the whole dke3 tree into a new temporary folder; the root maps to that folder
		// itself.
		Path from = new File(ServerProcess.game("dke3")).toPath();
		Path to = Files.createTempDirectory("game");
		try (Stream<Path> files = Files.walk(from)) {
			// The cast lets a for-each loop walk the stream, and the try block closes the stream
			// afterwards.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Replaces the whole conf file with the given text.
		Files.write(to.resolve("conf/" + confFile), text.getBytes());
		return to.toString();
	}

	@Test
	public void helpVersionAndFailuresExitWithTheirCodes() throws Exception {
		ServerProcess help = new ServerProcess("-help");
		assertEquals(0, help.exitCode());
		assertTrue(help.output().contains("-gamedir [directory]"));
		ServerProcess version = new ServerProcess("-version");
		assertEquals(0, version.exitCode());
		assertTrue(version.output().contains("TALDERIX version 1.0.0"));

		ServerProcess missing = new ServerProcess("-gamedir", "no/such/game");
		// Each kind of failure has its own exit code: 1 for a missing game folder, 3 for a role
		// without a name, 4 for a syntax error.
		assertEquals(1, missing.exitCode());
		assertTrue(missing.output().contains("name.txt"));
		ServerProcess parse = new ServerProcess("-gamedir",
			brokenGame("roles.conf", "role = { godseye = true; };"));
		assertEquals(3, parse.exitCode());
		assertTrue(parse.output().contains("name not defined!"));
		ServerProcess syntax = new ServerProcess("-gamedir",
			brokenGame("units.conf", "unit = {\n type = \"Base\";\n name \"x\"; };"));
		assertEquals(4, syntax.exitCode());
		assertTrue(syntax.output().contains("line 3"));
	}

	@Test
	public void asksForTheGameAndRedirectsLogAndDebug() throws Exception {
		// Without -gamedir the server asks on the console, and the next command answers with the
		// game's path.
		ServerProcess server = new ServerProcess("-log", "server.log", "-debug", "OUT", "-markRoute");
		server.await("Please enter the main directory of a game");
		server.command(ServerProcess.game("dke"));
		server.await("Server is ready");
		assertTrue(server.output().contains("Log output redirected to server.log."));
		assertTrue(server.output().contains("Debug output redirected to STDOUT."));
		server.quit();
		assertTrue(new File(server.dir, "server.log").isFile());
		// The log file and the recording end up in the server's working folder.
		assertTrue(new File(server.dir, "replayData.data").length() > 0);
	}

	@Test
	public void consoleCommands() throws Exception {
		ServerProcess server = ServerProcess.ready("dke3");
		// Passing the offset from command means only output printed after "status" was typed
		// counts, so the later "Game time is stopped." is not matched by this earlier one.
		server.await("Game time is stopped.", server.command("status"));
		server.await("Available commands:", server.command("help"));
		server.await("DKE3 - Beach head", server.command("name"));
		server.await("holds a beach head", server.command("description"));
		server.command("start");
		server.await("running at 1.00 s per second", server.command("status"));
		server.command("speed 4");
		server.await("(4.00 times faster than normal.)", server.command("status"));
		server.command("speed normal");
		server.await("running at 1.00 s per second", server.command("status"));
		server.await("The speed must either be", server.command("speed fast"));
		server.command("stop");
		server.await("Game time is stopped.", server.command("status"));
		server.await("Unknown command.", server.command("jump"));
		server.quit();
		assertTrue(server.output().contains("Action processor stopped"));
		assertTrue(server.output().contains("Clock stopped"));
	}
}
