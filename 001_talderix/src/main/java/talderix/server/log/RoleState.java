package talderix.server.log;

import talderix.communication.messages.Message;

import java.io.DataOutput;
import java.util.Set;

// TODO: This class will not work in this form. Do not use.
/**
 * Holds the game state as seen by one role: automaton colours,
 * visible automatons and visible units.
 */
public class RoleState{
  private int [][] automatonColors;
  private boolean[][] visibleAutomatons;
  private String roleName;
  private Set visibleUnits;

  /**
   * Stores the given arrays and set as they are, without copying, so later changes made by the
   * caller show through in this state.
   */
  public RoleState(String roleName, 
                   int[][] automatonColors, 
                   boolean[][] visibleAutomatons,
                   Set visibleUnits){
    this.roleName = roleName;
    this.automatonColors = automatonColors;
    this.visibleAutomatons = visibleAutomatons;
    this.visibleUnits = visibleUnits;
  }
  
  public void update(Message changeNotice){
  }

   public void sendStateInfo(DataOutput out){
   }

}
