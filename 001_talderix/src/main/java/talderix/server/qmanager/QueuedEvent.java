package talderix.server.qmanager;

import talderix.server.automaton.AutomatonEvent;

/** class holding the events that have been queued by an entity*/
public class QueuedEvent{
  private AutomatonEvent theEvent;
  private int x;
  private int y;

  /**
   * In QManager, coordinates are checked against the map before one is created.
   */
  public QueuedEvent(AutomatonEvent theEvent, int x, int y){
    this.x = x;
    this.y = y;
    this.theEvent = theEvent;
  }

  public int getX(){ return x;}
  public int getY(){ return y;}
  public AutomatonEvent getAutomatonEvent(){return theEvent;}

}
