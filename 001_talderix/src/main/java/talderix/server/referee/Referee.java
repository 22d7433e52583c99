/*
 * Keeps blue and red team scores and moves a unit's value from its old owner to its new one
 * whenever the unit changes hands, then prints the totals. When time runs out, timeIsUp freezes
 * the game clock and prints the final score.
 */
package talderix.server.referee;

import talderix.server.clock.TimeUpdate;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;

public class Referee {
  private int scoreBlueTeam;
  private int scoreRedTeam;

  public Referee(){
    this.scoreBlueTeam = 0;
    this.scoreRedTeam  = 0;
  }

  public Referee(TimeUpdate update){
    this.scoreBlueTeam = 0;
    this.scoreRedTeam  = 0;
  }

  public void unitDestroyed(Unit destroyedUnit){
    System.out.println( "Referee: unitDestoyed(" + destroyedUnit + ")");
  }

  /**
   * For example, a unit with no "unitValue" property taken from "blue" by "red" counts as 10, so
   * blue drops by 10 and red gains 10. Owners other than "blue" and "red" change neither score, so
   * a capture from any other owner only adds points.
   */
  public void unitConqured(Unit conquredUnit,
                           String oldOwner,
                           String newOwner){
    if(oldOwner.equals(newOwner))return;  // same owner, score unchanged

    // The property is cast to Integer, so a value of any other type throws ClassCastException.
    Integer unitValueInteger = (Integer)conquredUnit.getProperty("unitValue");
    int unitValue = 10; //TODO: remove this hack!
    if(unitValueInteger == null){
      unitValueInteger = new Integer(unitValue);
    }
    unitValue=unitValueInteger.intValue();
    if(oldOwner.equals("blue")){
      scoreBlueTeam -= unitValue;
      ReferenceHolder.out.println("talderix.server.referee.Referee: "
                                   + "Blue team lost points");
    }
    else if(oldOwner.equals("red")){
      scoreRedTeam -= unitValue;
      ReferenceHolder.out.println("talderix.server.referee.Referee: "
                                  + "Red team lost points");
    }
    if(newOwner.equals("blue")){
      scoreBlueTeam += unitValue;
      ReferenceHolder.out.println("talderix.server.referee.Referee: "
                                   + "Blue team earned points");
    }
    else if(newOwner.equals("red")){
      scoreRedTeam += unitValue;
      ReferenceHolder.out.println("talderix.server.referee.Referee: "
                                  + "Red team earned points");
    }
    showScore();
  }

  public void showScore(){
    ReferenceHolder.out.println("Current score: "
                                +"Blue " + scoreBlueTeam + "p" + "\n"
                                +"               "
                                +"Red  " + scoreRedTeam + "p");
  }

  public void timeIsUp(){
    stopGame();
  }

  private void stopGame(){
    ReferenceHolder.getClock().freeze(true);
    showScore();
    ReferenceHolder.out.println("Game stoped by referee, time is up.");
  }

  public void startReferee(){
  }

}
