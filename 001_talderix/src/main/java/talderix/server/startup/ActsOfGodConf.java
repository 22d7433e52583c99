/*
 * Reads a configuration stream into a PropertyTree and registers one act with ActsOfGod for each
 * top-level "event" subtree, in list order. Each event must define type, factor, time, position_x
 * and position_y exactly once, otherwise a ParseErrorException stops the loop and events added
 * before it stay added.
 */
package talderix.server.startup;

import talderix.server.actsofgod.ActsOfGod;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

public abstract class ActsOfGodConf {
	/** This static method parses all acts of god and
	 *  adds them to the ActsOfGod object.
	 */
	public static void parse(Reader stream, ActsOfGod actsOfGod) 
		throws IOException, SyntaxErrorException, ParseErrorException {
		PropertyTree tree = new PropertyTree();
		tree.parseStream(stream);
		Iterator events = tree.getSubtreeList("event").iterator();
		
		while(events.hasNext()) {
			PropertyTree event = (PropertyTree)events.next();
			String type = event.getSingleString("type");
			int factor = event.getSingleInt("factor");
			double time = event.getSingleDouble("time");
			double xPos = event.getSingleDouble("position_x");
			double yPos = event.getSingleDouble("position_y");
			
			actsOfGod.addAct(type, factor, time, xPos, yPos);
		}
	}
}
