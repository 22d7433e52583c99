/*
 * Holds one scheduled update: a map cell and the absolute game time it is due. Its ordering, by
 * time, then x, then y, drives QManager's sorted set, and equals follows that ordering, so two
 * entries match only when both cell and time agree.
 */
package talderix.server.qmanager;

public class QueuedAutomaton implements Comparable {
    private int                 x;
    private int                 y;
    private double              absoluteTimeToExecute;

    public QueuedAutomaton(int x, int y, double absoluteTimeToExecute){
        this.x = x;
        this.y = y;
        this.absoluteTimeToExecute = absoluteTimeToExecute;
    }

    /**
     * Changing the time changes the ordering, so callers take the entry out of a sorted set first.
     */
    public void setTimeToExecute(double newTime){
        absoluteTimeToExecute = newTime;
    }
    public int getX(){
        return x;
    }
    public int getY(){
        return y;
    }
    public double getTimeToExecute(){
        return absoluteTimeToExecute;
    }

    public boolean equals(Object o){
        return this.compareTo(o) == 0;
    }

    /**
     * Any argument that is not a QueuedAutomaton makes this one compare as smaller.
     */
    public int compareTo(Object o) {
      if (!(o instanceof QueuedAutomaton))
        return -1;

      QueuedAutomaton qa = (QueuedAutomaton) o;
      if (this.absoluteTimeToExecute != qa.getTimeToExecute())
        return this.absoluteTimeToExecute < qa.getTimeToExecute() ? -1 : 1;
      if (this.x                     != qa.getX())
        return this.x                     < qa.getX() ? -1 : 1;
      if (this.y                     != qa.getY())
        return this.y                     < qa.getY() ? -1 : 1;

      // qa is identical to this
      return 0;
    }
}
