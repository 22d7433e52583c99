package talderix.game.dke;

import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.replaymanager.ReplayReady;

import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.NoSuchElementException;

/**
 * A unit whose owner is kept in the "Owner" property. Owner changes go to the referee and to the
 * replay log.
 */
public class GameEventPoint extends Unit implements ReplayReady {
    //For replay.
    public final int CHANGE_OWNER=100;

  /**
   * Automatons for objectArea changed so that the LastVisitor
   * for it is also changed for this GameEventPoint.
   * Sets the owner of this GameEventPoint.
   * @param lastVisitor int the LastVisitor of the ObjectArea
   */
  public void automatonLastVisitorChanged(int lastVisitor) {
      changeOwner(lastVisitor);
  }

   /**
    * Get the owner of this GameEventPoint.
    * Actually fetches the value from ownership property.
    * @return int
    */
   public int getOwner() {
      int owner;
      // A missing property means no owner, reported as 0.
      try {
         owner = getIntProperty("Owner");
      }
      catch (NoSuchElementException e) {
         //No owner.
         owner = 0;
      }

      return owner;
   }

   /**
    * Change the owner of this GameEventPoint.
    * Does so by setting the ownership property.
    * @param force int
    */
   public void changeOwner(int force) {
      // The property is set first, so the referee sees the new owner when notified.
      setProperty("Owner", force);
      //NotifyReferee.
      ((DKEReferee)ReferenceHolder.getReferee()).newOwnerOfGameEventPoint(this);

      // During replay playReplayData calls changeOwner, so logging here again would duplicate the
      // record.
      if (!ReferenceHolder.inReplayMode()) {
          Object data[] = new Object[1];
          data[0] = new Integer(force);
          saveReplayData(CHANGE_OWNER, data);
      }
   }

   public String toString() {
      String str = super.toString();
      str = str + "\nOwner         : " + Def.getForceName(getOwner());
      return str;
   }

   public void printWriteMe(PrintWriter out){
      super.printWriteMe(out);
      out.println("Owner         : " + Def.getForceName(getOwner()));
  }

  /**
   * Saves eventdata of this GameEventPoint.
   * @param data Object[] the data
   */
  public void saveReplayData(int event, Object[] data){

    ObjectOutputStream replayLog = ReferenceHolder.getReplayLog();

    try{
      replayLog.writeDouble(ReferenceHolder.getClock().gameTimeNow());
      // Record layout: game time, record type 1 for units, handle, event, data. Automaton records
      // use type 2.
      replayLog.writeInt(1);
      replayLog.writeInt(getHandle());
      replayLog.writeInt(event);
      replayLog.writeObject(data);
      replayLog.flush();
    }
    catch (Exception e){
        e.printStackTrace();
    }
  }

  /**
   * Play back unit specific replaydata.
   * @param event int the eventtype
   * @param data Object[]
   */
  public void playReplayData(int event, Object[] data){
      // data[0] must be an Integer force. Other events are only printed.
      if (event == CHANGE_OWNER) {
          changeOwner(((Integer)data[0]).intValue());
      }
      else{
          System.out.println("WarUnit:playReplayData(int, Object[]) method "
                  + event + " not handled!");
      }
  }
}
