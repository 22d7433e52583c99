package talderix.communication.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 *
 * There is one connection for each client.
 */
public class ClientConnection {
	private Socket socket;
	private BufferedOutputStream out;
	private BufferedInputStream in;
	private DataInputStream data_in;
	private DataOutputStream data_out;
	//Every ClientConnection has an id by which the server can distinguish it
	//from all other clients of the role
	private int id;		
	//every ClientConnection has a role - in fact it is a part of it
	private String role;

	/**
	 * Both streams get a 16384-byte buffer, so nothing written reaches the socket until the stream
	 * is flushed. The id only needs to differ from the other ids of the same role.
	 */
	public ClientConnection(Socket socket, String role, int id) throws IOException {
		this.socket = socket;
		this.id = id;
		this.role = role;
        try {
            in = new BufferedInputStream(this.socket.getInputStream(),16384);
            out = new BufferedOutputStream(this.socket.getOutputStream(),16384);
            data_in = new DataInputStream(in);
            data_out= new DataOutputStream(out);
        } catch(IOException io_ex) {
            throw io_ex;
        }
    }

    public int getId() {
    	return this.id;
    }
    
	public String getRole() {
		return this.role;
	}

	public DataOutputStream getDataOutputStream(){
		return this.data_out;
	}
	
	public DataInputStream getDataInputStream(){
		return this.data_in;
	}

}
