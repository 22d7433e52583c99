/*
 * Each test starts its own server on a shipped game, so no state carries over between tests. The
 * end of a game is checked both in the GameOverMessage text a client receives and in the lines the
 * server prints.
 */
package talderix.game;

import static org.junit.Assert.assertTrue;

import talderix.communication.messages.ActionCompletedMessage;
import talderix.communication.messages.GameOverMessage;
import talderix.communication.messages.MapUpdateMessage;
import talderix.communication.messages.UnitPositionUpdateMessage;

import java.awt.Color;
import java.io.File;

import org.junit.Test;

/**
 * Acts of God, the referees' ends of a game, and the replay of a recorded run.
 */
public class GameEndAndReplayTest {

	@Test
	public void actOfGodThenDke3EndsAtItsMaximumTime() throws Exception {
		ServerProcess server = ServerProcess.ready("dke3");
		TestClient umpire = TestClient.inGame(server, "umpire");
		server.command("speed 500");
		server.command("start");
		// No order is sent, so this fire colour on cell 20,20 comes from the game itself.
		umpire.await(MapUpdateMessage.class, m -> m.getX() == 20 && m.getY() == 20
			&& m.getColor().equals(new Color(244, 181, 30)));
		umpire.await(GameOverMessage.class, m -> m.getText().equals("The winner is: Blue"));
		server.await("Winner   : Blue");
		// With speed 500, the 40 minutes of game time pass quickly.
		server.await("Game ended at 0y0d0h40m");
		server.quit();
	}

	@Test
	public void dkeIsWonByHoldingTheEnemyVictoryPointWithAnOpenRoute() throws Exception {
		ServerProcess server = ServerProcess.ready("dke");
		TestClient blue = TestClient.inGame(server, "blue");
		// The order is sent before the start, so the infantry marches as soon as time runs.
		blue.onPosition(blue.unit("1st Infantry"), "2", 37.5, 12.5);
		server.command("speed 500");
		server.command("start");
		blue.await(GameOverMessage.class, m -> m.getText().equals("The winner is: Blue"));
		server.await("Winner   : Blue");
		assertTrue(server.output().contains("Game type: 4"));
		server.quit();
	}

	@Test
	public void dkeEndsOnPointsWhenTimeIsUp() throws Exception {
		ServerProcess server = ServerProcess.ready("dke");
		TestClient red = TestClient.inGame(server, "red");
		// No orders are given, so time runs out after 1h30m and the game ends with no winner and a
		// score for each side.
		server.command("speed 5000");
		server.command("start");
		red.await(GameOverMessage.class, m -> m.getText().equals("The winner is: None"));
		server.await("Game ended at 0y0d1h30m");
		server.await("Blue score from WarUnits   : 36");
		server.await("Red score from WarUnits   : 28");
		server.quit();
	}

	@Test
	public void replayOfARecordedRunThenContinue() throws Exception {
		ServerProcess server = ServerProcess.ready("dke3");
		TestClient blue = TestClient.inGame(server, "blue");
		int infantry = blue.unit("1st Infantry");
		long move = blue.onPosition(infantry, "1", 4.5, 9.5);
		server.command("speed 100");
		server.command("start");
		blue.await(ActionCompletedMessage.class, m -> m.getId() == move);
		server.quit();
		// The recording is written in the server's working folder.
		assertTrue(new File(server.dir, "replayData.data").length() > 0);

		// The replay runs in that same folder, so the relative name "replayData.data" finds the
		// recording.
		ServerProcess replay = new ServerProcess(server.dir, "-gamedir",
			ServerProcess.game("dke3"), "-replay", "replayData.data");
		replay.await("Server is ready");
		TestClient umpire = TestClient.inGame(replay, "umpire");
		replay.command("speed 100");
		replay.command("start");
		umpire.await(UnitPositionUpdateMessage.class,
			m -> m.getId() == infantry && m.getY() == 9.5);
		replay.await("End of replay data.");
		// The offset returned by command makes only output printed after "continue game" count.
		replay.await("Continuation prepared", replay.command("continue game"));
		replay.quit();
	}
}
