package talderix.communication.server;

import talderix.communication.messages.Message;
import talderix.communication.messages.MessageQueue;
import talderix.server.core.Server;

import java.io.IOException;

/**
 *
 * A ClientConnectionHandler starts the threads which communicate with the client
 */
public class ClientConnectionHandler {
    private RoleConnection roleconnection;

    private ClientConnection connection;
    
    private DataOutputExchangeHandler DEHOutput;
    private DataInputExchangeHandler  DEHInput;
    
    private Thread outputThread;
    private Thread inputThread;
        
	/**
	 * The threads are only created here; nothing is read or sent until startThreads is called. The
	 * output handler is built first because the input handler needs it to answer pings.
	 */
	public ClientConnectionHandler(ClientConnection connection, Server server, RoleConnection roleconnection) {
        this.connection = connection;
        
		this.roleconnection = roleconnection;

		DEHOutput = new DataOutputExchangeHandler(new MessageQueue(), this.connection, server, this);
	    // Create the Output Thread..
	    outputThread = new Thread(DEHOutput);
	        
	    DEHInput = new DataInputExchangeHandler(this.connection, server, this, DEHOutput);
	    //Create the Input Thread
	    inputThread = new Thread(DEHInput);
	        
    }
    
    public ClientConnection getClientConnection() {
    	return connection;
    }
	public void startThreads() {
        inputThread.start();
        outputThread.start();
	}
	
	/**
	 * Send a message to this client
	 * @param msg Message to send
	 */
	public void sendMessage(Message msg) {
		// Send the message to the DataOutputExchanger which is then send
		DEHOutput.addMessageToQueue(msg);
	}
	
	/**
	 * Both threads can call this, so it can run more than once; removing a handler that is already
	 * gone leaves the vector unchanged. The handler is removed first so the role queues no more
	 * messages for it.
	 */
	public void connectionLost( String role, int id) {
        
		//remove the ClientConnection from the Connection
		roleconnection.remove(this);
		
		// Kill the Threads...
		DEHInput.kill();
		DEHOutput.kill();
		// Closing the stream closes the client's socket, which also ends a read that is waiting.
		try { connection.getDataInputStream().close(); } catch (IOException io_ex) {}
	}
}
