/*
 * Pairs an action with the role that started it and the game time at which it should next run.
 * Entries order by that time, then by role, then by action handle, so a sorted set of them works
 * as a time-ordered queue.
 */
package talderix.server.actionprocessor;

import talderix.server.core.Action;

public class QueuedAction implements Comparable {
    private Action action;
    private String fromRole;
    
    /**
     * The sorted set's order depends on this value, so change it only while the entry is outside
     * the set.
     */
    private double timeToExecute;
    
    public QueuedAction(String fromRole, Action action, double timeToExecute) {
        this.fromRole = fromRole;
        this.action = action;
        this.timeToExecute = timeToExecute;
    }
    
    public void setTimeToExecute(double timeToExecute) {
        this.timeToExecute = timeToExecute;
    }
    
    public Action getAction() { return action; }
    
    public String getFromRole() { return fromRole; }
    
    public double getTimeToExecute() { return timeToExecute; }
    
    /**
     * Equal exactly when compareTo returns 0, i.e. same time, role and action handle.
     */
    public boolean equals (Object r) {
        return (compareTo(r) == 0);
    }
    
    public int compareTo (Object r) {
        // Any other kind of object sorts before this one.
        if (!(r instanceof QueuedAction))
            return 1;
        QueuedAction aR = (QueuedAction) r;
        // E.g. times 3.0 and 3.5 give -1, so the earlier entry comes first.
        if (timeToExecute < aR.getTimeToExecute())
            return -1;
        if (timeToExecute > aR.getTimeToExecute())
            return 1;
        // Ties on time are broken by role, then by handle, so only the same role's same action
        // handle counts as a duplicate.
        int byRole = getFromRole().compareTo(aR.getFromRole());
        if (byRole != 0)
            return byRole;
        return Integer.compare(action.getActionHandle(), aR.getAction().getActionHandle());
    }
}
