package talderix.server.core;

import java.awt.Dimension;
import java.util.Map;

/**
* Interface for actions and requests directed to the server.
**/

public interface Server{

	/**
	* Carries out an action on a particular unit. Used for abstracting communication
	* when the action doesn't take any arguments. The executed action will have no arguments (normal case).
	* @param role identifies the role initiating this action. Access is only granted
	* to those unit objects associated with this role.
	* @param actionHandle identifies this action. Must be non-negative. Only meaningful
	* within a particular role. Most commonly an index to an array of actions.
	* @param unitHandle unique identity of the unit carrying out the action. @see unitVisible
	* @param actionName textual representation of the action (if this action takes no argument).
	**/

	public void actionOnVoid(String role, long actionHandle, int unitHandle, String actionName);

 	/**
	* Carries out an action on a particular unit. Used for abstracting communication
	* when performing an action directed to a unit. Such actions can only be calculated at the server.
	* @param role identifies the role initiating this action. Access is only granted
	* to those units associated with this role.
	* @param actionHandle identifies this action. Must be non-negative. Only meaningful
	* within a particular role. Most commonly an index to an array of actions.
	* @param unitHandle unique identity of the unit carrying out the action. @see unitVisible
	* @param actionName textual representation of the action.
	* @param argUnitHandle unique identity of the target unit.
	**/

	public void actionOnUnit(String role, long actionHandle, int unitHandle, String actionName, int argUnitHandle);

 	/**
	* Carries out an action on a particular unit. Used for abstracting communication
	* when performing an action directed to a position. Such actions can only be calculated at the server.
	* @param role identifies the role initiating this action. Access is only granted
	* to those units associated with this role.
	* @param actionHandle identifies this action. Must be non-negative. Only meaningful
	* within a particular role. Most commonly an index to an array of actions.
	* @param unitHandle unique identity of the unit carrying out the action. @see unitVisible
	* @param actionName textual representation of the action.
	* @param x target x-coordinate for this action.
	* @param y target y-coordinate for this action.
	**/

	public void actionOnPosition(String role, long actionHandle, int unitHandle, String actionName, double x, double y);

	/**
	* Causes the server to abort the specified Action. The client is notified if it is currently
	* displaying the particular Action.
	**/

	public void abortAction(String role, long actionHandle);

	/**
	* Causes the server to resend its current world view (i.e. publicly available and
	* owner information) to the client.
	* @param role identifies the role requesting to be updated.
	**/

	public void resendAllData(String role);

	/**
	* Returns the size of the map describes in pixels. The coordinate system is built so that (0,0)
	* is in the upper left corner of the first pixel.
	* @return width-1,height-1 gives the coordinates to the bottom right corner of the last pixel.
	**/

	public Dimension getMapSize();

	/**
	* Returns the map as the content of a png file.
	**/

	public byte[] getMap();

	/**
	* Returns the type of icons linked to the different unit types and roles as arrays of
	* their content as found in png files.
	**/

	public Map getUnitTypeIcons();
}
