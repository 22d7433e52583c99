package talderix.communication.server;

import talderix.communication.messages.AcceptConnectionMessage;
import talderix.communication.messages.AvailableRolesMessage;
import talderix.communication.messages.DisconnectMessage;
import talderix.communication.messages.GetAvailableRolesMessage;
import talderix.communication.messages.GetMapMessage;
import talderix.communication.messages.JoinAsRoleMessage;
import talderix.communication.messages.MapMessage;
import talderix.communication.messages.Message;
import talderix.communication.messages.RejectConnectionMessage;
import talderix.communication.messages.StartGameMessage;
import talderix.server.core.ReferenceHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 *
 * Waits on a specified port and accepts new Connections to the server
 */
class NewClientListener implements Runnable {
	// Server Socket where the server waits for Clients to ask for connection.
	private ServerSocket server;
	/**
	 * These streams belong to the client whose handshake is in progress; each accept replaces
	 * them.
	 */
	private DataInputStream data_in;
	private DataOutputStream data_out;
	
	private ClientAmbassador started_by;
	
	/**
	 * Constructor
	 */
	public NewClientListener (ClientAmbassador started_by, int server_port) throws IOException {
		this.started_by = started_by;

		try {
			// Create the Server Socket
			server = new ServerSocket(server_port);
		} catch (IOException io_ex) {
			ReferenceHolder.err.println("NewClientListener(): Could not create ServerSocket");
			throw io_ex;
		}
	}
	
	/**
	 * Handshakes are handled one at a time on this thread, so later clients wait until the current
	 * one disconnects, starts or fails. The loop never ends.
	 */
	public void run() {
		Socket client = null; // Socket to accept a new client..
		
		// As Long as the server is running
		while(true) {
			String role = null;
			try {
				// Accept a connection
				client = this.accept();
				// No connection was accepted, so there are no streams of its own to use.
				if (client == null)
					continue;
	
				int run = 1;

				// So long as the persons is not connected...
				while(run != 0){
					
					// Make sure all data is written to the Socket 
					data_out.flush();
	
					// Read the Message
					Message msg = Message.read(data_in);
					// If we have to disconnect..
					if (msg instanceof DisconnectMessage) {
						// Stop the Loop and close the socket.
						client.close();
						run = 0;
					// If it was an "rolesleft"-message...
					} else if (msg instanceof GetAvailableRolesMessage) {
						// Send an updated amount of rolesleft.
						AvailableRolesMessage armsg = new AvailableRolesMessage(started_by.rolesLeft());
						armsg.write(data_out);
					// If it was an connectMessage..
					} else if (msg instanceof JoinAsRoleMessage){
						JoinAsRoleMessage jarmsg = (JoinAsRoleMessage)msg;
						// Accept or reject the role and remember it only if it was accepted
						if (connectToGame(client, jarmsg.role)) {
							role = jarmsg.role;
						} else {
							role = null;
						}
					} else if (msg instanceof GetMapMessage) {
						// If the client wants the map send it to him
						new MapMessage(started_by.getMapSize(), started_by.getMap(), started_by.getUnitTypeIcons()).write(data_out);
					} else if (msg instanceof StartGameMessage) {
						// If where coming with an start game - request here
						startGame(client, role);
					    run = 0;
					}
					else	// If it was an unknown message, throw an exception.
						throw (new Exception("Wrong message!"));
				}// End Inner While
			} catch (Exception e) {
				// drop this client, close its socket and wait for the next one
				try { client.close(); } catch (IOException io_ex) {}
			}
		}// End Outer While
	}

	public Socket accept() {
		try {
			Socket socket = server.accept();
			
			data_in= new DataInputStream(socket.getInputStream());
            data_out= new DataOutputStream(socket.getOutputStream());
		return socket;
		} catch (Exception e) {
			return null;
		}
	}

 	/**
 	 * Tells the client whether the requested role is accepted
 	 */
	private boolean connectToGame(Socket client, String role) throws Exception {
		if (started_by.acceptRole(role)) {
			(new AcceptConnectionMessage()).write(data_out);
			return true;
		}
		else {
			(new RejectConnectionMessage()).write(data_out);
			return false;
		}
	}
	
	/**
	 * The role is checked again when the game starts; a missing or refused role closes the socket.
	 * data_in has no buffer, so no bytes past the StartGameMessage are read before
	 * ClientConnection wraps the socket in new streams.
	 */
	private void startGame(Socket client, String role) {
		// Construct a new ClientConnection with the socket and working streams.
		try{
		if (role == null || !started_by.acceptRole(role)) {
			client.close();
			return;
		}
		int id = started_by.getAvailableId(role);
		ClientConnection cc = new ClientConnection(client, role, id);
		
		started_by.addClient(cc);
		} catch(Exception e) {
			// the client is neither registered nor kept: its socket is closed
			try { client.close(); } catch (IOException io_ex) {}
			return;
		}

	}
}
