package talderix.server.startup;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Reads the roles of a game. Each role is a subtree
 * <code>role = { name = blue; };</code>; a role with <code>godseye = true;</code> sees the whole
 * map.
 */
public class RolesConf {
	private Set roles = new HashSet();
	private Set godseyeRoles = new HashSet();

	public RolesConf(Reader stream)
		throws IOException, SyntaxErrorException, ParseErrorException {
		PropertyTree tree = new PropertyTree();
		tree.parseStream(stream);
		Iterator subtrees = tree.getSubtreeList("role").iterator();
		while (subtrees.hasNext()) {
			PropertyTree roleTree = (PropertyTree)subtrees.next();
			String name = roleTree.getSingleString("name");
			// This is a set, so a role named twice is kept once.
			roles.add(name);
			// The key is optional, so the empty check comes first and a single string is read only
			// when the key is there. Any value other than true leaves the role ordinary.
			if (!roleTree.get("godseye").isEmpty()
			    && roleTree.getSingleString("godseye").equals("true"))
				godseyeRoles.add(name);
		}
	}

	/** All role names, godseye roles included. */
	public Set getRoles() { return roles; }

	/** The roles that see the whole map. */
	public Set getGodseyeRoles() { return godseyeRoles; }
}
