package talderix.server.startup;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is used by the server to parse startup files.
 */
public class PropertyTree implements DeepCloneable {
	/**
	 * Each key maps to a DeepCloneLinkedList of values, in the order they were added; repeating a
	 * key appends, not replaces.
	 */
	private DeepCloneHashMap propertyMap;
	private DeepCloneHashMap variableMap;
	/**
	 * Enclosing trees searched by getVariable; one tree can have several after "+" merges.
	 */
	private LinkedList parents;
	
	public PropertyTree() {
		this(null);
	}
	
	private PropertyTree(PropertyTree parent) {
		propertyMap = new DeepCloneHashMap();
		variableMap = new DeepCloneHashMap();
		parents = new DeepCloneLinkedList();
		
		if (parent != null)
			parents.add(parent);
	}
	
	/**
	 * Use get() to get a property.
	 * @param key Name of property
	 * @return A list of the values of the property.
	 */
	public List get(String key) {
		DeepCloneLinkedList value;
		// A non-list entry is treated as absent, so callers always get a list, empty if the key is
		// undefined.
		try { value = (DeepCloneLinkedList)propertyMap.get(key); } 
		catch (ClassCastException e) { value = null; }
		if (value == null)
			value = new DeepCloneLinkedList();
		return value;
	}
	
	/**
	 * Use getVariable() to get a variable
	 * from this property tree or its parents.
	 * The variables are used to make the
	 * configuration files easier to write.
	 * @param key Name of property
	 * @return A copy of the list of the values of the variable.
	 */
	public List getVariable(String key) {
		List value;
		java.util.Iterator parentList;
		Object stored = variableMap.get(key);
		// The stored list is deep-cloned so callers can change the result without altering the
		// variable.
		try { value = stored == null ? null : (List)
		            ((DeepCloneable)stored).deepClone(); }
		catch (ClassCastException e) { value = null; }
		if (value == null) {
			parentList = parents.iterator();
			// Parents are all searched in order and the last one that defines the key wins.
			while (parentList.hasNext()) {
				PropertyTree parent = (PropertyTree)parentList.next();
				List parentValue = parent.getVariable(key);
				// An empty result from a parent counts as undefined, so it keeps what an earlier
				// parent gave.
				if (parentValue.size() > 0)
					value = parentValue;
			}
		}
		if (value == null)
			value = new DeepCloneLinkedList();
		return value;
	}
	
	/** A utility method for getting the single value
	 *  of a property. If there are multiple or no values
	 *  an error message will be thrown.
	 * @param key Name of property.
	 * @return The single value.
	 * @throws ParseErrorException If none or multiple values exist.
	 */
	public Object getSingle(String key) throws ParseErrorException {
		List list = get(key);
		if (list.size() > 1)
			throw new ParseErrorException("Multiple definitions of "
				+ key + "!");
		if (list.size() == 0)
			throw new ParseErrorException(key + " not defined!");
		return list.get(0);
	}
	
	/** A utility method for getting the value of a single integer
	 *  property. If the property is not a single integer, an
	 *  error message will be thrown.
	 * @param key Name of integer property.
	 * @return The integer value of the property.
	 * @throws ParseErrorException If there is not exactly one
	 * instance of the property or if the property value is not an integer.
	 */
	public int getSingleInt(String key) throws ParseErrorException {
		// A subtree value raises ClassCastException, reported the same way as a malformed number.
		try { return Integer.parseInt((String)getSingle(key)); }
		catch (NumberFormatException e) {
			throw new ParseErrorException(key + " is not an integer!"); }
		catch (ClassCastException e) {
			throw new ParseErrorException(key + " is not an integer!"); }
	}
	
	/** A utility method for getting the value of a single double
	 *  property. If the property is not a single double, an
	 *  error message will be thrown.
	 * @param key Name of double property.
	 * @return The double value of the property.
	 * @throws ParseErrorException If there is not exactly one
	 * instance of the property or if the property value is not a number.
	 */
	public double getSingleDouble(String key) throws ParseErrorException {
		try { return Double.parseDouble((String)getSingle(key)); }
		catch (NumberFormatException e) {
			throw new ParseErrorException(key + " is not a number!"); }
		catch (ClassCastException e) {
			throw new ParseErrorException(key + " is not a number!"); }
	}
	
	/** A utility method for getting the value of a single string
	 *  property. If the property is not a single string, an
	 *  error message will be thrown.
	 * @param key Name of string property.
	 * @return The string value of the property.
	 * @throws ParseErrorException If there is not exactly one
	 * instance of the property or if the property value is not a string.
	 */
	public String getSingleString(String key) throws ParseErrorException {
		try { return (String)getSingle(key); }
		catch (ClassCastException e) {
			throw new ParseErrorException(key + " is not a string!"); }
	}
	
	/** A utility method for getting the value of a single
	 *  subtree property. If the property is not a single subtree,
	 *  an error message will be thrown.
	 * @param key Name of subtree property.
	 * @return The subtree value of the property.
	 * @throws ParseErrorException If there is not exactly one
	 * instance of the property or if the property value is not a subtree.
	 */
	public PropertyTree getSingleSubtree(String key) throws ParseErrorException {
		try { return (PropertyTree)getSingle(key); }
		catch (ClassCastException e) {
			throw new ParseErrorException(key + " is not a subtree!"); }
	}
	
	/** A utility method for getting the value of an integer list
	 *  property. If the property is not an integer list,
	 *  an error message will be thrown.
	 * @param key Name of integer list property.
	 * @return The integer list value of the property.
	 * @throws ParseErrorException If the property value is not an integer list.
	 */
	public List getIntegerList(String key) throws ParseErrorException {
		List list = get(key);
		List result = new DeepCloneLinkedList();
		java.util.Iterator elems = list.iterator();
		while (elems.hasNext()) {
			// The whole call fails on the first non-integer element; an undefined key gives an
			// empty list, not an error.
			try { result.add(new Integer((String)elems.next())); }
			catch (NumberFormatException e) {
				throw new ParseErrorException(key + " is not an integer list!"); }
			catch (ClassCastException e) {
				throw new ParseErrorException(key + " is not an integer list!"); }
		}
		return result;
	}
	
	/** A utility method for getting the value of a double list
	 *  property. If the property is not a double list,
	 *  an error message will be thrown.
	 * @param key Name of double list property.
	 * @return The double list value of the property.
	 * @throws ParseErrorException If the property value is not a double list.
	 */
	public List getDoubleList(String key) throws ParseErrorException {
		List list = get(key);
		List result = new DeepCloneLinkedList();
		java.util.Iterator elems = list.iterator();
		while (elems.hasNext()) {
			try { result.add(new Double((String)elems.next())); }
			catch (NumberFormatException e) {
				throw new ParseErrorException(key + " is not a number list!"); }
			catch (ClassCastException e) {
				throw new ParseErrorException(key + " is not a number list!"); }
		}
		return result;
	}
	
	/** A utility method for getting the value of a string list
	 *  property. If the property is not a string list,
	 *  an error message will be thrown.
	 * @param key Name of string list property.
	 * @return The string list value of the property.
	 * @throws ParseErrorException If the property value is not an string list.
	 */
	public List getStringList(String key) throws ParseErrorException {
		List list = get(key);
		List result = new DeepCloneLinkedList();
		java.util.Iterator elems = list.iterator();
		while (elems.hasNext()) {
			try { result.add((String)elems.next()); }
			catch (ClassCastException e) {
				throw new ParseErrorException(key + " is not a string list!"); }
		}
		return result;
	}
	
	/** A utility method for getting the value of a subtree list
	 *  property. If the property is not a subtree list,
	 *  an error message will be thrown.
	 * @param key Name of subtree list property.
	 * @return The subtree list value of the property.
	 * @throws ParseErrorException If the property value is not a subtree list.
	 */
	public List getSubtreeList(String key) throws ParseErrorException {
		List list = get(key);
		List result = new DeepCloneLinkedList();
		java.util.Iterator elems = list.iterator();
		while (elems.hasNext()) {
			try { result.add((PropertyTree)elems.next()); }
			catch (ClassCastException e) {
				throw new ParseErrorException(key + " is not a subtree list!"); }
		}
		return result;
	}
	
	/** A method for writing a string property
	 * without parsing a file.
	 * @param key Name of property.
	 * @param value Value of property.
	 */ 
	public void put(String key, String value) {
		putObject(key, value);
	}
	
	/** A method for writing a subtree property
	 * without parsing a file.
	 * @param key Name of property.
	 * @param value Value of property.
	 */ 
	public void put(String key, PropertyTree value) {
		putObject(key, value);
	}
	
	/** A method for writing a property
	 * without parsing a file.
	 * @param key Name of property.
	 * @param values Values of property.
	 */ 
	public void put(String key, List values) {
		// Each element is appended separately, so the values join any already stored under the
		// key.
		java.util.Iterator elems = values.iterator();
		while (elems.hasNext())
			putObject(key, elems.next());
	}
	
	/** A method for writing a string variable
	 * without parsing a file.
	 * @param key Name of variable.
	 * @param value Value of variable.
	 */ 
	public void putVariable(String key, String value) {
		putObjectVariable(key, value);
	}
	
	/** A method for writing a subtree variable
	 * without parsing a file.
	 * @param key Name of variable.
	 * @param value Value of variable.
	 */ 
	public void putVariable(String key, PropertyTree value) {
		putObjectVariable(key, value);
	}
	
	/** A method for writing a variable
	 without parsing a file.
	 * @param key Name of variable.
	 * @param values Values of variable.
	 */ 
	public void putVariable(String key, List values) {
		java.util.Iterator elems = values.iterator();
		while (elems.hasNext())
			putObjectVariable(key, elems.next());
	}
	
	/** A method for combining two property trees.
	 * This method doesn't copy the trees, so any modifications
	 * made to one of the trees will also appear in the other.
	 * @param subtree Subtree to be combined with this PropertyTree.
	 */ 
	public void putAll(PropertyTree subtree) {
		java.util.Iterator propertyEntries = subtree.propertyMap.entrySet().iterator();
		java.util.Iterator variableEntries = subtree.variableMap.entrySet().iterator();
		
		while(propertyEntries.hasNext()) {
			Map.Entry entry = (Map.Entry)propertyEntries.next();
			put((String)entry.getKey(), (List)entry.getValue());
		}
		
		while(variableEntries.hasNext()) {
			Map.Entry entry = (Map.Entry)variableEntries.next();
			putVariable((String)entry.getKey(), (List)entry.getValue());
		}
	}
	
	/** Parses a stream of characters according to the rules of
	 * the configuration file language. This method does not close
	 * the stream.
	 *
	 * @param stream A stream of characters to be parsed.
	 * @throws IOException Thrown by the reader during parsing.
	 * @throws SyntaxErrorException Thrown if the input is not
	 * syntactically correct.
	 */
	public void parseStream(Reader stream)
		throws IOException, SyntaxErrorException {
		StreamTokenizer tokens = new StreamTokenizer(stream);
		tokens.resetSyntax();
		// All control characters and the space separate tokens.
		tokens.whitespaceChars(0, 0x20);
		tokens.eolIsSignificant(false); //Disregard newlines.
		tokens.slashStarComments(true); //Ignore C-style comments.
		tokens.slashSlashComments(true);
		tokens.commentChar('#');
		// Digits, '.', '-' and '_' are word characters, so numbers such as -1.5 arrive as strings
		// and are converted only by the typed getters.
		tokens.wordChars('a', 'z');     //Numbers and names are a word class.
		tokens.wordChars('A', 'Z');
		tokens.wordChars('0', '9');
		tokens.wordChars('_', '_');
		tokens.wordChars('.', '.');
		tokens.wordChars('-', '-');
		// A quoted string arrives with ttype '"' and its text in sval, and is accepted wherever a
		// word is.
		tokens.quoteChar('"');
		tokens.ordinaryChar('{');       //Other characters are single
		tokens.ordinaryChar('}');       //word classes
		tokens.ordinaryChar(',');
		tokens.ordinaryChar(';');
		tokens.ordinaryChar('=');
		tokens.ordinaryChar('$');
		tokens.ordinaryChar('+');
		
		parse(tokens);
		// At the top level only the end of input ends the properties; parse stops at an
		// unmatched '}' too.
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_EOF)
			throw new SyntaxErrorException
				("Unmatched }!", tokens.lineno());
	}
	public String toString() {
		StringWriter result = new StringWriter();
		PrintWriter printer = new PrintWriter(result);
		
		printer.println("{");
		java.util.Iterator propertyEntries = propertyMap.entrySet().iterator();
		java.util.Iterator variableEntries = variableMap.entrySet().iterator();
		
		while(propertyEntries.hasNext()) {
			Map.Entry entry = (Map.Entry)propertyEntries.next();
			printer.print(entry.getKey().toString() + " = ");
			printer.println((entry.getValue()).toString() + ";");
		}
		
		while(variableEntries.hasNext()) {
			Map.Entry entry = (Map.Entry)variableEntries.next();
			printer.print("$" + entry.getKey().toString() + " = ");
			printer.println((entry.getValue()).toString() + ";");
		}
		printer.println("}");
		
		return result.toString();
	}
	
	public DeepCloneable deepClone() {
		// Parents are shared with the original, not copied, so variable lookups in the clone see
		// the same enclosing trees.
		PropertyTree clone = new PropertyTree(); //Parents are not cloned.
		clone.propertyMap = (DeepCloneHashMap)propertyMap.deepClone();
		clone.variableMap = (DeepCloneHashMap)variableMap.deepClone();
		clone.parents = new LinkedList(parents);
		return clone;
	}
	
	private void putObject(String key, Object value) {
		DeepCloneLinkedList list;
		try { list = (DeepCloneLinkedList)propertyMap.get(key); } 
		catch (ClassCastException e) { list = null; }
		if (list == null) {
			list = new DeepCloneLinkedList();
			propertyMap.put(key, list);
		}
		list.add(value);
	}
	
	private void putObjectVariable(String key, Object value) {
		DeepCloneLinkedList list;
		try { list = (DeepCloneLinkedList)variableMap.get(key); } 
		catch (ClassCastException e) { list = null; }
		if (list == null) {
			list = new DeepCloneLinkedList();
			variableMap.put(key, list);
		}
		list.add(value);
	}
	
	/**
	 * Reads properties until end of input or an unmatched '}', which is pushed back for the caller
	 * to check.
	 */
	private void parse(StreamTokenizer tokens)
		throws IOException, SyntaxErrorException {
		tokens.nextToken();
		while (tokens.ttype != StreamTokenizer.TT_EOF &&
		       tokens.ttype != '}') {
			tokens.pushBack();
			parseProperty(tokens);
			tokens.nextToken();
		}
		tokens.pushBack();
	}
	
	private void parseProperty(StreamTokenizer tokens)
		throws IOException, SyntaxErrorException {
		// A leading '$' marks a variable definition rather than a property.
		tokens.nextToken();
		boolean isVariable = false;
		if (tokens.ttype == '$')
			isVariable = true;
		else
			tokens.pushBack();
		
		//Get the property name.
		tokens.nextToken();
		String name;
		if (tokens.ttype == StreamTokenizer.TT_WORD ||
		    tokens.ttype == '"')
			name = tokens.sval;
		else
			throw new SyntaxErrorException
				("Name expected!", tokens.lineno());
		
		//Get the =
		tokens.nextToken();
		if (tokens.ttype != '=')
			throw new SyntaxErrorException
				("= expected!", tokens.lineno());
		
		//Get the property values.
		DeepCloneLinkedList values = new DeepCloneLinkedList();
		// Values are a comma-separated list ended by ';', for example "a = 1, 2;" stores two
		// values under a.
		values.add(parseValue(tokens));
		tokens.nextToken();
		while (tokens.ttype == ',') {
			values.add(parseValue(tokens));
			tokens.nextToken();
		}
		tokens.pushBack();
		
		//Get the ;
		tokens.nextToken();
		if (tokens.ttype != ';')
			throw new SyntaxErrorException
				("; expected!", tokens.lineno());
		
		//Adapt the property tree.
		if (isVariable)
			putVariable(name, values);
		else
			put(name, values);
	}
	
	private Object parseValue(StreamTokenizer tokens)
		throws IOException, SyntaxErrorException {
		Object result;
		PropertyTree subtree;
		PropertyTree addend;
		
		result = parseSingleValue(tokens);
		tokens.nextToken();
		// "+" merges trees left to right into the first one, so "{a=1;} + {b=2;}" yields one tree
		// with both a and b; strings cannot be merged.
		while (tokens.ttype == '+') {
			try {
				subtree = (PropertyTree)result;
			} catch (ClassCastException e) {
				throw new SyntaxErrorException
					("Tree expected before +!", tokens.lineno());
			}
			try {
				addend = (PropertyTree)parseSingleValue(tokens);
			} catch (ClassCastException e) {
				throw new SyntaxErrorException
					("Tree expected after +!", tokens.lineno());
			}
			subtree.putAll(addend);
			// The merged tree also gains the addend's parents, so variables visible to the addend
			// stay resolvable.
			subtree.parents.addAll
				(addend.parents);
			tokens.nextToken();
		}
		tokens.pushBack();
		
		return result;
	}
	
	private Object parseSingleValue(StreamTokenizer tokens)
		throws IOException, SyntaxErrorException {
		tokens.nextToken();
		Object result;
		if (tokens.ttype == StreamTokenizer.TT_WORD ||
		    tokens.ttype == '"') {
			//A string value
			result = tokens.sval;
		}
		else if (tokens.ttype == '{') {
			//A subtree value
			PropertyTree subtree = new PropertyTree(this);
			subtree.parse(tokens);
			result = subtree;
			tokens.nextToken();
			// The nested parse stops at '}' or end of input; only a '}' here closes the subtree,
			// otherwise the file is truncated.
			if (tokens.ttype != '}')
				throw new SyntaxErrorException
					("} expected!", tokens.lineno());
		}
		else if (tokens.ttype == '$') {
			//A variable value
			tokens.nextToken();
			if (tokens.ttype != StreamTokenizer.TT_WORD &&
			    tokens.ttype != '"')
				throw new SyntaxErrorException
					("Variable name expected!", tokens.lineno());
			// Variables resolve when parsed, so a variable must be defined before the line that
			// uses it.
			List variables = getVariable(tokens.sval);
			// A multi-valued variable yields its whole list as one value, which the typed getters
			// then reject as the wrong type.
			if (variables.size() > 1)
				result = variables; //It is a list of variables
			else
				if (variables.size() == 1)
					result = variables.get(0); //A list of one variable
				else
					throw new SyntaxErrorException
						("Variable '" + tokens.sval + "' is not defined!",
						 tokens.lineno());
		}
		else
			throw new SyntaxErrorException
				("Value expected!", tokens.lineno());
		return result;
	}
}
