/*
 * A LinkedList whose deepClone builds a new list in the same order, deep-cloning DeepCloneable
 * elements and copying other element references, so nested structures are cloned recursively.
 */
package talderix.server.startup;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class DeepCloneLinkedList extends LinkedList
	implements DeepCloneable {
    
	DeepCloneLinkedList() {
		super();
	}
	
	DeepCloneLinkedList(Collection<?> c) {
		super(c);
	}
	
	public DeepCloneable deepClone() {
		DeepCloneLinkedList clone = new DeepCloneLinkedList();
		Iterator items = iterator();
		while(items.hasNext()) {
			Object item = items.next();
			if (item instanceof DeepCloneable)
				clone.add(((DeepCloneable)item).deepClone());
			else
				clone.add(item);
		}
		return clone;
	}
}
