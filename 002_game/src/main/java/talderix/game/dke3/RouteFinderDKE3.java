package talderix.game.dke3;

import talderix.game.dke.AutomatonImpl;
import talderix.game.dke.GameEventPoint;
import talderix.game.dke.RouteFinder;
import talderix.server.core.ReferenceHolder;
import talderix.server.visibility.Point;

/**
 * Extends the RouteFinder implementation for DKE specifics.
 * <p>
 *
 * @see talderix.game.dke.RouteFinder
 */
public class RouteFinderDKE3 extends RouteFinder {

    /**
     * Tests routes between beachHeads for validity.
     * Test both existence and max distance.
     */
    public static boolean isBeachHeadRouteOpen(BeachHeadPoint point1,
            BeachHeadPoint point2) {

        // get the start point
        Point startPoint = new Point(point1.getIntX(), point1.getIntY());
        // get the end point
        Point endPoint = new Point(point2.getIntX(), point2.getIntY());
        // set the automatons
        AutomatonImpl automaton1 = (AutomatonImpl)ReferenceHolder.getAutomatonMap().getAutomaton(startPoint.x, startPoint.y);
        // Both casts assume the automaton map holds AutomatonImpl instances at these coordinates.
        AutomatonImpl automaton2 = (AutomatonImpl)ReferenceHolder.getAutomatonMap().getAutomaton(endPoint.x, endPoint.y);
        // only route automatons last visited by the beach head force count
        boolean checkVisitor = true;
        // get the beach head force
        int force = point1.getOwner();
        // Maximum allowed route length, compared against the number of route points rather than a
        // measured distance.
        int maxDistance = point1.getMaxDistance();
        //test route
        Point[] routePoints = RouteFinder.findRoute(automaton1,startPoint,automaton2,endPoint,checkVisitor,force);
        // check the size of the route
        if (routePoints==null) {
            ReferenceHolder.out.println("No route found for beachHead "+point1.getName());
             return false;
        }else if (routePoints.length>maxDistance) {
             ReferenceHolder.out.println("Route to long for beachHead "+point1.getName());
            return false;
        }else {
             ReferenceHolder.out.println("Route found for beachHead "+point1.getName());
            return true;
        }
    }
    /**
     * Check whether there is an open route between game events
     */
    public static boolean isGameEventPointRouteOpen(GameEventPoint point1,
            GameEventPoint point2) {
        //check if the both points are in the same force
        int force = point1.getOwner();
        // Points owned by different forces are never connected, so no route search is done for
        // them.
        if (force != point2.getOwner()) {
            return false;
        }else{
            return RouteFinder.isRouteOpen(new Point(point1.getIntX(),point1.getIntY()),
                                    new Point(point2.getIntX(),point2.getIntY()),force);
        }
    }
}
