/*
 * Record kind tags and the save/play hooks that replayable units and automatons implement.
 */
package talderix.server.replaymanager;

public interface ReplayReady {
  public static final int UNIT  = 1;
  public static final int AUTOMATON = 2;
  public static final int MOVING_ACTION = 3;

  public void saveReplayData(int methodId , Object[] o);
  public void playReplayData(int methodId, Object[] o);
}
