/*
 * Holds a role name and whether ClientAmbassador lets at most one client join it at once.
 */
package talderix.communication.server;

public class RoleDefinition {
	private String rolename;
	private boolean unique; 
	
	public RoleDefinition(String rolename, boolean unique) {
		this.rolename = rolename;
		this.unique = unique;
	}

	public boolean isUnique() {
		return unique;
	}
	
	public String role() {
		return rolename;
	}

}
