package talderix.server.automaton;

/**
 * Nothing is to be done: no unit event, no update queued.
 */
public class AutomatonReturnNoAction extends AutomatonReturn {
}
