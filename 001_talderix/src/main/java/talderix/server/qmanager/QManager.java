/*
 * Runs one worker loop that handles all automaton processing in a single thread. Client events
 * queued through addEventToQueue go first, in arrival order. Only when no event is waiting does
 * the loop take the earliest timed update from a set sorted by QueuedAutomaton.compareTo. Each
 * result goes to checkAutomatonReturn, which passes any unit event to the action processor and
 * schedules follow-up updates for the cell or its neighbours through addUpdateToQueue. A map keyed
 * by cell index keeps at most one pending update per cell. Colour changes are sent to the
 * visibility filter, and when nothing is due the loop waits on the update set's monitor, which
 * both enqueue paths notify.
 */
package talderix.server.qmanager;

import talderix.server.automaton.Automaton;
import talderix.server.automaton.AutomatonEvent;
import talderix.server.automaton.AutomatonMap;
import talderix.server.automaton.AutomatonReturn;
import talderix.server.automaton.AutomatonReturnNoAction;
import talderix.server.automaton.AutomatonReturnQueueNeighbours;
import talderix.server.automaton.AutomatonReturnQueueSelective;
import talderix.server.automaton.AutomatonReturnQueueSelf;
import talderix.server.automaton.AutomatonReturnQueueSelfAndNeighbours;
import talderix.server.clock.Clock;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.UnitEvent;
import talderix.util.SignalRunnable;
import talderix.util.SignalThread;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

/** Queue Manager, handles queing of updates and events */
public class QManager implements SignalRunnable{
  /**
   * Pending timed updates, ordered by execution time, then x, then y, so first() is always the
   * next one due; it is also the monitor the loop waits on while idle.
   */
  private TreeSet     automatonQueue;    // automaton updates
  /**
   * Maps a cell key (x * map height + y) to its queued QueuedAutomaton; with height 10, cell (3,4)
   * gives key 34. This lets addUpdateToQueue find and reschedule an existing entry instead of
   * adding a second one.
   */
  private HashMap timeToAutomatonMap;
  private LinkedList  eventQueue;        // events coming from clients

  public QManager() {
    this.automatonQueue = new TreeSet();
    timeToAutomatonMap = new HashMap();
    this.eventQueue = new LinkedList();
  }

  public TreeSet getAutomatonQueue() {
    return automatonQueue;
  }

  public LinkedList getAutomatonEventQueue() {
    return eventQueue;
  }

  public void addEventToQueue( final AutomatonEvent theEvent,
                                final int x,final int y){
    // Coordinates are checked here, on the caller's thread, so run can look up the automaton
    // without a range check.
    if(!ReferenceHolder.getAutomatonMap().areValidCoordinates(x,y)){
       throw new java.lang.IllegalArgumentException("Invalid coordinates...");
    }

    QueuedEvent newItem = new QueuedEvent(theEvent,x,y);
    synchronized(eventQueue){
      eventQueue.addLast(newItem);
    }
    // Notifies under the update set's lock because that is the monitor the idle loop waits on.
    synchronized(automatonQueue){
      automatonQueue.notifyAll();
    }
 }

  public void run() {
    while (true) {
      final Clock clock = ReferenceHolder.getClock();

      // Signal 1 or 2 ends the thread, 4 runs the pause handler before clearing, and any other
      // value is only cleared.
      switch (SignalThread.signalPending()) {
        case 1:
        case 2:
          return;
        case 4:
          SignalThread.pauseHandler();
          SignalThread.clearSignal();
          break;
        default:
          SignalThread.clearSignal();
          break;
      }
      QueuedEvent currentQueuedEvent= null;
      QueuedAutomaton currentAutomaton = null;
      double nextExecution= 0;

      // 1 check if an event has been queued for exec.
      synchronized(eventQueue){
        if(eventQueue.size() > 0){
          currentQueuedEvent = (QueuedEvent) eventQueue.removeFirst();
        }
      }
      // Events take priority: when one was dequeued, no timed update is processed in this pass.
      if(currentQueuedEvent != null){
        int x = currentQueuedEvent.getX();
        int y = currentQueuedEvent.getY();
        Automaton theAutomaton = ReferenceHolder.getAutomatonMap().
                                  getAutomaton(x,y);
        AutomatonReturn ar = theAutomaton.handleEvent(
                                        currentQueuedEvent.getAutomatonEvent());
        if(theAutomaton.hasChanged()){
          Color newColor = theAutomaton.getCurrentColor();
          ReferenceHolder.getVisibilityFilter().
                          updateAutomatonState(x, y, newColor);
        }
        checkAutomatonReturn(ar, x, y);
      }
      else{
        // 2 check if there is something to update (or sleep until then)
        synchronized(automatonQueue){
          double gameTimeNow = clock.gameTimeNow();

          if (automatonQueue.size() > 0) {
          // but only update those whose timetoexecute is < timenow
            currentAutomaton = (QueuedAutomaton) automatonQueue.first();
            // Only the earliest entry is checked; if it is not due, nothing behind it is due,
            // since the set is sorted by time.
            if (currentAutomaton.getTimeToExecute() <= gameTimeNow) {
              automatonQueue.remove(currentAutomaton);
              // the map entry goes with the queue entry, so the cell can be queued again
              synchronized(timeToAutomatonMap){
                Integer automatonKey = new Integer(currentAutomaton.getX()*
                                    ReferenceHolder.getAutomatonMap().getHeight()+
                                     currentAutomaton.getY());
                timeToAutomatonMap.remove(automatonKey);
              }
            }
            else{
              // first automaton is not due yet - set currentAutomaton null
              nextExecution = currentAutomaton.getTimeToExecute();
              currentAutomaton = null;
            }
          }
        }
        if (currentAutomaton != null) {
          Automaton theAutomaton = ReferenceHolder.getAutomatonMap().
                                  getAutomaton(currentAutomaton.getX(),
                                              currentAutomaton.getY());
          // Unlike an event, a timed update is given the states of the surrounding cells.
          AutomatonReturn ar =
            theAutomaton.update(
                    ReferenceHolder.getAutomatonMap().
                    getNeighbourStates(currentAutomaton.getX(),
                                        currentAutomaton.getY()));
          if(theAutomaton.hasChanged()){
            Color newColor = theAutomaton.getCurrentColor();
            ReferenceHolder.getVisibilityFilter().
                            updateAutomatonState(currentAutomaton.getX(),
                                               currentAutomaton.getY(),
                                               newColor);
          }
          checkAutomatonReturn(ar, currentAutomaton.getX() ,
                                   currentAutomaton.getY() );
        }
      }
      if (currentAutomaton == null && currentQueuedEvent == null) {
        // no more updates
        double currentTime = clock.gameTimeNow();
        // This is only used when the update set is non-empty; with an empty set nextExecution
        // stays 0 and the untimed wait below is taken instead.
        double waitTime = nextExecution - currentTime;

        synchronized (automatonQueue) {
          try {
            // an event queued since the check above is handled before any wait;
            // addEventToQueue notifies only after it has queued the event
            synchronized (eventQueue) {
              if (eventQueue.size() > 0)
                continue;
            }
            if(automatonQueue.size() == 0)
            // nothing to wait until
            automatonQueue.wait();
            else
             // wait until first automaton is to be executed
             clock.gameWait(automatonQueue, waitTime);
          }
          catch (InterruptedException e) {
            // interrupted while waiting, check the queues again
          }
        }
      }
      else
      {
        // Something was processed, so the loop goes round again at once instead of waiting.
        Thread.yield(); // Yield the processor, this is a busy thread ;-)
      }
    }
  }

  /**
   * Schedules cell (x, y) deltaTime game-time units from now, and the earlier of two times wins if
   * the cell is already pending. For example, with an update pending at 12.0, a request landing at
   * 10.5 moves it to 10.5, while one landing at 14.0 is dropped.
   */
  private void addUpdateToQueue(int x, int y, double deltaTime) {
    Clock clock = ReferenceHolder.getClock();
    final Integer automatonKey = new Integer(x * ReferenceHolder.getAutomatonMap().
                                                    getHeight() + y);
    final double exeTime = clock.gameTimeNow() + deltaTime;
    synchronized (automatonQueue) {
      QueuedAutomaton queuedAutomatonWithKey = (QueuedAutomaton)
                                             timeToAutomatonMap.get(automatonKey);
      if(queuedAutomatonWithKey != null){
        // only move an already queued automaton to an earlier time
        if(queuedAutomatonWithKey.getTimeToExecute() >= exeTime){
          // The entry must leave the sorted set before its time changes, because the set finds
          // entries through compareTo, which reads the time. Re-adding it puts it at its new
          // position.
          automatonQueue.remove(queuedAutomatonWithKey);
          queuedAutomatonWithKey.setTimeToExecute(exeTime);
          automatonQueue.add(queuedAutomatonWithKey);
        }
      }
      else{
        QueuedAutomaton automatonToQueue = new QueuedAutomaton(x, y, exeTime);
        automatonQueue.add(automatonToQueue);
        timeToAutomatonMap.put(automatonKey , automatonToQueue);
      }
      automatonQueue.notifyAll();
    }
  }

  /**
   * Dispatches on the concrete return type. A selective return is handled on its own, while the
   * self and neighbour checks are independent, so QueueSelfAndNeighbours triggers both.
   */
  private void checkAutomatonReturn(AutomatonReturn ar, int x, int y) {
    AutomatonMap automatonMap = ReferenceHolder.getAutomatonMap();
    UnitEvent event = ar.getUnitEvent();
    // if we have an unitevent, send it to action processor
    if (event != null)
      ReferenceHolder.getActionProcessor().handleAutomatonUnitEvent(x, y,
        event);

    if (ar instanceof AutomatonReturnNoAction) {
      // do nothing
      return;
    }

    // every positive entry of the 3x3 table queues its cell within the map:
    // [i][j] is (x-1+i, y-1+j), as in getNeighbourStates
    if (ar instanceof AutomatonReturnQueueSelective) {
      double[][] exeTimes = ((AutomatonReturnQueueSelective) ar).
                              getTimeToExecutions();
      // For example, entry [0][2] schedules (x-1, y+1), and cells outside the map are skipped.
      for (int i = 0; i < 3; i++)
        for (int j = 0; j < 3; j++) {

          if (exeTimes[i][j] > 0 &&  // zero means don't queue
              automatonMap.areValidCoordinates(x - 1 + i, y - 1 + j)) {
            addUpdateToQueue(x - 1 + i, y - 1 + j, exeTimes[i][j]);
          }
        }
        return;
    }

    if (ar instanceof AutomatonReturnQueueSelf ||
                     ar instanceof AutomatonReturnQueueSelfAndNeighbours ){
      addUpdateToQueue(x, y, ar.getSelfTimeToExecution());
    }
    if (ar instanceof AutomatonReturnQueueNeighbours ||
                     ar instanceof AutomatonReturnQueueSelfAndNeighbours ) {
      // queue surrounding ones for update
      // locations within map
      int x1 = x - 1 >= 0 ? x - 1 : 0;
      int y1 = y - 1 >= 0 ? y - 1 : 0;
      int x2 = x + 1 < automatonMap.getWidth() ?
                       x + 1 : automatonMap.getWidth() - 1;
      int y2 = y + 1 < automatonMap.getHeight() ?
                       y + 1 : automatonMap.getHeight() - 1;
      // The bounds are clamped to the map, so at corner (0,0) of a 5x5 map the loop covers x and y
      // from 0 to 1 and queues three neighbours.
      for (int i = x1; i <= x2; i++) {
        for (int j = y1; j <= y2; j++) {
          // not self
          if(i != x || j != y){
            addUpdateToQueue(i, j, ar.getNeighboursTimeToExecution());
          }
        }
      }

    }
    return;

  }
}
