/*
 * Parses the global server configuration once, in the constructor, so the getters hold the port,
 * clock settings and automaton map as soon as construction succeeds. The map section supplies an
 * automaton class loaded through the game class loader, a color-to-state table and an initial
 * image, which together build the AutomatonMap. Parsing the referee section also stores a new
 * Referee in ReferenceHolder as a side effect.
 */
package talderix.server.startup;

import talderix.server.automaton.Automaton;
import talderix.server.automaton.AutomatonMap;
import talderix.server.core.ReferenceHolder;
import talderix.server.referee.Referee;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

public class GlobalConf {
	private AutomatonMap automatonMap;
	private int connectionPort;
	private double startTime;
	private double normalSpeed;
	
	public GlobalConf(Reader stream)
		throws IOException, SyntaxErrorException, ParseErrorException {
		parse(stream);
	}
	
	public AutomatonMap getAutomatonMap() { return automatonMap; }
	
	public int getConnectionPort() { return connectionPort; }
	
	public double getStartTime() { return startTime; }
	
	public double getNormalSpeed() { return normalSpeed; }
	
	private void parse(Reader stream)
		throws IOException, SyntaxErrorException, ParseErrorException {
		Class<?> automatonClass;
		HashMap<Color, Integer> colorMap;
		Class<?> refereeClass;
		
		PropertyTree tree = new PropertyTree();
		tree.parseStream(stream);
		
		connectionPort = tree.getSingleSubtree("defaults")
		                     .getSingleInt("port");
		
		PropertyTree clockTree = tree.getSingleSubtree("clock");
		startTime = clockTree.getSingleDouble("start_time");
		normalSpeed = clockTree.getSingleDouble("normal_speed");
		
		//Parse the map
		PropertyTree mapTree = tree.getSingleSubtree("map");
		int xSize = mapTree.getSingleInt("width");
		int ySize = mapTree.getSingleInt("height");
		String className = mapTree.getSingleString("class");
		try {
			// Class loading and instantiation failures are rethrown as IOException carrying only
			// the message, while the ParseErrorException below passes through unchanged.
			automatonClass = Class.forName
			(className, true, ReferenceHolder.getGameClassLoader());
			// This instance is created only to check the type and is then dropped; AutomatonMap
			// receives the class itself.
			Object object = automatonClass.newInstance();
			if (!(object instanceof Automaton))
				throw new ParseErrorException
					(className + " is not an Automaton subclass!");
		}
		catch(ClassNotFoundException e) { throw new IOException(e.getMessage()); }
		catch(IllegalAccessException e) { throw new IOException(e.getMessage()); }
		catch(InstantiationException e) { throw new IOException(e.getMessage()); }
		
		colorMap = new HashMap<Color, Integer>();
		java.util.Iterator subtrees = mapTree.getSubtreeList("state").iterator();
		while(subtrees.hasNext()) {
			PropertyTree stateTree = (PropertyTree)subtrees.next();
			Integer state
			 = new Integer(stateTree.getSingleInt("number"));
			PropertyTree color
			 = stateTree.getSingleSubtree("color");
			int red = color.getSingleInt("red");
			int green = color.getSingleInt("green");
			int blue = color.getSingleInt("blue");
			
			// Colors are the keys, so two states given the same red, green and blue leave only the
			// later state number.
			colorMap.put(new Color(red, green, blue), state);
		}
		
		// The initial_state string is handed to StartServer.getImage, and the resulting bytes go
		// with colorMap to AutomatonMap.
		byte[] map = StartServer.getImage
			(mapTree.getSingleString("initial_state"));
		
		automatonMap = new AutomatonMap(automatonClass, xSize, ySize,
		                   map, colorMap);
		
		PropertyTree refereeTree = tree.getSingleSubtree("referee");
		String refereeClassName = refereeTree.getSingleString("class");
		System.out.println("refereeClassName = " + refereeClassName);
		if (refereeClassName != null){
			try {
				refereeClass = Class.forName
				(refereeClassName, true, ReferenceHolder.getGameClassLoader());
				Object object = refereeClass.newInstance();
				if (!(object instanceof Referee))
					throw new ParseErrorException
						(refereeClassName + " is not an Referee subclass!");
				else {
					Referee referee = (Referee)object;
					// The referee is not kept in this object; ReferenceHolder is the only place it
					// is stored.
					ReferenceHolder.setReferee(referee);
				}
			}
			catch(ClassNotFoundException e) { throw new IOException(e.getMessage()); }
			catch(IllegalAccessException e) { throw new IOException(e.getMessage()); }
			catch(InstantiationException e) { throw new IOException(e.getMessage()); }
		}
	}
}
