package talderix.game.dke;

import talderix.server.clock.Clock;
import talderix.server.core.ReferenceHolder;

/**
 * Tells a referee that a game time has come. The thread starts itself, sleeps on the game clock
 * until the absolute game time given, then calls the referee's timeIsUp with the time tag.
 * It is a daemon thread, so a timer still waiting never keeps the server running.
 */
public class RefereeTimerThread extends Thread {
  private final DKEReferee referee;
  private final double gameTime;
  private final double timeTag;

  /**
   * Creates and starts a timer.
   * @param referee the referee to call
   * @param gameTime the absolute game time at which to call it
   * @param timeTag the value passed to timeIsUp
   */
  public RefereeTimerThread(DKEReferee referee, double gameTime, double timeTag) {
    // The time tag in the thread's name tells one referee timer from another in a thread dump.
    super("Referee timer " + timeTag);
    this.referee = referee;
    this.gameTime = gameTime;
    this.timeTag = timeTag;
    setDaemon(true);
    // All fields are set before start(), so run() always sees them.
    start();
  }

  /**
   * Sleeps until the game time has come. A wake-up before it, by an interrupt or after a change
   * of the clock's speed, just sleeps again for the time that is left.
   */
  public void run() {
    Clock clock = ReferenceHolder.getClock();
    while (clock.gameTimeNow() < gameTime) {
      try {
        clock.gameSleep(gameTime - clock.gameTimeNow());
      } catch (InterruptedException e) {
        // Not yet time: go round the loop.
      }
      // The clock is fetched again each round, so a clock set anew in ReferenceHolder during the
      // wait is the one checked next.
      clock = ReferenceHolder.getClock();
    }
    // Reached only once the game time has come, and it is called on this timer thread.
    referee.timeIsUp(timeTag);
  }
}
