package talderix.game.dke;

import talderix.server.automaton.Automaton;
import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonReturn;
import talderix.server.automaton.AutomatonReturnNoAction;
import talderix.server.automaton.AutomatonReturnQueueSelf;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.UnitEvent;
import talderix.server.replaymanager.ReplayReady;

import java.io.ObjectOutputStream;

/**
 * Map cell automaton. The type given at initialize is kept as initialState, so the cell can return
 * to it after showing indirect fire.
 */
public class AutomatonImpl extends Automaton implements ReplayReady{
    int initialState;
    /** Used to mark visited if route testing */
    boolean visited = false;
    /** The last visitor */
    int lastVisitor = 0;

    //Replaydata
    private final int SET_LAST_VISITOR = 1;

    public void initialize(int type){
        super.initialize(type);
        // update and isRoute both read initialState, so it must be set here before any event
        // arrives.
        initialState = type;
        setColor(type);
    }

    /**
     * Types not listed fall back to (200, 0, 0). Type 50 is the temporary indirect-fire look.
     */
    protected void setColor(int type){
         switch (type) {
            case 0:
                setCurrentColor(0, 0, 192);
                break;
            case 1:
                setCurrentColor(255, 255, 204);
                break;
            case 2:
                setCurrentColor(0, 128, 128);
                break;
            case 5:
                setCurrentColor(64, 64, 255);
                break;
            case 7:
                setCurrentColor(128, 255, 128);
                break;
            case 8:
                setCurrentColor(0, 128, 0);
                break;
            case 9:
                setCurrentColor(234, 230, 90);
                break;
            case 10:
                setCurrentColor(255, 32, 32);
                break;
            case 50:
                // Showing indirect fire
                setCurrentColor(244, 181, 30);
                break;
            case 64:
                setCurrentColor(192, 192, 192);
                break;
            case 65:
                setCurrentColor(255, 128, 128);
                break;
            case 70:
                setCurrentColor(0, 0, 0);
                break;
            case 71:
                setCurrentColor(128, 128, 128);
                break;
            case 72:
                setCurrentColor(90, 80, 40);
                break;
            case 75:
                setCurrentColor(64, 64, 64);
                break;
            default:
                setCurrentColor(200, 0, 0);
        }
    }



    /** Update the automaton type
    * @param map The map where we can look for neighbors
    * @return Returns AutomatonReturn if we want a action to be performed
    */
    public AutomatonReturn update(int map[][]){
        // State 50 lasts only until the next update, which restores the initial colour and state.
        if (getState() == 50){
            setColor(initialState);
            setState(initialState);
        }
        return new AutomatonReturnNoAction();
    }

    /** Handle any occurred events
     * @param event AutomatonEvent that has occurred
     * @return Returns AutomatonReturn if we want a action to be performed
     */
    public AutomatonReturn handleEvent(AutomatonEvent event){
        // Shows the indirect-fire state, hands a UnitEvent with the same name and factor to the
        // units on the cell, and queues its own update after Def.getTimeToShowIndirectFire().
        if (event.getEventName().equals(Def.getIndirectFireString())){
           setColor(50);
           setState(50);
           return new AutomatonReturnQueueSelf(Def.getTimeToShowIndirectFire(),
                   new UnitEvent(Def.getIndirectFireString(),
           event.getFactor()));
        }
        return new AutomatonReturnNoAction();
    }

    /** Non used function in this automaton*/
    public UnitEvent getUnitEventForCurrentState(String name){
        return null;
    }

    /** Return true if initial state is route type */
    public boolean isRoute(){
        // Route types have bit 0x40 set. So 64, 65, 70, 71, 72 and 75 are routes, while 0 to 10
        // and 50 are not.
        if ((initialState & 0x40)==64){
            return true;
        }
        return false;
    }

    /** Get visited status */
    public boolean isVisited(){
        return visited;
    }

    /** Set visited status */
    public void setVisited(boolean visit){
        visited = visit;
    }

    /** Get initial state. */
    public int getInitialState(){

        return initialState;
    }

    /** Get id of last visitor. */
    public int getLastVisitor(){
        return lastVisitor;
    }

    /** set lastVisitor */
    public void setLastVisitor(int aLastVisitor, int posX, int posY){
        // Only a real change reaches the referee, the units and the replay log. Repeated visits by
        // the same force do nothing.
        if (aLastVisitor != getLastVisitor()){
            setLastVisitor(aLastVisitor);
            //Notify the referee and the units of the change
            ((DKEReferee)ReferenceHolder.getReferee()).lastVisitorChanged(
                    aLastVisitor);
            UnitEvent ue = new UnitEvent(Def.getLastVisitorChangedString(),aLastVisitor);
            ReferenceHolder.getActionProcessor().handleAutomatonUnitEvent(
                    posX,posY, ue);
            // During replay this call comes from playReplayData, so writing it again would
            // duplicate the record.
            if (!ReferenceHolder.inReplayMode()) {
                Object data[] = new Object[3];
                data[0] = new Integer(aLastVisitor);
                data[1] = new Integer(posX);
                data[2] = new Integer(posY);
                // The record is keyed by this cell's own x, y. posX and posY travel in data so
                // playback can pass them on.
                saveReplayData(x,y ,SET_LAST_VISITOR, data);
            }
        }
    }

    /** set last visitor and color accordingly */
    public void setLastVisitor(int aLastVisitor){
        lastVisitor = aLastVisitor;
        // Colour changes only when route marking is on, and only forces 1 and 2 get a colour. The
        // visibility filter is still told the current colour.
        if (ReferenceHolder.getMarkRoute()){
            if (aLastVisitor==1){
                setCurrentColor(0, 0, 255);
            }else if (aLastVisitor==2){
                setCurrentColor(255, 0, 0);
            }
            ReferenceHolder.getVisibilityFilter().updateAutomatonState(
                    x, y, getCurrentColor());
        }
    }


     /** isBlueZC
     * @return Boolean
     */
    public boolean isBlueZC(){
     return true;
    }

    /** isRedZC
     * @return Boolean
     */
    public boolean isRedZC(){
     return true;
    }
    /** setZC */
    public void setZC(boolean press, int force, int unitHandle){}

    /** Saves replay data for this automaton's own position.
     * @param kind int
     * @param info Object[]
     */
    public void saveReplayData(int kind, Object[] info){
        saveReplayData(x,y,kind, info);
    }

    /** Will save data to replay
     * @param kind int
     * @param info Object[]
     */
    public void saveReplayData(int x2, int y2,  int kind, Object[]info){
        //Save data to replay
        synchronized(ReferenceHolder.getReplayLog()){
          // Several writers share the replay log, so each record is written under its lock to keep
          // records from interleaving.
          ObjectOutputStream replayLog = ReferenceHolder.getReplayLog();
          try{
              // Record layout: game time, record type 2 for automatons, cell x, cell y, kind,
              // data.
              replayLog.writeDouble(ReferenceHolder.getClock().gameTimeNow());
              replayLog.writeInt(2);
              replayLog.writeInt(x2);
              replayLog.writeInt(y2);
              replayLog.writeInt(kind);
              replayLog.writeObject(info);
              replayLog.flush();
          }
          catch(Exception e){
            // A failed write is printed and that record is lost. Play goes on.
            e.printStackTrace();
          }
        }
    }

    /** play back unit specific replaydata */
    public void playReplayData(int kind, Object[] stuff){
        // SET_LAST_VISITOR data must be three Integers: visitor, x, y. Unknown kinds are only
        // printed.
        switch (kind){
            case SET_LAST_VISITOR:
                setLastVisitor(((Integer)stuff[0]).intValue(),
                               ((Integer)stuff[1]).intValue(),
                               ((Integer)stuff[2]).intValue());
                break;
            default:
                System.out.println("AutomatonImpl:playReplayData(int, Object[]) "
                                   + "function " + kind + " not handled!");
         }
    }
}
