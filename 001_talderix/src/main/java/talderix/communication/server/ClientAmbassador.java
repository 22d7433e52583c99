/*
 * Translates server-side game events into protocol messages and routes them to every client
 * connected under a given role. It also answers the connection listener's questions about roles,
 * ids and the map. The constructor builds one RoleConnection per role definition, caches the map
 * bytes and size from the server, then starts a NewClientListener thread on the given port. During
 * a client's handshake the listener consults acceptRole, rolesLeft and getAvailableId, and finally
 * calls addClient, after which per-role sendMessage calls reach that client. Event methods look up
 * the role's RoleConnection by name, so the role must be one of those defined at construction.
 */
package talderix.communication.server;

import talderix.communication.messages.AbortAllClientActionsMessage;
import talderix.communication.messages.ActionBlockedMessage;
import talderix.communication.messages.ActionCompletedMessage;
import talderix.communication.messages.ActionFailedMessage;
import talderix.communication.messages.CoffeeBreakMessage;
import talderix.communication.messages.GameOverMessage;
import talderix.communication.messages.MapPointInvisibleMessage;
import talderix.communication.messages.MapPointsInvisibleMessage;
import talderix.communication.messages.MapUpdateMessage;
import talderix.communication.messages.MapUpdatesMessage;
import talderix.communication.messages.Message;
import talderix.communication.messages.TimeUpdateMessage;
import talderix.communication.messages.UnitDeletedMessage;
import talderix.communication.messages.UnitDestroyedMessage;
import talderix.communication.messages.UnitMessageMessage;
import talderix.communication.messages.UnitPositionUpdateMessage;
import talderix.communication.messages.UnitPropertyDeletedMessage;
import talderix.communication.messages.UnitPropertyUpdateMessage;
import talderix.communication.messages.UnitVisibleMessage;
import talderix.server.core.ActionDefinition;
import talderix.server.core.Client;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Server;
import talderix.server.visibility.Point;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 *
 * The ClientAmbassador is the connection between Server and ClientConnectionHandler.
 * It has access to the Server for a number of reasons.
 */
public class ClientAmbassador implements Client {
	//the server as far as the ambassador knows him...
	private Server server;
	//the Information about the role that is connected to it.
	private Hashtable roles;
	//the "theoretically existing roles"
	private Vector roledefs;
	//the byte array describing the map
	private byte[] initialMapRGB;
	//size of the map
	private Dimension mapSize; 
	
	/**
	 * Roles and cached map data are set up before the listener thread starts, so a client accepted
	 * right away already finds every role registered and the map available. If two definitions
	 * share a role name, the later put replaces the earlier RoleConnection.
	 */
	public ClientAmbassador(Vector roledefinitions, Server represented_server, int port) throws IOException {
		this.server = represented_server;
		this.roledefs = new Vector(roledefinitions);
		this.roles = new Hashtable( this.roledefs.size());
	
		for (int i = 0; i < roledefs.size(); i++) {
			RoleDefinition def = (RoleDefinition) roledefs.get(i);
			roles.put( def.role(), new RoleConnection( def.role(), server));
		}

		// The map bytes are read once here, and getMap keeps returning this same array for every
		// later client.
		this.initialMapRGB = represented_server.getMap();
		this.mapSize = this.server.getMapSize(); 

		try {
			// start listening on the port
			NewClientListener listener = new NewClientListener(this, port);

			// start the listener 
	        Thread ncl = new Thread(listener);
	        ncl.start();
		} catch(IOException e) {
			// The failure is logged and rethrown, so the caller gets no ambassador and no listener
			// thread is running.
			ReferenceHolder.err.println("ClientAmbassador(): Could not create NewClientListener");
			throw e;
		}
	}	
	
	/**
	 * Returns -1 for a role that has no definition, which keeps it apart from a defined role with
	 * zero clients.
	 */
	public int getNumberOfClients(String role) {
		if( roles.containsKey(role))
			return ((RoleConnection) roles.get(role)).getNumberOfClients();
		else
			return -1;
	}
	
	/**
	 * Sums the client counts over all roles, and is zero when no role has clients.
	 */
	public int getNumberOfClients() {
		int n = 0;
		Enumeration connections = roles.elements();
		while (connections.hasMoreElements()) {
			n += ((RoleConnection) connections.nextElement()).getNumberOfClients();
		}
		return n;
	}

	/**
	 * Delegates to the role's RoleConnection, which searches for the lowest unused id. The role
	 * name must be defined.
	 */
	public int getAvailableId( String role) {
		return ((RoleConnection) roles.get(role)).getAvailableId();
	}

	public Dimension getMapSize() {
		return this.mapSize;
	}
	
	public byte[] getMap() {
		return this.initialMapRGB;
	}
	
	public Map getUnitTypeIcons() {
		return this.server.getUnitTypeIcons();	
	}
	
	public void addClient( ClientConnection cc) {
		((RoleConnection) roles.get(cc.getRole())).add(cc);
	}
	
	/**
	 * A known role is accepted when its first matching definition is not unique, or when it is
	 * unique and currently has no client. For example, a unique role with one connected client is
	 * refused.
	 */
	public boolean acceptRole( String role) {
		int i;
		
		if (!roles.containsKey(role))
			return false;
		
		for (i = 0; i < roledefs.size(); i++) {
			if (role.equals( ((RoleDefinition) roledefs.get(i)).role())) {
				if ( ((RoleDefinition) roledefs.get(i)).isUnique()) {
					// if only one client per role is allowed:
					// evaluate if a role can be accepted...
					return (((RoleConnection) roles.get(role)).getNumberOfClients() == 0);
				} else {
					// otherwise the role accepted in any case
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Concatenates each role's description in the Hashtable's enumeration order, which has no
	 * fixed relation to the definition order.
	 */
	public String whoIsConnected() {
		String s = "";

		Enumeration connections = roles.elements();
		while (connections.hasMoreElements()) {
			s = new StringBuffer().append(s).append(((RoleConnection) connections.nextElement()).whoIsConnected()).toString();
		}
		
		return s;
	}
	/**
	 * Lists the role names a new client could join right now, using the same test as acceptRole.
	 * Duplicated names collapse in the set.
	 */
	public Set rolesLeft() {
		Set roles = new HashSet();
		for (int i = 0; i < roledefs.size(); i++) {
			if (this.acceptRole( ((RoleDefinition) roledefs.get(i)).role())) {
				roles.add( ((RoleDefinition) roledefs.get(i)).role());
			}
		}
		return roles;
	}

	public void connectionLost(String role, int id) {
	}
		    
	public void unitVisible(String role, int id, String unittype, String owner, double x, double y, Set abilities, Set definitions, Map properties) {
		UnitVisibleMessage msg = new UnitVisibleMessage( id, unittype, owner, x, y, abilities, definitions, properties);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}
	
	/**
	 * Leaving a role's view is sent as a UnitDeletedMessage, while unitDeleted below sends a
	 * UnitDestroyedMessage.
	 */
	public void unitInvisible(String role, int id) {
		UnitDeletedMessage msg = new UnitDeletedMessage( id);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}
	
	public void unitDeleted(String role, int id) {
		UnitDestroyedMessage msg = new UnitDestroyedMessage( id);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}
	
	public void unitMoved(String role, int id, double newX, double newY) {
		UnitPositionUpdateMessage msg = new UnitPositionUpdateMessage( id, newX, newY);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}
	
	public void unitPropertyChanged(String role, int id, String key, String value) {
		Message msg;
		// A null value means the property was removed, so a deletion message carrying only the key
		// is sent instead of an update.
		if (value == null) {
			msg = new UnitPropertyDeletedMessage( id, key);
		} else {
			msg = new UnitPropertyUpdateMessage( id, key, value);
		}
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}

	public void unitActionBlocked(String role, int id, ActionDefinition ad, boolean blocked){
		ReferenceHolder.debug.println(new StringBuffer().append("unitActionBlocked(").append(role).append(", ").append(id).append(", ").append(ad).append(", ").append(blocked).append(")").toString());
		// The action definition is flattened into name, description and argument type, so the
		// message does not carry the ActionDefinition object.
		ActionBlockedMessage msg = new ActionBlockedMessage(id, ad.getName(), ad.getDescription(), ad.getArgumentType(), blocked);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}

	/**
	 * Sends a single-cell map change. The list variant below batches many cells into one message.
	 */
	public void automatonHasState(String role, int x, int y, Color RGBvalue) {
		MapUpdateMessage msg = new MapUpdateMessage( x, y, RGBvalue);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}
	
	public void automatonInvisible(String role, int x, int y) {
		MapPointInvisibleMessage msg = new MapPointInvisibleMessage( x, y);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}

	public void actionCompleted(String role, int id) {
		ActionCompletedMessage msg = new ActionCompletedMessage( id);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}

	public void actionFailed(String role, int id) {
		ActionFailedMessage msg = new ActionFailedMessage( id);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}

	/**
	 * Packs each point into 11 bytes, big-endian: four for x, four for y, and three for red, green
	 * and blue, with alpha dropped. colors must hold at least as many entries as positions,
	 * matched by order. Example: point (3, 258) with color 0xFF102030 gives 0,0,0,3, 0,0,1,2,
	 * 0x10,0x20,0x30.
	 */
	public void automatonsHasState(String role, List positions, List colors) {
		// create the byte array for the message
		byte[] statelist = new byte[11*positions.size()];
		Iterator position = positions.iterator();
		Iterator color = colors.iterator();
		Point p;
		int i = 0,col;
		while (position.hasNext()){
			p = (Point) position.next();
			col = ((Color) color.next()).getRGB();
			statelist[i*11+0] = (byte) (p.x >> 24); 
			statelist[i*11+1] = (byte) (p.x >> 16); 
			statelist[i*11+2] = (byte) (p.x >> 8); 
			statelist[i*11+3] = (byte) (p.x);
			statelist[i*11+4] = (byte) (p.y >> 24); 
			statelist[i*11+5] = (byte) (p.y >> 16); 
			statelist[i*11+6] = (byte) (p.y >> 8); 
			statelist[i*11+7] = (byte) (p.y);
			statelist[i*11+8] = (byte) (col >> 16); 
			statelist[i*11+9] = (byte) (col >> 8); 
			statelist[i*11+10] = (byte) (col);
			i++;
		}
				
		MapUpdatesMessage msg = new MapUpdatesMessage(statelist);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}
	
	/**
	 * Uses the same coordinate layout as automatonsHasState but 8 bytes per point, since only x
	 * and y are sent. An empty list yields an empty array.
	 */
	public void automatonsInvisible(String role, List positions) {
		// create the byte array for the message
		Point p;
		Iterator positionlist = positions.iterator();
		byte[] state = new byte[8*positions.size()];
		int i = 0;
		
		while (positionlist.hasNext()) {
			p = (Point) positionlist.next();
			state[i*8] = (byte) (p.x >> 24);
			state[i*8+1] = (byte) (p.x >> 16);
			state[i*8+2] = (byte) (p.x >> 8);
			state[i*8+3] = (byte) (p.x);
			state[i*8+4] = (byte) (p.y >> 24);
			state[i*8+5] = (byte) (p.y >> 16);
			state[i*8+6] = (byte) (p.y >> 8);
			state[i*8+7] = (byte) (p.y);
			i++;
		}
		
		MapPointsInvisibleMessage msg = new MapPointsInvisibleMessage(state);
		((RoleConnection) roles.get(role)).sendMessage(msg);
	}

	public void unitMessage(String role, int id, String msg){
		UnitMessageMessage umm = new UnitMessageMessage(id, msg);
		((RoleConnection) roles.get(role)).sendMessage(umm);
	}

	public void abortAllActions(String role, int unitid){
		AbortAllClientActionsMessage aaam = new AbortAllClientActionsMessage(unitid);
		((RoleConnection) roles.get(role)).sendMessage(aaam);
	}

	/**
	 * One message object is built and handed to every role's clients, so all clients receive the
	 * same instance.
	 */
	public void gameOver(String message) {
		GameOverMessage msg = new GameOverMessage(message);
		Collection col = roles.values();
		Iterator iter = col.iterator();
		RoleConnection rc;
		while(iter.hasNext()){
			rc = (RoleConnection) iter.next();
			rc.sendMessage(msg);
		}
	}
	
	public void coffeeBreak(String message) {
		CoffeeBreakMessage msg = new CoffeeBreakMessage(message);
		Collection col = roles.values();
		Iterator iter = col.iterator();
		RoleConnection rc;
		while(iter.hasNext()){
			rc = (RoleConnection) iter.next();
			rc.sendMessage(msg);
		}
	}

	/**
	 * Broadcasts like gameOver, reaching every client of every role.
	 */
	public void timeUpdate(String time) {
		Iterator iterator = roles.values().iterator();
		TimeUpdateMessage tum = new TimeUpdateMessage(time);
		while (iterator.hasNext()){
			((RoleConnection) iterator.next()).sendMessage(tum);
		}
	}
}
