package talderix.communication.server;

import talderix.communication.messages.Message;
import talderix.server.core.Server;

import java.util.Vector;

/**
 *
 * Each RoleConnection stores the connections to all the clients that connected with a specific role
 */
public class RoleConnection {
	private Vector clients;
	private String role_name;
	private Server server;
	
	public RoleConnection(String role_name, Server server) {
		clients = new Vector();
		this.role_name = new String(role_name);
		this.server = server;
	}
	
	public int getNumberOfClients() {
		return clients.size();
	}
	
	/**
	 * getAvailableId
	 * This method finds an unused id of this role connection.
	 */
	public int getAvailableId(){
		int retval = 0;
		// true marks an id that is still free
		boolean free[] = new boolean[1000];
		int i=0;
		
		for(i = 0; i < 1000; ++i){
			free[i] = true;
		}
		
		for(i = 0; i < clients.size(); ++i){
			free[((ClientConnectionHandler)clients.get(i)).getClientConnection().getId()] = false;
		}
		
		for(i = 0; i < 1000; ++i){
			if(free[i] == true) return i;
		}
		
		return -1;
	}
	
	/**
	 * The handler is listed before its threads start, so messages for this role reach it from the
	 * start.
	 */
	public void add(ClientConnection cc) {
		ClientConnectionHandler cch = new ClientConnectionHandler(cc, server, this);
		clients.add(cch);
		cch.startThreads();
	}
	
	public void remove(ClientConnectionHandler cch){
		clients.remove(cch);
	}
	
	public String whoIsConnected() {
		String s = "";

		for (int i = 0; i < clients.size(); i++) {
			ClientConnection cc = ((ClientConnectionHandler) clients.get(i)).getClientConnection();
			s = new StringBuffer().append(s).append(cc.getRole()).append(Integer.toString(cc.getId())).append(" ").toString();
		}
		
		return s;
	}
	/**
	 * The same message object is queued for every client of this role.
	 */
	public void sendMessage(Message msg){
		ClientConnectionHandler cch;

		for(int i = 0; i < clients.size(); ++i){
			cch = ((ClientConnectionHandler)clients.get(i));
			cch.sendMessage(msg);
		}
	}
}
