package talderix.game.dke;

import talderix.server.automaton.AutomatonMap;
import talderix.server.core.ReferenceHolder;
import talderix.server.visibility.Point;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class contains code for finding a route from an automaton to another in the
 * island. The route does obviously contain automatons with the property of being route.
 */

public class RouteFinder {

  /**
   * This counter is shared by all calls. It is only safe because findRoute is synchronized and
   * resets it on every return path.
   */
  static int lastRouteLinkIndex = 0;

  /**
   * Meant to be used by units trying to find a route.
   */
  public static Point[] findRoute(AutomatonImpl start, Point startPoint, AutomatonImpl end, Point endPoint) {
  				// Without a visitor check, any route automaton may be used.
  				return findRoute(start, startPoint, end, endPoint, false,0);
  }

  /**
   * Tests if there is a route between the two specified points.
   * @return true if a route is found.
   */
  public static boolean isRouteOpen(Point from, Point to, int visitor) {
  	AutomatonMap automatonMap = ReferenceHolder.getAutomatonMap();
  	// Both points must lie on valid map coordinates, because the automatons are looked up without
  	// a bounds check.
  	return (findRoute((AutomatonImpl) automatonMap.getAutomaton(from.x, from.y),
  										from,
  										(AutomatonImpl) automatonMap.getAutomaton(to.x, to.y),
  										to,
  										true,
  										visitor) != null);
  }

  /**
   * Set up route links from start to all reachable automatons with routes,
   * breadth first, until the end is reached. Then follow the route links
   * back (up) from the end to the start.
   */
  public static synchronized Point[] findRoute(AutomatonImpl start,
   																							Point startPoint,
   																							AutomatonImpl end,
                                                Point endPoint,
                                                boolean checkVisitor,
                                                int visitor) {
    // Start search.
		if (!start.isRoute()) return null;
		// The early returns come before any visited flag is set, so nothing needs clearing on this
		// path.
		if (!end.isRoute()) return null;
    Vector downFromList = new Vector();
    AutomatonMap automatonMap = ReferenceHolder.getAutomatonMap();
    // With checkVisitor set, each neighbour is allowed only if its last visitor equals the given
    // visitor.
    boolean accessAuthorized = (checkVisitor) ? false : true;
    // Set route link for start.
    downFromList.add(new RouteLink(start, lastRouteLinkIndex, -1, startPoint));
    // The visited flag stops an automaton being queued twice. Every exit after this point must
    // clear it again, or later searches would skip that cell.
    start.setVisited(true);
    // Set route links for all the neighbours to the start.
    int currentElement = 0;
    // This is a breadth-first scan of the growing list. lastRouteLinkIndex always equals the index
    // of the last added link, so the bound moves as links are appended.
    for (currentElement = 0; currentElement <= lastRouteLinkIndex; currentElement++) {
      // Has element specified as end been found?
      RouteLink currentRouteLink = (RouteLink) downFromList.get(currentElement);
      // The end is checked when it is dequeued, not when it is added. The start itself can match,
      // and then the route is empty.
      if (currentRouteLink.getCurrentAutomaton() == end) {
        // Go down number of links based on currentElementAddress (which is the current element)
        // until you reach 0 (down) route link.
        break;
      }
      // Expand route links around the point of current element
      Point currentPoint = currentRouteLink.getMapIndex();
      for (int indexY=-1; indexY<2; indexY++) {
        for (int indexX=-1; indexX<2; indexX++) {
          // These loops cover all eight neighbours, diagonals included.
          if (!((indexX == 0) && (indexY == 0))) {
            // Not the automaton in the middle --> valid site to check
            if (automatonMap.areValidCoordinates(currentPoint.x + indexX,
                                                currentPoint.y + indexY)) {
              // At a valid map position --> examine the automaton
              AutomatonImpl automaton = (AutomatonImpl) automatonMap.getAutomaton(currentPoint.x + indexX,
                                                                          currentPoint.y + indexY);
              if (checkVisitor) {
                accessAuthorized = (visitor == automaton.getLastVisitor()) ? true : false;
              }
              if (automaton.isRoute() && !automaton.isVisited() && accessAuthorized) {
                // A route and not yet visited.
                // Link it
                automaton.setVisited(true);
                // Up points at the parent's list index, which is what lets the route be walked
                // back later.
                downFromList.add(new RouteLink(automaton,
                                               ++lastRouteLinkIndex,
                                               currentRouteLink.getRouteLinkIndex(),
                                               new Point(currentPoint.x + indexX, currentPoint.y + indexY)));
              }
            }
          }
        }
      }
    }
    // Have we exited from the end of the list (not reached the desired automaton)?
    if (currentElement > lastRouteLinkIndex) {
      // Indeed --> there is no route.
      Enumeration enumeration = downFromList.elements();
      // No route was found, so the flags of all reached automatons are cleared before returning
      // null.
      while (enumeration.hasMoreElements()){
        AutomatonImpl automaton = ((RouteLink) enumeration.nextElement()).getCurrentAutomaton();
        automaton.setVisited(false);
      }
      resetCounter();
      return null;
    }
    // Follow indexes downward.
    Vector collector = new Vector();
    // Walk back up to the start, which has index 0. The start point is therefore left out of the
    // result, and the end point comes last.
    while (currentElement > 0) {
      collector.add(0, ((RouteLink) downFromList.get(currentElement)).getMapIndex());
      currentElement = ((RouteLink) downFromList.get(currentElement)).getUp();
    }
    // Clear visit flags
    Enumeration enumeration = downFromList.elements();
    while (enumeration.hasMoreElements()){
      AutomatonImpl automaton = ((RouteLink) enumeration.nextElement()).getCurrentAutomaton();
      automaton.setVisited(false);
    }
    resetCounter();
    // Convert to array
    Object object[] = collector.toArray();
    // Copy into a typed array, because toArray gives back Object[].
    Point returnArray[] = new Point[object.length];
    for(int counter = 0; counter < object.length; counter++) {
      returnArray[counter] = (Point) object[counter];
    }
    return returnArray;
  }

  /**
   * Reset route linking counter.
   */
  static void resetCounter() {
    lastRouteLinkIndex = 0;
  }

}
