package talderix.server.visibility;

import talderix.server.core.Action;
import talderix.server.core.ActionDefinition;
import talderix.server.core.Unit;

import java.awt.Color;

/**
 * This Interface is used to notify a Filter that simulation data has changed.
 * The Filter can then update the given roles appropriately, according to their visibility.
 */
public interface VisibilityFilter {


    /**
     * Send an update of the state of an automaton square to the roles that can see it.
     */
    public void updateAutomatonState(int x, int y, Color c);

    
    /**
     * Notifies all observers of information about the new position of the unit. 
     * This method should be called whenever a unit changes position (or when it is created).
     *
     * @param unit The unit to be updated.
     * @param prevX Previous x position of unit.
     * @param prevY Previous y position of unit.
     * @param x New x position of unit.
     * @param y New y position of unit.
     */
    public void updateUnitPosition(Unit unit, double prevX, double prevY, double x, double y);


    /**
     * Notifies observers about the deletion of a unit.
     */
    public void deleteUnit(Unit unit, double x, double y);
    
    
    /** 
     * Send information to all observing roles about the blocked state of an action.
     */
    public void actionBlocked(Unit u, ActionDefinition action, boolean blocked);


    /**
     * Send a message to all roles that observe the given unit to inform them that an action 
     * has been completed or aborted.
     *
     * @param action The completed action.
     * @param success Should be <b>false</b> if the action was aborted, and <b>true</b> if
     *                the action completed successfully.
     */
    public void actionCompleted(Action action, boolean success);


    /**
     * Send a message to a role that is commander of a unit that has rejected an action set to it.
     * The message is sent only if the command fails because the action (number & arguments) won't be
     * accepted by the unit. The reason can be that the action hasn't been declared for the 
     * unit type, or that the action arguments don't match. If any of the role's unit is 
     * currently executing an action with the same number as the refused one, that action will not 
     * be interrupted.
     */
    public void actionRejected(String role, int actionNumber);


    /**
     * Method that processes an intra role unit message from the given unit. All roles that observe
     * that unit will be informed about the message, and can choose to display it for their users.
     * It is not a good idea to use this type of messages for critical information, since there is
     * no guarantee that the user of the observing role will actually see the message.
     *
     * @param u The unit that tried to send a message. It is limited to the roles that
     *          observe that unit.
     * @param msg A text message that will be forwarded. 
     */
    public void unitMessage(Unit u, String msg);


    /**
     * Intended to cancel all actions of the given unit.
     */
    public void abortAllActions(Unit u);


    /**
     * Intended to send a role message to all units that will be observed under godseye rule by the sending
     * role.
     */
    public void roleMessage(String role, Unit unitExept, String text);


    /**
     * Intended to send a message about the current time in the game.
     */
    public void timeUpdate(String info);


    /**
     * Carries one changed key and value of a unit's properties to the roles that are sent unit
     * updates.
     */
    public void unitPropertyChanged(Unit unit, String key, String value);


    /**
     * Sends the full current state to one role, for example after it connects again, so it does
     * not rely on earlier incremental updates.
     */
    public void resendAllData(String role);

}
