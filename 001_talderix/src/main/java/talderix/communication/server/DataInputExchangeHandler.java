package talderix.communication.server;

import talderix.communication.messages.AbortActionMessage;
import talderix.communication.messages.AbortGameMessage;
import talderix.communication.messages.ActionOnPositionMessage;
import talderix.communication.messages.ActionOnUnitMessage;
import talderix.communication.messages.ActionOnVoidMessage;
import talderix.communication.messages.Message;
import talderix.communication.messages.PingReplyMessage;
import talderix.communication.messages.StartGameMessage;
import talderix.server.core.Server;

/**
 *
 * This class is responseable for receiving messages and sending them to the server to act accordingly
 */
public class DataInputExchangeHandler implements Runnable {
    private Server server;
    private ClientConnection connection;
    private boolean disconnect;
    private DataOutputExchangeHandler DEHOutput;

    private ClientConnectionHandler i_am_working_for;
    
	public DataInputExchangeHandler(ClientConnection connection, Server server, ClientConnectionHandler i_am_working_for, DataOutputExchangeHandler DEHOExchanger) {
        this.connection = connection;
        
        this.server = server;
        this.i_am_working_for = i_am_working_for;
        
        this.disconnect = false;

		this.DEHOutput = DEHOExchanger;
    }
    
    /**
     * The Executable Part of the Class
     */
	public void run() {
		while(!this.disconnect) {
			try {
				// Read a new Message from the Reader
				Message msg = Message.read(this.connection.getDataInputStream());
				
				// HandleMessage will handle the object accordingly to its type..
				this.handleMessage(msg);				
			} catch(Exception io_ex) {
				// if e.g. Socket Exception or System Exception...
				this.abortGame();
				return;
			}
		    java.lang.Thread.yield();
		}
	}
    
	/**
	 * Handling depending on Messagetype.
	 * Different action in each case.
	 */	
	private void handleMessage(Message msg) {
		try {
		    if (msg instanceof PingReplyMessage) {
		        this.acknowledgePingReply();
		    }
		    else if (msg instanceof AbortGameMessage) {
		        this.abortGame();
		    }
		    else if (msg instanceof ActionOnVoidMessage) {
		        ActionOnVoidMessage aovm = (ActionOnVoidMessage)msg;
		        this.server.actionOnVoid(this.connection.getRole(), aovm.getId(),aovm.getHandle(),aovm.getActionHandle());
		    }
		    else if (msg instanceof ActionOnUnitMessage) {
				ActionOnUnitMessage aoum = (ActionOnUnitMessage) msg;
		        this.server.actionOnUnit(this.connection.getRole(), aoum.getId(), aoum.getHandle(), aoum.getActionHandle(), aoum.getTargetHandle());
		    }
		    else if (msg instanceof ActionOnPositionMessage) {
		        ActionOnPositionMessage aopm = (ActionOnPositionMessage)msg;
		        this.server.actionOnPosition(this.connection.getRole(), aopm.getId(), aopm.getHandle(), aopm.getActionHandle(), aopm.getX(), aopm.getY());
		    }
		    else if (msg instanceof AbortActionMessage) {
		        AbortActionMessage aam = (AbortActionMessage)msg;
		        this.server.abortAction(this.connection.getRole(),aam.getId());
		    }
		    else if (msg instanceof StartGameMessage) {
		        // A StartGameMessage on a running connection makes the server send all data for
		        // the role again.
		        this.server.resendAllData( this.connection.getRole());
		    }
		    else	// If it was an unknown message, throw an exception.
		    	throw (new Exception("Wrong message!"));
		} catch (Exception e) {
		    // catch all exceptions raised while handling the message
		    e.printStackTrace(System.out);
		    this.abortGame();
		}
	}

	/**
	 * If a ping was received notify that a new message arrived
	 */
	private void acknowledgePingReply() throws Exception {
		synchronized( this.DEHOutput.pingSyncObject)
		{
			this.DEHOutput.pingSyncObject.notifyAll();
		}
	}

    /**
     * This function is called whenever an Abort is occuring.
     */	
	public void abortGame() {
		this.i_am_working_for.connectionLost(connection.getRole(), this.connection.getId());
	}
	
	public void kill() {
		this.disconnect = true;
	}
}
