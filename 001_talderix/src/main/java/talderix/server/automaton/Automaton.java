package talderix.server.automaton;

import talderix.server.core.UnitEvent;

import java.awt.Color;

/**
 * An <code>Automaton</code> object is a finite state machine, and all its
 * attributes and methods are encapsulated.
 * 
 * @see AutomatonMap
 */
public abstract class Automaton {
	/**
	 * The x-position of this automaton in the <code>AutomatonMap</code>. This
	 * value is set by the <code>AutomatonMap</code> when the Automaton is
	 * instantiated. The attribute is publically readable, but cannot be
	 * modified. It is used by character <code>UnitEvent</code>s and
	 * <code>AutomatonEvent</code>s. It is set to -1 by default.
	 */
	protected int x = -1;

	/**
	 * The y-position of this automaton in the <code>AutomatonMap</code>. See {@link #x}
	 * for a description.
	 */
	protected int y = -1;

	/**
	 * The current color this automaton should be displayed with.
	 */
	protected Color currentColor;
	
	/**
	 * Flag to keep track of whether the Automaton changed or not.
	 * The flag is reset by <code>hasChanged</code>.
	 */
	private boolean changed = false;
	
	/**
	 * The current internal state of the automaton. The meaning of this value
	 * depends on the implementing class.
	 */
	private int currentState;
	

	

	/**
	 * Sets the value of <code>currentColor</code>. When this method is called,
	 * the current state of the automaton does not change, only the value of
	 * <code>currentColor</code>. This is useful if, as an effect of an <code>AutomatonEvent</code>
	 * which alters the state of the automaton, the color this automaton should be displayed with
	 * differs from the new color which corresponds to the new state. Of course, one might instead include a
	 * variable in all automaton cells which holds color data. This way might have bad effects on speed, as
	 * many instances of the automaton class might be used.
	 * 
	 */
	public void setCurrentColor(int red, int green, int blue){
		// Each call allocates a new Color; the state is left untouched and the changed flag is not
		// set.
		currentColor = new Color(red, green, blue);
	}

	/**
	 * Returns a <code>UnitEvent</code> appropriate to the automaton's current state. Which
	 * <code>UnitEvent</code> is appropriate depends on the current state of the automaton. Sometimes
	 * no <code>UnitEvent</code> is appopriate, especially when in plain dirt and so on. <code>null</code>
	 * will then be returned, and should be treated as meaning that the automaton cannot decide on an event,
	 * and the <code>Character</code> must thus either take a more suitable sequence of actions to achieve the
	 * task, or another <code>Automaton</code>. This is often the purpose if the activity described by the event is
	 * moving, and in some circumstances for building events, but otherwise usually not.
	 */
	public abstract UnitEvent getUnitEventForCurrentState(String theEvent);
	
	/**
	 * Returns <code>currentColor</code>.
	 */
	public Color getCurrentColor() {
		return currentColor;
	}
	
	/**
	 * Returns <code>currentState</code>.
	 */
	public int getState() {
		return currentState;
	}

	/**
	 * Initializes the automaton, instantiating the current state and the colour.
	 * This method should be called instead of using <code>getNewAutomaton</code> in
	 * the <code>AutomatonMap</code>. If the subclass overrides this method, it should
	 * never override it the by using <code>Automaton.initialize(int)</code>.
	 * 
	 * @param state
	 *            the state with which to initialize the automaton.
	 * 
	 * @see #hasChanged()
	 * @see AutomatonMap
	 */
	public void initialize(int state) {
		// Goes through setState, so the changed flag is set only if state differs from the default
		// 0.
		setState(state);
	}

	/**
	 * Attempts to let the automaton update itself according to the internal logic
	 * of the automaton. This method should be called as seldom as possible, as it
	 * is costly!
	 * 
	 * @param neighbourStates
	 *            an array of all automatons directly surrounding this one
	 *            at the time of calling. The automaton with coordinates (x, y)
	 *            is at position (1,1) in this array.
	 * 
	 * @see AutomatonMap#getNeighbourStates(int, int)
	 */
	public abstract AutomatonReturn update(int[][] neighbourStates);
	
	/**
	 * Attempts to let the automaton handle an event. An event is a discrete
	 * action, taken at a certain point on the map at a certain point of time.
	 * The automaton may or may not respond to such an action (even though it
	 * should be reported in words in the <code>AutomatonReturn</code> object
	 * either way).
	 * 
	 * @param event
	 *            a description of the event which allows the automaton to
	 *            respond appropriately.
	 * 
	 * @return an AutomatonReturn object storing the response of the automaton to
	 *         the event and possibly other automatons affected.
	 */
	public abstract AutomatonReturn handleEvent(AutomatonEvent event);

	/**
	 * Returns <code>true</code> if this automaton has changed since the last
	 * time <code>hasChanged()</code> was called. This method should be called
	 * only every tick for all automatons in order to determine whether the
	 * automaton should be updated. Since the flag is reset on each call, we
	 * cannot trust that the next time we call the method, it will return true.
	 * <code>hasChanged()</code> also resets <code>changed</code>.
	 * 
	 */
	public boolean hasChanged() {
		// Read-and-clear: a second call with no state change in between returns false, so only one
		// caller per tick may consume the flag.
		boolean returnVal = changed;
		changed = false;
		return returnVal;
	}

	/**
	 * Sets the <code>currentState</code> to the value submitted, unless the state
	 * is set to its current value. When this happens, the automaton has changed.
	 */
	protected void setState(int newState) {
		// Setting the same state again leaves the flag alone, so no-op updates never cause a
		// redraw.
		if (newState != currentState) {
			changed = true;
			currentState = newState;
		}
	}
}
