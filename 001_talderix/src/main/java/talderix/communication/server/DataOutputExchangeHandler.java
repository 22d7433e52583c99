package talderix.communication.server;

import talderix.communication.messages.Message;
import talderix.communication.messages.MessageQueue;
import talderix.server.core.Server;

/**
 *
 * This class is responseable for sending messages and receiving their confirmation to disconnect or get an action-message.
 */
public class DataOutputExchangeHandler implements Runnable {
    /**
     * Monitor shared with the input handler for ping replies.
     */
    public Boolean pingSyncObject;	
    
	private MessageQueue messages_to_send;
    private ClientConnection connection;
    private volatile boolean disconnect;
    
    private ClientConnectionHandler i_am_working_for;
    
    private Server server;
    
	public DataOutputExchangeHandler(MessageQueue msgqueue, ClientConnection connection, Server server, ClientConnectionHandler i_am_working_for) {
		messages_to_send = msgqueue;
		this.connection = connection;
		this.server = server;
		
		this.i_am_working_for = i_am_working_for;
		this.disconnect = false;
		
		// new Boolean makes an instance of its own, so this lock is not shared with Boolean.TRUE.
		this.pingSyncObject = new Boolean(true);
	}
    /**
     * Adds a Message to the Output Queue
     * @param message The Message
     */
    public void addMessageToQueue(Message message) {
        // Synchronize the Object for multithreading
        synchronized(this.messages_to_send) {
			// Add the Object to the Queue
			this.messages_to_send.add(message);
			
			// Cancel the pending WAIT message
			this.messages_to_send.notifyAll();
        }	        
    }
    
	/**
	 * run
	 * As long as the Thread is running wait until the queue is filled again.
	 */
	public void run() {
		// Only taking the message is done under the lock; the socket write comes after it, so
		// threads adding messages are not held up by a slow client.
		while(!this.disconnect) {
			try {
				Message message = null;
				
				// MUST BE SYNCHRONIZED !!!
				// Synchronize the Object for multithreading
				synchronized(this.messages_to_send) {
					// If the Queue is empty, wait till a message arrives or kill is called
					if (this.messages_to_send.isEmpty() && !this.disconnect)
						this.messages_to_send.wait();
					
					// Take the item out of the queue
					message = this.messages_to_send.get();
				}
				
				// If there is a message to send
				if (message != null) {
					// Write it to the Output Stream.
					this.sendMessage(message);
				}		        

			} catch (Exception e) {	
                e.printStackTrace(System.out);
				this.abortGame();
				break;
			}
		    java.lang.Thread.yield();
        }
	}

    /**
     * Only call if the game needs to be aborted, if an exception occured and to notify the handler a visitor left the game. 
     */
	public void abortGame() {
		this.i_am_working_for.connectionLost(this.connection.getRole(), this.connection.getId());
	}
	
	public void kill() {
		this.disconnect = true;
		// Wakes run() from its wait on the empty queue, so the thread ends.
		synchronized(this.messages_to_send) {
			this.messages_to_send.notifyAll();
		}
	}
	/**
	 * Flushed after every message because the output stream is buffered.
	 */
	private void sendMessage(Message msg) throws Exception {
		msg.write(connection.getDataOutputStream());
		connection.getDataOutputStream().flush();
	}
	
	/**
	 * Blocks until the input thread receives a PingReplyMessage.
	 */
	private void ping() throws Exception {
		connection.getDataOutputStream().writeInt(10);
		connection.getDataOutputStream().flush();
		synchronized(this.pingSyncObject) {
			pingSyncObject.wait();
		}
	}
}
