/*
 * A HashMap whose deepClone copies every entry into a new map of the same size, deep-cloning each
 * key and value that implements DeepCloneable and sharing the rest by reference.
 */
package talderix.server.startup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeepCloneHashMap extends HashMap implements DeepCloneable {
	
	DeepCloneHashMap() {
		super();
	}
	
	DeepCloneHashMap(int initialCapacity) {
		super(initialCapacity);
	}
	
	DeepCloneHashMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}
	
	DeepCloneHashMap(Map<?, ?> t) {
		super(t);
	}
	
	public DeepCloneable deepClone() {
		DeepCloneHashMap clone = new DeepCloneHashMap(this.size());
    	Iterator entries = entrySet().iterator();
    	
		while(entries.hasNext()) {
			Object key;
			Object value;
			Map.Entry key_value = (Map.Entry)entries.next();
			
			// Keys are cloned too, so a cloned key lands in the bucket given by the clone's own
			// hashCode.
			if (key_value.getKey() instanceof DeepCloneable)
				key = ((DeepCloneable)key_value.getKey()).deepClone();
			else
				key = key_value.getKey();
			
			if (key_value.getValue() instanceof DeepCloneable)
				value = ((DeepCloneable)key_value.getValue()).deepClone();
			else
				value = key_value.getValue();
				
			clone.put(key, value);
		}
		return clone;
	}
}
