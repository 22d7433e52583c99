/*
 * Checks that a VictoryPoint reports its objective as obtained only while the named force owns it,
 * and that RefereeTimerThread calls the referee once when game time reaches its target. setUp
 * silences the output writers, sends the replay log to memory, starts a fast Clock and installs a
 * RecordingReferee. All of these are held in ReferenceHolder. The referee collects its calls in
 * thread-safe lists so the tests can assert on them afterwards. tearDown stops the clock thread
 * first, then restores every saved global.
 */
package talderix.game.dke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import talderix.server.clock.Clock;
import talderix.server.core.ReferenceHolder;
import talderix.server.referee.Referee;

/**
 * VictoryPoint ownership and the referee timer, against a recording referee and a fast clock.
 */
public class VictoryPointAndTimerTest {

  /** Records what the game tells its referee. */
  static class RecordingReferee extends DKEReferee {
    /**
     * Holds one entry per owner change: whether the objective counted as obtained at that moment.
     */
    final List<Boolean> obtained = new CopyOnWriteArrayList<Boolean>();
    /**
     * The timer thread writes to these lists, so they are copy-on-write lists that the test thread
     * reads safely afterwards.
     */
    final List<double[]> timesUp = new CopyOnWriteArrayList<double[]>();
    /**
     * Released on the first timeIsUp call, so the test can wait for the timer with a time limit.
     */
    final CountDownLatch timeIsUpCalled = new CountDownLatch(1);

    public void newOwnerOfGameEventPoint(GameEventPoint point) {
      obtained.add(((VictoryPoint) point).isObjectiveObtained());
    }

    public void timeIsUp(double timeTag) {
      // Stores the timer's tag together with the game time at the call, so the test can check that
      // the call did not come early.
      timesUp.add(new double[] {timeTag, ReferenceHolder.getClock().gameTimeNow()});
      timeIsUpCalled.countDown();
    }
  }

  private PrintWriter[] oldWriters;
  private Clock oldClock;
  private Referee oldReferee;
  private ObjectOutputStream oldReplayLog;
  private boolean oldReplayMode;
  private Clock clock;
  private RecordingReferee referee;

  @Before
  public void setUp() throws IOException {
    oldWriters = new PrintWriter[] {ReferenceHolder.debug, ReferenceHolder.log,
                                    ReferenceHolder.out, ReferenceHolder.err};
    oldClock = ReferenceHolder.getClock();
    oldReferee = ReferenceHolder.getReferee();
    oldReplayLog = ReferenceHolder.replayLog;
    oldReplayMode = ReferenceHolder.replayMode;
    PrintWriter quiet = new PrintWriter(new StringWriter());
    ReferenceHolder.debug = quiet;
    ReferenceHolder.log = quiet;
    ReferenceHolder.out = quiet;
    ReferenceHolder.err = quiet;
    // With replay mode off, replay records are written, so they go to an in-memory stream here.
    ReferenceHolder.replayLog = new ObjectOutputStream(new ByteArrayOutputStream());
    ReferenceHolder.replayMode = false;
    clock = new Clock(0, 2000, 2000, false); // 2000 game seconds a second
    clock.start();
    ReferenceHolder.setClock(clock);
    referee = new RecordingReferee();
    ReferenceHolder.setReferee(referee);
  }

  @After
  public void tearDown() throws InterruptedException {
    // The clock thread is signalled and given up to one second to finish before the globals it
    // uses are swapped back.
    clock.sendSignal(1);
    clock.join(1000);
    ReferenceHolder.debug = oldWriters[0];
    ReferenceHolder.log = oldWriters[1];
    ReferenceHolder.out = oldWriters[2];
    ReferenceHolder.err = oldWriters[3];
    ReferenceHolder.setClock(oldClock);
    ReferenceHolder.setReferee(oldReferee);
    ReferenceHolder.replayLog = oldReplayLog;
    ReferenceHolder.replayMode = oldReplayMode;
  }

  @Test
  public void objectiveIsObtainedOnlyWhileItsForceOwnsThePoint() {
    VictoryPoint point = new VictoryPoint();
    point.setProperty("Objective for", 1);
    assertFalse(point.isObjectiveObtained());
    // Owner 2, then 1, then 0 leads to three referee calls recording false, true and false,
    // because only force 1 satisfies the objective.
    point.changeOwner(2);
    point.changeOwner(1);
    assertTrue(point.isObjectiveObtained());
    point.changeOwner(0);
    assertFalse(point.isObjectiveObtained());
    assertEquals(Arrays.asList(false, true, false), referee.obtained);
    // A new point has both objective and owner at 0, yet it still does not count as obtained.
    assertFalse(new VictoryPoint().isObjectiveObtained()); // objective 0 and owner 0
  }

  @Test
  public void timerCallsTheRefereeOnceAtItsGameTime() throws InterruptedException {
    // A target of 400 game seconds at 2000 game seconds per real second should fire after about
    // 0.2 s of real time; 7 is the tag passed back.
    RefereeTimerThread timer = new RefereeTimerThread(referee, 400, 7);
    timer.interrupt(); // an interrupt must not end the wait early
    // The 5 second limit keeps a timer that never fires from hanging the test.
    assertTrue(referee.timeIsUpCalled.await(5, TimeUnit.SECONDS));
    timer.join(1000);
    // Exactly one entry proves the timer called the referee once and not again before join.
    assertEquals(1, referee.timesUp.size());
    assertEquals(7.0, referee.timesUp.get(0)[0], 0.0);
    assertTrue(referee.timesUp.get(0)[1] >= 400);
  }
}
