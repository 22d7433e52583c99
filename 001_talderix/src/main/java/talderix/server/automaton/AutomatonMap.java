package talderix.server.automaton;

import talderix.server.core.ReferenceHolder;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * In most computer games, there are not too many objects. An exception for
 * this in the area of strategy games is e.g. The Age of Kings
 * developed by Ensemble Studios, where a large amount of discs appears on the
 * map of each land. Since our game does not do much interaction with such
 * objects, the information about them should be condensed.
 * 
 * An <code>AutomatonMap</code> is an attempt to "condense" the information about
 * such objects by implementing a map composed of finite state automatons. The map
 * is an appropriate description of how we use it, but it is in reality an array
 * of <code>Automaton</code> objects, possibly all of different class.
 * A <code>Character</code> determines its actions by asking the automaton which
 * type of action (or as we treat it: <code>CharacterEvent</code>) is appropriate.
 * An answer <code>null</code> means no.
 * 
 * An <code>AutomatonMap</code> is normally treated as immutable, at least after
 * its construction. Hence instead of changing the values of cells, one should
 * replace the cells altogether with new, appropriate ones.
 * 
 */
public class AutomatonMap {
	/**
	 * The map itself, in the form of an array of <code>Automatons</code>.
	 * The map is indexed with the x-position in the first dimension and the
	 * y-position in the second dimension (and the array index starts in the
	 * upper left corner) because of the way image data is organized. This
	 * array is publicly readable, but <b>should</b> be treated as immutable.
	 */
	public Automaton[][] theMap;

	/**
	 * A byte array of the RGB colour of each automaton, in a sequential form
	 * accepted by, for instance, <code>ColorModel</code> if the image from
	 * <code>getInitialMap</code> is to be displayed directly on screen.
	 */
	public byte[] initialMapRGB;
	/**
	 * The kind of <code>Automaton</code> objects to create. Is set on
	 * construction.
	 */
	private Class automatonClass;
	/**
	 * The width of the map. Is set on construction.
	 */
	private int width;
	
	/**
	 * The height of the map. Is set on construction.
	 */
	private int height;

	/**
	 * Creates an empty map of a non-zero size.
	 * 
	 * @param automatonClass
	 *            the class of the automatons to be instantiated
	 * @param width
	 *            the width of the map (number of columns)
	 * @param height
	 *            the height of the map (number of rows)
	 */
	public AutomatonMap(Class automatonClass, int width, int height) {
		this.automatonClass = automatonClass;
		// Indexed [x][y], so the first dimension is the width.
		theMap = new Automaton[width][height];
		// Three bytes per cell, in R, G, B order, filled row by row; a 4x2 map needs 24 bytes.
		initialMapRGB = new byte[width * height * 3];
		this.width = width;
		this.height = height;
	}

	/**
	 * Create a map from a color map image, and a set specifying the
	 * size and class of automatons to use. Equivalent to first creating
	 * an empty map and then initializing it, but might save some operations.
	 * 
	 * @param colorMap
	 *            the image storing the colors to interpret
	 * @param colorAutomatonAssociationMap an assignment of Colors to Integer objects
	 * 			 storing the automaton state that should be associated with this color
	 */
	public AutomatonMap(Class automatonClass, int width, int height,
			URL colorMap, HashMap colorAutomatonAssociationMap) {
		this(automatonClass, width, height);
		setImage(colorMap, colorAutomatonAssociationMap);
	}

	/**
	 * Create a map from a color map image, and a set specifying the
	 * size and class of automatons to use. Equivalent to first creating
	 * an empty map and then initializing it, but might save some operations.
	 * 
	 * @param colorMap
	 *            the image storing the colors to interpret
	 * @param colorAutomatonAssociationMap an assignment of Colors to Integer objects
	 * 			 storing the automaton state that should be associated with this color
	 */
	public AutomatonMap(Class automatonClass, int width, int height,
			Image colorMap, HashMap colorAutomatonAssociationMap) {
		this(automatonClass, width, height);
		setImage(colorMap, colorAutomatonAssociationMap);
	}

	/**
	 * Create a map from a character map, specifying one character per block, and a set specifying the
	 * size and class of automatons to use. The only character allowed at the moment is a digit, and this
	 * digit is directly interpreted as the new Automaton state. Might have to be expanded to allow for letters
	 * if more than 10 states are needed.
	 * 
	 * @param charMap
	 *            a reader that contains the map
	 */
	public AutomatonMap(Class automatonClass, int width, int height,
			Reader charMap) {
		this(automatonClass, width, height);
		setImage(charMap);
	}
	
	/**
	 * Create a map from a color map image given as a byte array, and a set specifying the
	 * size and class of automatons to use.
	 * 
	 * @param charMap
	 *            byte array holding the image data of the color map
	 */
	public AutomatonMap(Class automatonClass, int width, int height,
			byte[] charMap, HashMap colorAutomatonAssociationMap) {
		this(automatonClass, width, height);
		setImage(charMap, colorAutomatonAssociationMap);
	}

	public AutomatonMap(Class automatonClass, int width, int height,
			String fileName, HashMap colorAutomatonAssociationMap) {
		this(automatonClass, width, height);
		setImage(fileName, colorAutomatonAssociationMap);
	}
	
	/**
	 * Sets the colorMap image, and subsequetly the map itself.
	 * 
	 * @param colorMap an URL reference to an image which holds RGB-colors which should be mapped to
	 * this <code>AutomatonMap</code>.
	 * 
	 * @param an assignment of all the <code>Colors</code> the image may consist of, and the
	 * 		  automaton state these colors should be mapped to.
	 */
	public void setImage(URL colorMap, HashMap colorAutomatonAssociationMap){
		// The image is loaded through ImageIcon, which waits for loading before returning.
		setImage(new ImageIcon(colorMap).getImage(), colorAutomatonAssociationMap); 
	}
	
	/**
	 * Sets the colorMap image, and subsequetly the map itself.
	 * 
	 * @param colorMap the <code>Image</code> storing the RGB-colors which should be mapped to
	 * this <code>AutomatonMap</code>.
	 * 
	 * @param an assignment of all the <code>Colors</code> the image may consist of, and the
	 * 		  automaton state these colors should be mapped to.
	 */
	public void setImage(Image colorMap, HashMap colorAutomatonAssociationMap){
		initMap(colorMap, colorAutomatonAssociationMap); 
	}
	
	/**
	 * Sets the colorMap image, and subsequetly the map itself.
	 * 
	 * @param colorMap the image data of the color map, loaded from a file or stored somewhere
	 * 
	 * @param an assignment of all the <code>Colors</code> the image may consist of, and the
	 * 		  automaton state these colors should be mapped to.
	 */
	public void setImage(byte[] colorMap, HashMap colorAutomatonAssociationMap){
		setImage(new ImageIcon(colorMap).getImage(), colorAutomatonAssociationMap); 
	}
	
	/**
	 * Sets the colorMap image, and subsequetly the map itself.
	 * 
	 * @param colorMap a string reference to an image which holds RGB-colors which should be mapped to
	 * this <code>AutomatonMap</code>.
	 * 
	 * @param an assignment of all the <code>Colors</code> the image may consist of, and the
	 * 		  automaton state these colors should be mapped to.
	 */
	public void setImage(String colorMap, HashMap colorAutomatonAssociationMap){
		setImage(new ImageIcon(colorMap).getImage(), colorAutomatonAssociationMap); 
	}
	
	/**
	 * Sets the char-map, and subsequetly the map itself.
	 * 
	 * @param colorMap a reader containing the char-map to be interpreted
	 */
	public void setImage(Reader colorMap){
		StringBuffer str = new StringBuffer();
		int c;
		while(true) {
			try {
				// Reads one char at a time until end of stream; a read error is treated as end of
				// stream.
				c = colorMap.read();
			} catch (IOException ioe) {
				// In this case, the map would be more or less befucked, and we might as well execute
				// initMap() on whatever we got so far. This might however not be the best way to handle this.
				c = -1;
			}
			if (c < 0) break;
			str.append((char) c);
		} 
		// Every character, including line breaks, becomes a cell, so the text must have no
		// separators.
		initMap(str.toString());
	}
	
	/**
	 * Gets the initial <code>byte</> array containing the 3 x height x width RGB-values
	 * of the map. This may be used to paint an image which corresponds to the initial state of
	 * the map, that is, before the automatons do their thing.
	 * 
	 * @return a <code>byte</code>-array containing RGB-values (in R-G-B manner)
	 */
	public byte[] getInitialMap() {
		return initialMapRGB;
	}
	
	/**
	 * Returns the <code>Automaton</code> located at the coordinates
	 * submitted as arguments.
	 * 
	 * @param x
	 *            x-position of the <code>Automaton</code> to get
	 * @param y
	 *            y-position of the <code>Automaton</code> to get
	 * @throws IllegalArgumentException
	 *             if the coordinates are outside of acceptable limits
	 */
	public Automaton getAutomaton(int x, int y) throws IllegalArgumentException {
		Automaton returnAutomaton;
		try {
			// Negative or too-large coordinates surface as IllegalArgumentException instead of the
			// array exception.
			returnAutomaton = theMap[x][y];
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new IllegalArgumentException("Invalid coordinates (" + x
					+ ", " + y + ")");
		}
		return returnAutomaton;
	}

	/**
	 * Returns an array of integers where each index represents the type of a the
	 * <code>Automaton</code> objects surrounding the corresponding one in the
	 * <code>AutomatonMap</code>, with the automaton at coordinates (x, y) at
	 * position (1, 1).
	 * 
	 * @param x
	 *            x-position of the <code>Automaton</code> whose neighbours
	 *            are of interest
	 * @param y
	 *            y-position of the <code>Automaton</code> whose neighbours
	 *            are of interest
	 */
	public int[][] getNeighbourStates(int x, int y) {
		int[][] neighbourStates = new int[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				try {
					// The 3x3 window is centred on (x, y): index [0][0] is (x-1, y-1) and [2][2]
					// is (x+1, y+1).
					neighbourStates[i][j] = theMap[x - 1 + i][y - 1 + j]
							.getState();
				} catch (ArrayIndexOutOfBoundsException e) {
					// Positions outside the map get -1.
					neighbourStates[i][j] = -1;
				}
			}
		}
		return neighbourStates;
	}

	/**
	 * @return the width of the map
	 */

	public int getWidth() {
		return width;
	}

	/**
	 * @return the height of the map
	 */

	public int getHeight() {
		return height;
	}
	
	public boolean areValidCoordinates(int x, int y){
		// Valid range is 0..width-1 and 0..height-1 inclusive.
		if(x>=0 && x<=width-1 && y>=0 && y<=height-1) return true;
		else return false;
	}
	
	/**
	 * If the <code>HashMap</code> submitted as parameter does not contain
	 * a mapping for the specific <code>Color</code>, there must be an assignment between
	 * the nearest color and an arbitrary state. This methods gets the <code>Color</code>
	 * in this assignment that is nearest the one submitted as parameter. 
	 * 
	 * @param colorAutomatonAssociationmap a mapping between <code>Colors</code> and Integers
	 * 			storing Automaton states
	 * @param color to find nearest neighbour <code>Color</code> to
	 * 
	 * @return the <code>Color</code> from the association map closest in parameters to color
	 */
	protected Color getNearestColor(HashMap colorAutomatonAssociationMap, Color color){
		Color nearestColor;
		int distance;
		
		// Returns null for an empty association map; callers must check.
		Iterator iter = colorAutomatonAssociationMap.keySet().iterator();
		if (iter.hasNext()){
			Color element = (Color) iter.next();
			nearestColor = element;
			distance = calculateDistance(color, element);
		}
		else return null;
		while (iter.hasNext()){
			Color element = (Color) iter.next();
			// Strict comparison keeps the first of several equally near colours, in HashMap
			// iteration order.
			if (distance > calculateDistance(color, element)){
				nearestColor = element;
				distance = calculateDistance(color, element);
			}
		}
		return nearestColor;
	}

	/**
	 * Loads an image and sets the states of all the referenced
	 * <code>Automaton</code> objects according to it.
	 * 
	 * @param colorMap
	 *            an <code>Image</code> object where each color represents
	 *            a certain state. The 0th state is assumed to represent
	 *            dirt, as it is used if no map is loaded yet.
	 * 
	 * @param colorAutomationAssociationMap a mapping between <code>Color</code> and <code>int</code>
	 *            storing all the different colors in <code>colorMap</code> and what automaton
	 *            state each should be associated with. No two colors should be assigned to the
	 *            same state. If <code>colorMap</code> contains a <code>Color</code> that is
	 *            not found in this <code>HashMap</code>, the color closest to the <code>Color</code>
	 *            in the <code>Map</code> is picked.
	 */
	protected void initMap(Image colorMap, HashMap colorAutomatonAssociationMap) {
		// Retrieve the RGB-data from the colorMap
		int pixels[] = new int[width * height];
		// Scaled to exactly width x height, so pixels fill in row-major order with scan width
		// equal to width.
		PixelGrabber pixelGrabber = new PixelGrabber(colorMap
				.getScaledInstance(width, height, Image.SCALE_DEFAULT), 0, 0, width, height,
				pixels, 0, width);
		try {
			pixelGrabber.grabPixels();
		} catch (InterruptedException ie) {
			ie.printStackTrace(ReferenceHolder.err);
			// Fill up pixels with some defaults (probably dirt,
			// which is the 0th state)
			for (int i=0; i < pixels.length; i++){
				// On interruption every pixel becomes 0, which maps to the colour nearest black.
				pixels[i] = 0;
			}
		}

		// Construct the map from colorMap
		int x=0, y=0, count=0;
		for (int i = 0; i < pixels.length; i++) {
			// Colour is built from RGB only; alpha is dropped, so the map keys must be opaque
			// colours.
			Color newColor = new Color(pixels[i]);
			Integer state = (Integer) colorAutomatonAssociationMap.get(newColor);
			// If we couldn't find a direct association, find the closest one
			if (state == null){
				newColor = getNearestColor(colorAutomatonAssociationMap, newColor);
				// If we still cannot find anything suiting, break out of the loop here immediately
				if (newColor == null) break;
				state = (Integer) colorAutomatonAssociationMap.get(newColor);
			}
			// Construct a new Automaton and put it in the map, filling up the result array initialMapRGB
			Automaton automatonCell = getNewAutomaton(state.intValue(), x, y);
			theMap[x][y] = automatonCell;
			// Casting to byte wraps values above 127 to negatives; the bits still hold 0..255.
			initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getRed();
			initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getGreen();
			initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getBlue();
			// Step up to the next position
			x++;
			if (x == width){
				x = 0;
				y++;
			}
			// Stops once every row is filled so theMap is never indexed past height.
			if (y == height){
				// This will only happen if the image is larger than we assumed it would be,
				// and it must simply be ignored
				// Shouldn't happen anyway as we scale the image to be of appropriate size, but
				// we never know...
				break;
			}
		}
		// Fill out the rest of the array with dirt which should already be displayed since
		// in the initialMapRGB, 0st state should be interpreted as dirt (or water for that is not stated)
		for (int i=y ; i<height ; i++){
			// Whine to the console for every line not covered by the image data
			ReferenceHolder.err.println("A portion of the map is not covered with "+
					" image data, possibly due to an error.");
			// x is not reset here, so the first partial row continues where the image loop
			// stopped.
			for (; x < width ; x++){
				Automaton automatonCell = getNewAutomaton(0, x, i);
				theMap[x][i] = automatonCell;
				initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getRed();
				initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getGreen();
				initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getBlue();
			}
			// Later rows start from column 0.
			x = 0;
		}
	}

	/**
	 * Loads a reader which holds one character for each block describing
	 * what kind of <code>Automaton</code> the blocks should have.
	 * 
	 * States are assumed to directly correspond to the values found in
	 * the char array. In the future, if exceeding the 10 states interpretable
	 * as digits from 0 to 9, , one might write the states numerically higher
	 * than 9 as different characters, thus 'a' could mean state 10 and so on.
	 * If one forgets to specify a certain state letter or epxects the states
	 * to start at 10, a much more complicated function is needed.
	 * The first state, 0, is assumed to be dirt unless otherwise specified,
	 * and is automatically used to fill up the rest of the array if encountered
	 * before the array is filled up. If the string is too small, the missing
	 * end is filled with dirt, and if it is too large, only the appropriate
	 * amount of characters is read.
	 * 
	 * Cannot currently handle whitespace.
	 * 
	 * @param charMap
	 *            an <code>String</code> object where each character represents
	 *            a certain state, starting at zero.
	 */
	protected void initMap(String charMap) {
		char charArray[] = charMap.toCharArray();
		
		// Construct the map from charMap
		int x=0, y=0, count=0;
		for (int i = 0; i < charArray.length; i++) {
			// getNumericValue returns -1 for non-numeric chars, so they become state 0; letters
			// give 10 to 35, e.g. 'a' is 10.
			int newStateNumeric = Character.getNumericValue(charArray[i]);
			// The state must never be negative
			if (newStateNumeric < 0) newStateNumeric = 0;
			// Construct a new Automaton and put it in the map, filling up the result array initialMapRGB
			Automaton automatonCell = getNewAutomaton(newStateNumeric, x, y);
			theMap[x][y] = automatonCell;
			initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getRed();
			initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getGreen();
			initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getBlue();
			// Step up to the next position
			x++;
			if (x == width){
				x = 0;
				y++;
			}
			if (y == height){
				// This will only happen if the string is larger than we assumed it would be,
				// and it must simply be ignored
				break;
			}
		}
		// Fill out the rest of the array with dirt which should already be displayed since
		// in the initialMapRGB, 0st state should be interpreted as dirt (or water for that is not stated)
		for (int i=y ; i<height ; i++){
			// Continues from the column the string ended on, then whole rows after it.
			for (; x < width ; x++){
				Automaton automatonCell = getNewAutomaton(0, x, i);
				theMap[x][i] = automatonCell;
				initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getRed();
				initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getGreen();
				initialMapRGB[count++] = (byte) automatonCell.getCurrentColor().getBlue();
			}
			x = 0;
		}
	}
	
	/**
	 * Constructs a new automaton of class <code>automatonClass</code>
	 * 
	 * @param initialState the initial state of the automaton
	 */
	private Automaton getNewAutomaton(int initialState) {
		Automaton newAutomaton = null;
		// Construct the automaton
		try{ 
			// Requires a public no-argument constructor; any failure is passed on with its cause.
			newAutomaton = (Automaton) automatonClass.newInstance();
			newAutomaton.initialize(initialState);
			// Clears the flag set by initialize so a freshly built cell does not count as changed.
			newAutomaton.hasChanged();
		} catch (Exception e){
			throw new IllegalArgumentException("Could not create an automaton of "
					+ automatonClass.getName() + " in state " + initialState, e);
		}
		return newAutomaton;
	}
	
	/**
	 * Constructs a new automaton of class <code>automatonClass</code>
	 * 
	 * @param initialState the initial state of the automaton
	 * @param x the x-coordinate the automaton should have in the
	 * 		<code>AutomatonMap</code>
	 * @param y the y-coordinate the automaton should have in the
	 * 		<code>AutomatonMap</code>
	 */
	private Automaton getNewAutomaton(int initialState, int x, int y) {
		Automaton newAutomaton = getNewAutomaton(initialState);
		// Coordinates are set after construction, so initialize cannot rely on x and y.
		newAutomaton.x = x;
		newAutomaton.y = y;
		return newAutomaton;
	}	

	/**
	 * Calculates the distance between two colours in a three-dimensional space.
	 */
	private int calculateDistance(Color color1, Color color2){
		// Squared Euclidean distance, with no square root; black to white gives 3 * 255 * 255 =
		// 195075, well within int.
		return  ((color1.getRed() - color2.getRed()) * (color1.getRed() - color2.getRed()) +
			(color1.getGreen() - color2.getGreen()) * (color1.getGreen() - color2.getGreen()) +
			(color1.getBlue() - color2.getBlue()) * (color1.getBlue() - color2.getBlue()));
	}
}
