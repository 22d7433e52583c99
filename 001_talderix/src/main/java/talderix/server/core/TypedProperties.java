package talderix.server.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
* <p>A special data type that can be used to store properties as is convenient.
* They can either be used as a super class or as a data member. Thus, you can subclass
* Unit and let TypedProperties simply lurk in the background. Or you can add a TypedProperties
* data member to Unit.</p>
* <p>TypedProperties implements Map and can thus be used exactly like a Map.</p>
**/

public class TypedProperties implements Map {

	// contains the properties
	private Map properties;
	// contains the property types
	private Map propertyTypes;

	public static final String TYPE_DOUBLE = "DOUBLE";
	public static final String TYPE_INT = "INT";
 	public static final String TYPE_STRING = "STRING";
 	public static final String TYPE_UNDEFINED = "UNDEFINED";

 	/**
 	* Constructs an empty object.
 	**/

 	public TypedProperties() {
		// Two parallel maps keyed by the same property name; every mutator must update both or
		// type lookups go stale.
		properties = new HashMap();
		propertyTypes = new HashMap();
	}

	/**
	* Constructs a copy of the specified TypedProperties.
	 **/

 	public TypedProperties(TypedProperties props) {
		this();
		// putAll copies entries into fresh maps, so later set or remove calls on either object
		// leave the other alone; the values themselves are shared.
		loadProperties(props);
	}

	// publicly accessible methods

	/**
	* <p>Adds a named property with associated double to the set of properties.</p>
	* <p>Note: overloading of methods is used to extend the setProperty methods
	 * to different data types.</p>
 	 **/

 	public void setProperty(String property, double d) {
		setProperty(property, new Double(d), TYPE_DOUBLE);
	}

	/**
	* <p>Adds a named property with associated int to the set of properties.</p>
	* <p>Note: overloading of methods is used to extend the setProperty methods
	 * to different data types.</p>
 	 **/

 	public void setProperty(String property, int i) {
		setProperty(property, new Integer(i), TYPE_INT);
	}

	/**
	* <p>Adds a named property with associated String to the set of properties.</p>
	* <p>Note: overloading of methods is used to extend the setProperty methods
	 * to different data types.</p>
 	 **/

 	public void setProperty(String property, String s) {
		setProperty(property, s, TYPE_STRING);
	}

	/**
	* <p>Adds a named property with associated object to the set of properties.
	* To be used when basic standard types cannot be used. The specified type
	* should be the actual type of the object.
	 * </p>
 	 **/

 	public void setProperty(String property, Object obj, String type) {
		// Overwriting an existing property also replaces its type, so a property set as INT and
		// then as STRING becomes STRING.
		properties.put(property, obj);
		propertyTypes.put(property, type);
	}

	/**
	* Returns the object associated with the specified property.
 	**/

 	public Object getProperty(String property) {
		return properties.get(property);
	}

	/**
	* Returns the type of object associated with the specified property.
 	**/

 	public String getPropertyType(String property) {
		return (String)propertyTypes.get(property);
	}

	/**
	* Convenience method.
	 * If the property does not exist or is not of specified type a
	 * a NoSuchElementException will be thrown.
	 * @throws NoSuchElementException if the property does not exist or is not of specified type.
 	 */

 	public double getDoubleProperty(String property) {
		return ((Double)getPropertyOfType(property, TYPE_DOUBLE)).doubleValue();
	}

	/**
	* Convenience method.
	* @throws NoSuchElementException if the property does not exist or is not of specified type.
  	 */

 	public int getIntProperty(String property) {
		return ((Integer)getPropertyOfType(property, TYPE_INT)).intValue();
	}

	/**
	* Convenience method.
	* @throws NoSuchElementException if the property does not exist or is not of specified type.
  	 */

 	public String getStringProperty(String property) {
		return (String)getPropertyOfType(property, TYPE_STRING);
	}

	public Object get(Object key) {
		// Keys go through toString, so a null key throws NullPointerException here.
		return getProperty(key.toString());
	}

	public boolean isEmpty() {
		return properties.isEmpty();
	}

	/**
 	* Loads another set of properties into the current set of properties.
 	**/

 	public void loadProperties(TypedProperties props) {
		properties.putAll(props.properties);
		propertyTypes.putAll(props.propertyTypes);
	}

	/**
	* Removes the property from this set of properties and returns it.
 	**/

 	public Object removeProperty(String property) {
		Object obj = getProperty(property);
		properties.remove(property);
		propertyTypes.remove(property);
		return obj;
	}

	/**
	* Clears all the data.
 	**/

 	public void clear() {
		properties.clear();
		propertyTypes.clear();
	}

 	public boolean containsKey(Object key) {
		// Unlike get, the key is passed as is, so a non-String key equal by text to a property is
		// not found here.
		return properties.containsKey(key);
	}

 	public boolean containsValue(Object value) {
		return properties.containsValue(value);
	}

	/**
	 * These views come only from the value map and carry no types; removing through them would
	 * leave stale type entries.
	 */
	public Set entrySet() {
		return properties.entrySet();
	}

	/**
	 * Two instances are equal only if both values and types match; comparing with a plain Map is
	 * always false.
	 */
	public boolean equals(Object o) {
		if (o instanceof TypedProperties) {
			TypedProperties other = (TypedProperties)o;
			return properties.equals(other.properties) && propertyTypes.equals(other.propertyTypes);
		}
		return false;
	}

	public int hashCode() {
		return properties.hashCode() ^ propertyTypes.hashCode();
	}

	public Set keySet() {
		return properties.keySet();
	}

	/**
	* Sets the key as property. The value becomes its associated property. The type becomes unknown.
 	 */

 	public Object put(Object key, Object value) {
		String property = key.toString();
		Object old = getProperty(property);
		// Values stored through the Map interface are typed UNDEFINED, so the typed getters later
		// throw NoSuchElementException for them.
		setProperty(property, value, TYPE_UNDEFINED);
		return old;
	}

	/**
	* Adds all properties from the incoming map. If these properties already exist they
	 * will be replaced. The type becomes unknown.
 	 */

 	public void putAll(Map t) {
		Iterator iterator = t.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	* Removes the property belonging to the key.
 	**/

 	public Object remove(Object key) {
		return removeProperty(key.toString());
	}

	public int size() {
		return properties.size();
	}

	public Collection values() {
		return properties.values();
	}

	// private helper methods

	private Object getPropertyOfType(String property, String type) {
		// A missing property has a null type, which never equals the requested type, so absence
		// and type mismatch both throw the same exception.
		if (type.equals(getPropertyType(property))) {
			return getProperty(property);
		} else {
			throw new NoSuchElementException("There was no property named "+property+" of type "+type+".");
		}
	}
}
