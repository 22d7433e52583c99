package talderix.server.core;

import talderix.server.actionprocessor.ActionProcessor;
import talderix.server.automaton.AutomatonMap;
import talderix.server.clock.Clock;
import talderix.server.clock.TimeString;
import talderix.server.qmanager.QManager;
import talderix.server.referee.Referee;
import talderix.server.unitmanager.UnitManager;
import talderix.server.visibility.VisibilityFilter;
import talderix.server.visibility.VisibilityInfo;

import java.io.BufferedReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

/**
* Holds static references to most classes "contained" in the server.
**/
public class ReferenceHolder {

	/**
	* Standard input from keyboard.
	**/

	public static BufferedReader in;

	/**
	* Error (and other notices not to be sent to clients) stream.
	**/
	public static PrintWriter out;

	/**
	* Where debug messages from all servers are sent.
	**/
	public static PrintWriter log;

	/**
	* Where debug messages from the Timer are sent.
	**/
	public static PrintWriter debug;

	/**
	* Where error messages from all servers can be sent.
	**/
	public static PrintWriter err;

	/**
	* References to servers, collections, etc. Accessed through the static getters.
	**/

	private static UnitManager unitManager;
	/**
	 * All of these start null; any getter returns null until its setter has been called during
	 * server start-up.
	 */
	private static QManager qManager;
	private static VisibilityFilter visibilityFilter;
	private static VisibilityInfo visibilityInfo;
	private static ActionProcessor actionProcessor;
	private static AutomatonMap automatonMap;
	private static Server comServer;
	/**
	 * Class loader used to load the game's own classes.
	 */
	private static ClassLoader gameClassLoader;
	private static Clock clock;
	private static TimeString timeString;
	private static String gameName;
	private static String gameDescription;
	private static Referee referee;
	private static Client client;

	// replay logging
	// output stream
	public static ObjectOutputStream replayLog;
	// if true, provides functionality for logging the actual visibility so as to allow replay
	public static boolean replayMode;
	// true if user selects to view the paths of units
	public static boolean markRoute;
	// name of the replay data file
	public static String replayDataFile;


	// initializers

	public static void setAutomatonMap(AutomatonMap automatonMap) {
		ReferenceHolder.automatonMap = automatonMap;
	}

	public static void setActionProcessor(ActionProcessor actionProcessor) {
		ReferenceHolder.actionProcessor = actionProcessor;
	}

	public static void setUnitManager(UnitManager unitManager) {
		ReferenceHolder.unitManager = unitManager;
	}

	public static void setQManager(QManager qManager) {
		ReferenceHolder.qManager = qManager;
	}

	public static void setComServer(Server comServer) {
		ReferenceHolder.comServer = comServer;
	}

	public static void setVisibilityFilter(VisibilityFilter visibilityFilter) {
		ReferenceHolder.visibilityFilter = visibilityFilter;
	}

	public static void setVisibilityInfo(VisibilityInfo visibilityInfo) {
		ReferenceHolder.visibilityInfo = visibilityInfo;
	}

	public static void setClock(Clock clock) {
		ReferenceHolder.clock = clock;
	}

	public static void setTimeString(TimeString timeString) {
		ReferenceHolder.timeString = timeString;
	}

	public static void setGameName(String gameName) {
		ReferenceHolder.gameName = gameName;
	}

	public static void setGameDescription(String gameDescription) {
		ReferenceHolder.gameDescription = gameDescription;
	}

	public static void setGameClassLoader(ClassLoader gameClassLoader) {
		ReferenceHolder.gameClassLoader = gameClassLoader;
	}

	public static void setReferee(Referee referee) {
		ReferenceHolder.referee = referee;
	}

	public static void setClient(Client client) {
		ReferenceHolder.client = client;
	}

	// inspectors

	public static AutomatonMap getAutomatonMap() {
		return automatonMap;
	}

	public static ActionProcessor getActionProcessor() {
		return actionProcessor;
	}

	public static UnitManager getUnitManager() {
		return unitManager;
	}

	public static QManager getQManager() {
		return qManager;
	}

	public static Server getComServer() {
		return comServer;
	}

	public static VisibilityFilter getVisibilityFilter() {
		return visibilityFilter;
	}

	public static VisibilityInfo getVisibilityInfo() {
		return visibilityInfo;
	}

	public static ClassLoader getGameClassLoader() {
		return gameClassLoader;
	}

	public static Clock getClock() {
		return clock;
	}

	public static TimeString getTimeString() {
		return timeString;
	}

	public static String getGameName() {
		return gameName;
	}

	public static String getGameDescription() {
		return gameDescription;
	}

	public static Referee getReferee() {
		return referee;
	}

	public static Client getClient() {
		return client;
	}

	public static ObjectOutputStream getReplayLog() {
		return replayLog;
	}

	public static boolean inReplayMode() {
		return replayMode;
	}

	public static String getDefaultReplayLogName() {
		// Default file name for the replay data when no other name is chosen.
		return "replayData.data";
	}

	/**
	* Returns whether the unit route should be shown
	**/

	public static boolean getMarkRoute() {
		// Reads the public flag directly, so a change made anywhere is seen at once.
		return markRoute;
	}

	/**
	* Returns name of the replay data file
	**/

	public static String getReplayDataFile() {
		return replayDataFile;
	}
}
