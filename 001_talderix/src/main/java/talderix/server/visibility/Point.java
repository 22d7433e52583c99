package talderix.server.visibility;

/**
 * A map cell position. Two points are equal when their coordinates are.
 */
public class Point extends java.awt.Point {

    /**
     * java.awt.Point compares and hashes by x and y, so these points work as members of the view
     * sets.
     */
    public Point(int x, int y) {
        super(x, y);
    }
}
