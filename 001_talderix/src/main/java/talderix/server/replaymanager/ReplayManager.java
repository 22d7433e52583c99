/*
 * Plays back a recorded game by reading a stream of timestamped records and applying each one when
 * game time reaches its timestamp. The stream alternates a double time with one record: an int
 * kind, then fields specific to that kind, applied to the live unit or automaton through
 * ReplayReady.playReplayData. After a unit record, the unit's deletion, or else its changed
 * position, properties and action block list, is passed on to the unit manager, visibility filter
 * and action processor. The end of the stream freezes the clock and ends the thread, and any other
 * read error exits the process.
 */
package talderix.server.replaymanager;

import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.util.SignalRunnable;
import talderix.util.SignalThread;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

/** Replay Manager, plays back recorded replay data */
public class ReplayManager implements SignalRunnable{
  ObjectInputStream replayData;

  public ReplayManager(ObjectInputStream replayData) {
    this.replayData = replayData;
  }

  /**
   * A failure to open the file or read the stream header exits the process with status 1.
   */
  public ReplayManager(String replayDataFilename) {
    this();
    try {
      this.replayData =
        new ObjectInputStream(new FileInputStream(replayDataFilename));
    }
    catch (FileNotFoundException e){
      ReferenceHolder.err.println("ReplayManager: Replay data file '"
                                   +replayDataFilename+" not found, exiting!");
      e.printStackTrace();
      System.exit(1);
    }
    catch (IOException e) {
      ReferenceHolder.err.println("ReplayManager: IOException, exiting!");
      e.printStackTrace();
      System.exit(1);
    }
    System.out.println("ReplayManager: ReplayManager initiated");

  }

  private ReplayManager() {
  }

  /**
   * The first timestamp is read before the loop, so on each pass nextTime holds the time of the
   * record not yet read.
   */
  public void run() {
    System.out.println("ReplayManager: thread started");
    double nextTime = -1d;
    try {
      nextTime = replayData.readDouble();
    }
    catch (IOException e) {
      ReferenceHolder.err.println("ReplayManager: Can't read any replay " +
                                  "data, exiting!");
      ReferenceHolder.err.println(e.getMessage());
      e.printStackTrace();
      System.exit(1);
    }

    while (true) {
      switch (SignalThread.signalPending()) {
        case 1:
        case 2:
          try { replayData.close(); } catch (IOException e) {}
          return;
        case 4:
          SignalThread.pauseHandler();
          SignalThread.clearSignal();
          break;
        default:
          SignalThread.clearSignal();
          break;
      }

      double currentTime =  ReferenceHolder.getClock().gameTimeNow();
      // When the record is not due yet, the thread sleeps for the gap in game time. An interrupt
      // restarts the loop, so a pending signal is checked promptly.
      if (nextTime > currentTime) {
        try{
         ReferenceHolder.getClock().gameSleep(nextTime - currentTime);
        }
        catch (InterruptedException e) { continue;}
      }
      else { // do next replay data change
        try {
          int whatObject = replayData.readInt();
          if (whatObject == ReplayReady.UNIT) {
            int unitId = replayData.readInt();
            int methodId = replayData.readInt();
            Object[] o = (Object[]) replayData.readObject();
            Unit unit = ReferenceHolder.getUnitManager().getUnit(unitId);
            ReplayReady unitReplay = (ReplayReady) unit;
            // The position is taken before playback, so the deletion and position-change calls get
            // the coordinates the unit had before this record.
            double unitX = unit.getX();
            double unitY = unit.getY();
            unit.resetUpdatedActions();
            unit.resetUpdatedProperties();
            unitReplay.playReplayData(methodId , o);
            if(unit.isDestroyed()){
              ReferenceHolder.getUnitManager().deleteUnit(unit,unitX, unitY);
              ReferenceHolder.getVisibilityFilter().deleteUnit( unit,unitX, unitY);
            }
            else{
              ReferenceHolder.getActionProcessor().publicCheckChangedPosition(unitX, unitY,unit);
              ReferenceHolder.getActionProcessor().publicCheckChangedProperties(unit);
              ReferenceHolder.getActionProcessor().publicCheckActionBlocklist(unit);
            }
          }
          else if (whatObject == ReplayReady.AUTOMATON) {
            int x = replayData.readInt();
            int y = replayData.readInt();
            int methodId = replayData.readInt();
            Object[] o = (Object[]) replayData.readObject();
            ReplayReady automatonReplay =
                  (ReplayReady)ReferenceHolder.
                      getAutomatonMap().
                      getAutomaton(x, y);
            automatonReplay.playReplayData(methodId , o);
          }
          else if (whatObject == ReplayReady.MOVING_ACTION) {
            // x y direction are read and skipped
            replayData.readInt();
            replayData.readInt();
            replayData.readBoolean();
          }
          // Each record, including one of an unknown kind, is followed by the next timestamp; an
          // unknown kind reads no fields.
          nextTime = replayData.readDouble();
        }
        catch (java.io.EOFException e) {
          // Reaching the end of the stream is the normal finish: the clock is frozen and the
          // thread ends without exiting the process.
          try { replayData.close(); } catch (IOException ioe) {}
          ReferenceHolder.getClock().freeze(true);
          ReferenceHolder.out.println("ReplayManager: End of replay data.");
          return;
        }
        catch (Exception e) {
          ReferenceHolder.err.println("ReplayManager: Something whent wrong " +
                               "reading replay data, exiting!");
          ReferenceHolder.err.println(e.getMessage());
          e.printStackTrace();
          System.exit(1);
        }
      }
    }
  }
}
