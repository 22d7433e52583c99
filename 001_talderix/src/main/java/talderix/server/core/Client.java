package talderix.server.core;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* Interface for sending data to the Client, i.e. table information
* such as killing of units, moving of arrows, updates of a units hitpoints etc.
**/

public interface Client {

	// publicly available unit info methods (public info and owner info)
	
	/**
	* Causes the client to display a unit of commands control to come to
	* the view of the specified role.
	* @param role the role that receives the message.
	* @param unitHandle an integer identifying the unit in question. Must be non-negative.
	* @param unitType String identifying the unit type.
	* @param unitName name displayed under the unit's bitmap.
	* @param x x-coordinate of the unit's position.
	* @param y y-coordinate of the unit's position.
	* @param actionNamesAsStrings every element is a possible action.
	* @param blockedActions every element (a String) is an action or aspect of an action
	* which this unit is not allowed to execute.
	* @param properties every element is an array consisting of three elements: [0] is a string identifying
	* the property. [1] is a String specifying the value and [2] is a string indicating the type of
	* property. The value is always set by the <code>.toString()</code> byte code and determined whether
	* it is an integer (<code>.toString()</code> always returns a number), floating point number
	* (<code>.toString()</code> returns a period), scalar (any
	* other strings that doesn't start with an alphabetic sign) or symbolic
	* constant (any other string).
	**/

	public void unitVisible(String role, int unitHandle, String unitType, String unitName, double x, double y, Set blockedActions, Set actionNamesAsStrings, Map properties);

	/**
	* Causes the client to display a unit of commands control to no longer come to
	* the view of the specified role.
	* @param role the role that receives the message.
	* @param unitHandle an integer identifying the unit in question. Must be non-negative.
	**/

	public void unitInvisible(String role, int unitHandle);

	/**
	* Lets the client inform the specified role that a unit has been removed from play.
	**/

	public void unitDeleted(String role, int unitHandle);

	/**
	* Let's the client display a unit of commands control as moved.
	* @param role the role that receives the message.
	* @param unitHandle an integer identifying the unit in question. Must be non-negative.
	* @param x the new x-coordinate of the unit.
	* @param y the new y-coordinate of the unit.
	**/

	public void unitMoved(String role, int unitHandle, double x, double y);

	/**
	* Lets the client know about a change in the property of a unit.
	* @param role the role that receives the message.
	* @param unitHandle an integer identifying the unit in question. Must be non-negative.
	* @param propertyName unit's property.
	**/

	public void unitPropertyChanged(String role, int unitHandle, String propertyName, String value);

	/**
	* This method lets the client know of a change in whether a particular action associated
	* with its unit is blocked and consequently unavailable.
	**/
	public void unitActionBlocked(String role, int unitHandle, ActionDefinition actionDefinition, boolean blocked);

	/**
	* Causes the client to display a particular color associated with a position.
	* @param role the role that receives the message.
	* @param x the x-coordinate of the position.
	* @param y the y-coordinate of the position.
	* @param color Color object to be associated with this position.
	**/
	public void automatonHasState(String role, int x, int y, Color color);

	/**
	* Causes the client to display the colors associated with a number of consequetive positions.
	* @param role the role that receives the message.
	* @param positions List of Point2D.Double objects.
    	* @param colors List of the colors that should be associated with the positions.
	**/
	public void automatonsHasState(String role, List positions, List colors);

	/**
	* Causes the client to remove the color associated with a position.
	* @param role the role that receives the message.
	* @param x the x-coordinate of the position.
	* @param y the y-coordinate of the position.
	**/
	public void automatonInvisible(String role, int x, int y);

	/**
	* Causes the client to remove the colors associated with each position in the specified list.
	* @param role the role that receives the message.
	* @param positions List of Point2D.Double objects.
	**/
	public void automatonsInvisible(String role, List positions);

	/**
	* Lets the client know that the specified role has one more completed action.
	**/
	public void actionCompleted(String role, int actionHandle);

	/**
	* Lets the client know that the specified role has one more failed action.
	**/
	public void actionFailed(String role, int actionHandle);

	/**
	* Lets the client know that the specified role has received a message from a unit.
	* @param role the role that receives the message.
	* @param unitHandle an integer identifying the unit sending the message. Must be non-negative.
	* @param message message string from a unit to be displayed by the client.
	**/
	public void unitMessage(String role, int unitHandle, String message);

	/**
	* Lets the client know that a certain role has aborted the execution of all of a particular unit's
	* actions.
	**/
	public void abortAllActions(String role, int unitHandle);

	/**
	* Informs the client that the game has been completed with end game messages as specified
	* by the referee. All further messages to the specified role and server actions have
	* no effect.
	**/
	public void gameOver(String message);

	/**
	* Informs the client that it is time for a coffee break with end game messages as specified
	* by the referee. Server keeps running.
	**/
	public void coffeeBreak(String message);

	/**
	* Informs the client about the simulation time. Used only for the gui clock.
	* @param time a string matching the following regular expression:
     * <code>\d+:\d+:\d+</code><br>
     * Each nonnegative number represents number of hours, minutes, and seconds
     * respectively.
     **/
    public void timeUpdate(String time);
}
