/*
 * One node of the breadth-first route search, holding the automaton reached, its index in the
 * search list, its parent's index and its map position.
 */
package talderix.game.dke;

import talderix.server.visibility.Point;

/**
 * Part of the DKE game referee. <br>
 */
public class RouteLink {

  int routeLinkIndex;
  AutomatonImpl current;
  /**
   * Index of the link this one was reached from, or -1 for the start; the route is rebuilt
   * backwards through these.
   */
  int up;
  Point mapIndex;

  public RouteLink(AutomatonImpl current,
                   int routeLinkIndex,
                   int up,
                   Point mapIndex) {
    this.current = current;
    this.routeLinkIndex = routeLinkIndex;
    this.up = up;
    this.mapIndex = mapIndex;
  }

	public Point getMapIndex() {
    return mapIndex;
  }

  public AutomatonImpl getCurrentAutomaton() {
    return current;
  }

  public int getUp() {
    return up;
  }

  public int getRouteLinkIndex() {
    return routeLinkIndex;
  }
}
