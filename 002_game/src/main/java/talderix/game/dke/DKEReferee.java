package talderix.game.dke;

import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.referee.Referee;
import talderix.server.visibility.Point;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Referee for this game. A force wins by holding the enemy's victory point with an open route back
 * to its own. Otherwise the timer ends the game and it is settled on points.
 */
public class DKEReferee extends Referee {
    //Used to find out when a win is possible.
    protected boolean blueObjectiveObtained = false;
    protected boolean redObjectiveObtained = false;
    protected boolean isVictoryPointsFound = false;
    protected boolean isGameEnded = false;

    // Tracked in order to speed up search for possible win.
    protected VictoryPoint blueVictoryPoint;
    protected VictoryPoint redVictoryPoint;
    protected Point  blueVPPos;
    protected Point  redVPPos;


    protected int winningForce = 0;

    protected int blueScore = 0;
    protected int blueScorePointPoints = 0;
    protected int blueWarUnitsPoints = 0;

    protected int redScore = 0;
    protected int redScorePointPoints = 0;
    protected int redWarUnitsPoints = 0;

    protected int blueRemainingUnits = 0;
    protected int redRemainingUnits = 0;

    protected int gameType = 0;

    /**
     * Start up referee
     * Calculates the length of the game.
     */
    public void startReferee(){
       // Both values are 90*60 = 5400 seconds, the tag that timeIsUp treats as game over.
       new RefereeTimerThread(this, 90*60, 90*60);
    }


    // **********************************************************
    // TimerThread callback
    // **********************************************************

    public void timeIsUp(double timeTag){

      // Tags are game-time seconds. 180 sets speed 5 and schedules 1320. 1320 restores normal
      // speed and schedules 7200. 7200 pauses and schedules 5400. 5400 ends the game. In replay
      // mode every tag other than 5400 just schedules 5400.
      if (timeTag==90*60){
        gameOver();
      }
      else if (ReferenceHolder.inReplayMode()){
        new RefereeTimerThread(this, 90*60, 90*60);
      }
      else if (timeTag==120*60){
        coffeeBreak();
        new RefereeTimerThread(this, 90*60, 90*60);
      }
      else if (timeTag==22*60){
        ReferenceHolder.getClock().setNormalSpeed();
        new RefereeTimerThread(this, 120*60, 120*60);
        System.out.println("Normal speed resumed.");
      }
      else if (timeTag==3*60){
        ReferenceHolder.getClock().setSpeed(5);
        System.out.println("Entering warp speed!");
        new RefereeTimerThread(this, 22*60, 22*60);
      }
  }

  /**
   * Listens for changes in ownership in GameEventPoint
   * @param gep GameEventPoint
   */
  public void newOwnerOfGameEventPoint(GameEventPoint gep){
    // Objective 1 belongs to blue and 2 to red. Each flag follows the point's current state, so
    // losing the point clears it again.
    if (gep instanceof VictoryPoint) {
      VictoryPoint vp = (VictoryPoint) gep;
      int objFor = vp.getObjectiveFor();
      if (objFor == 1) {
        if (vp.isObjectiveObtained()) {
          blueObjectiveObtained = true;
        }
        else {
          blueObjectiveObtained = false;
        }
      }
      else if (objFor == 2) {
        if (vp.isObjectiveObtained()) {
          redObjectiveObtained = true;
        }
        else {
          redObjectiveObtained = false;
        }
      }

      isGameWon();
    }
  }

  /** Find all the victory points in the map
   */
  public void findVictoryPoints() {
    // If several victory points share an objective, the last one iterated wins.
    Collection c = ReferenceHolder.getUnitManager().getAllUnits();
    Iterator it = c.iterator();

    while (it.hasNext()) {
        Unit unit = (Unit) it.next();
        if (unit instanceof VictoryPoint) {
            VictoryPoint vp = (VictoryPoint) unit;
            int objFor = vp.getObjectiveFor();
            if (objFor == 1) blueVictoryPoint = vp;
            if (objFor == 2) redVictoryPoint = vp;
        }
    }
    // Positions are cached here so later route checks need no new search.
    isVictoryPointsFound = true;

    blueVPPos = new Point(blueVictoryPoint.getIntX(),
                             blueVictoryPoint.getIntY());

    redVPPos = new Point(redVictoryPoint.getIntX(), redVictoryPoint.getIntY());
  }



  /**
  * Reports whether any side has won the game.
  * If a side has won, we stop the game and write the result.
  * @return boolean true if some side has won.
  */
  synchronized public boolean isGameWon(){
    if (isGameEnded){
      //Already over.
      return true;
    }

    if (!isVictoryPointsFound) {
        findVictoryPoints();
    }

    // Equal flags, whether both held or neither, cannot give a win.
    if (blueObjectiveObtained == redObjectiveObtained) {
        return false;
    }

    //One of the sides have taken the other sides victory point.
    //Let's see if he has a route to his own.
    if (blueObjectiveObtained) {
        // The side holding its objective also needs an open route of its own force between the two
        // victory points.
        if (RouteFinder.isRouteOpen(redVPPos, blueVPPos, 1)) {
      //Blue has an open route between the victory points.
      winningForce = 1;
      gameOver();
      return true;
        }
        return false;
    }
    else {
        if (RouteFinder.isRouteOpen(blueVPPos, redVPPos, 2)) {
      //Red has an open route between the victory points.
      winningForce = 2;
      gameOver();
      return true;
        }

        return false;
    }
  }

    /**
     * Refreshes game/route data.
     * lastVisitor is the last force who visited a route.
     * @param lastVisitor int who has visited a route last.
     */
    public void lastVisitorChanged(int lastVisitor){
        // Only a route change by the one side holding its objective can complete a win, so other
        // changes skip the route search.
        if (blueObjectiveObtained != redObjectiveObtained){
          //Someone has taken the enemys victory point.
          //Now he only need to keep a route to his own
          // victory point for victory.

          if (lastVisitor == 1){
            if (blueObjectiveObtained && !redObjectiveObtained) {
              isGameWon();
            }
          }
          else if (lastVisitor == 2) {
            if (redObjectiveObtained && !blueObjectiveObtained){
              isGameWon();
            }
          }
        }
    }

  /**
  * Override with rule for determening if some side have won the game on points.
  */
  public void testForWinnerOnPoints() {
    // A lead of 30 or more wins, as gameType 2; 130 against 100 is a blue win. Anything less is
    // gameType 1 with winningForce left at 0.
    if (blueScore - redScore >= 30) {
      winningForce = 1;
      gameType = 2;
    }
    else if (redScore - blueScore >= 30) {
      winningForce = 2;
      gameType = 2;
    }
    else {
      gameType = 1;
    }
  }



  /**
   * Calculates each sides score and victories are determened on
   * the basis of that.
   */
  protected void calculateScore(){
    blueScore = 0;
    redScore = 0;

    // Both helpers reset their own totals, so both must run before the sums below.
    calculateScoreFromScorePoints();
    calculateScoreFromWarUnits();

    blueScore = blueScorePointPoints + blueWarUnitsPoints;
    redScore = redScorePointPoints + redWarUnitsPoints;
  }


  /**
   * Calculates the score for the sides given for each war unit.
   * The score is simly the sum of the health of each force's remaining
   * war units.
   * This method also counts the number of war units per side still alive.
   */
  protected void calculateScoreFromWarUnits() {
      redWarUnitsPoints = 0;
      blueWarUnitsPoints = 0;
      redRemainingUnits = 0;
      blueRemainingUnits = 0;
      Vector v = filterOutWarUnits(
        ReferenceHolder.getUnitManager().getAllUnits()
      );

      Iterator it = v.iterator();
      while (it.hasNext()){
        WarUnit unit = (WarUnit) it.next();
        int force = unit.getForce();
        if (force == 1) {
            blueWarUnitsPoints += unit.getHealth();
            // All health is summed, but a unit only counts as remaining when its health is above
            // zero.
            if (unit.getHealth() > 0) blueRemainingUnits++;
        }
        else if (force == 2) {
            redWarUnitsPoints += unit.getHealth();
            if (unit.getHealth() > 0) redRemainingUnits++;
        }
      }
  }

  /**
   * Filters out all WarUnits in the given collection
   * @param c Collection
   * @return Vector
   */
  protected Vector filterOutWarUnits(Collection c){
    Iterator it = c.iterator();
    Vector vec = new Vector();
    while (it.hasNext()){
      Object ob = it.next();
      if (ob instanceof WarUnit){
         vec.add(ob);
      }
    }
    return vec;
  }

  /**
   * Filters out all ScorePoints from the given collection
   * @param c Collection
   * @return Vector
   */
  protected Vector filterOutScorePoints(Collection c){
    Iterator it = c.iterator();
    Vector vec = new Vector();
    while (it.hasNext()){
      Object ob = it.next();
      if (ob instanceof ScorePoint){
         vec.add(ob);
      }
    }
    return vec;
  }

  /**
   * Filters out all VictoryPoints from the given collection
   * @param c Collection
   * @return Vector
   */
  protected Vector filterOutVictoryPoints(Collection c){
    Iterator it = c.iterator();
    Vector vec = new Vector();
    while (it.hasNext()){
      Object ob = it.next();
      if (ob instanceof VictoryPoint){
         vec.add(ob);
      }
    }
    return vec;
  }

  /**
   * Checks all scorepoints and calculates score based on them.
   * An area only counts when all of its score points have the same owner.
   */
  private void calculateScoreFromScorePoints(){
    blueScorePointPoints = 0;
    redScorePointPoints = 0;

    // Let all the score points be sorted such that each subgroup only consists
    // of points from the same location.
    Vector scorePoints = sortScorePoints(
      filterOutScorePoints(ReferenceHolder.getUnitManager().getAllUnits())
    );

    // Iterate through the subgroups
    Iterator it = scorePoints.iterator();
    while (it.hasNext()) {
      Vector vec = (Vector) it.next();
      if (vec.isEmpty()) continue;

      // Get the owner of the sub group.
      // If all the points in the subgroup don't have the same owner, then
      // this subgroup doesn't count.
      Iterator it2 = vec.iterator();
      ScorePoint sp = (ScorePoint) it2.next();
      int owner = sp.getOwner();
      boolean same = true;
      while (it2.hasNext()) {
        // One different owner voids the whole group.
        if (owner != ((ScorePoint) it2.next()).getOwner()) same = false;
      }
      if (!same) continue;

      // Give the points to the owner.
      // Everyone in the subgroup has the same owner, no need
      // to check more than one of them.
      if (owner == 1) {
        // A group scores once, with the first point's value. Three blue points of value 10 in one
        // area give 10, not 30.
        blueScorePointPoints += sp.getValue();
      }
      else if (owner == 2) {
        redScorePointPoints += sp.getValue();
      }
    }

  }


  /**
   * Sort a collection of ScorePoints such that points which is located
   * at the same position on the map (i.e., forms one area) ends up in
   * the same Vector.  Return a Vector of all such vectors.
   * @param unsorted The ScorePoints that should be sorted
   * @return A Vector of subgroups of the ScorePoints
   */
  protected Vector sortScorePoints(Vector unsorted) {
    Vector answer = new Vector();
    // Points with the same name form one area. Each pass takes the first name left, collects its
    // matches and removes them, so the loop always empties the given Vector.
    while (!unsorted.isEmpty()) {
      Vector vec = new Vector();
      answer.add(vec);
      String name = ((ScorePoint) unsorted.get(0)).getName();
      Iterator it = unsorted.iterator();
      while (it.hasNext()) {
        ScorePoint sp = (ScorePoint) it.next();
        if (sp.getName().equals(name)) {
          vec.add(sp);
        }
      }
      it = vec.iterator();
      while (it.hasNext()) {
        unsorted.remove(it.next());
      }
    }
    return answer;
  }

  /**
  * Stop the game.
  */
  protected void stopGame(){
    // Once set, isGameWon returns true at once, so the game is not ended twice.
    isGameEnded = true;
    ReferenceHolder.getClock().freeze(true);
  }

  /*
  * Ends the game.
  * Writes the result.
  * Notifies the clients.
  */
  protected void gameOver(){
    // The clock is frozen before scoring, so the score reflects the moment play stopped.
    stopGame();

    calculateScore();
    if (winningForce == 0) {
      testForWinnerOnPoints();
    }
    else {
      // A route win is gameType 3 when the winner has fewer remaining units than the loser, and 4
      // otherwise, including ties.
      if (winningForce == 1 && redRemainingUnits > blueRemainingUnits
          || winningForce == 2 && redRemainingUnits < blueRemainingUnits ) {
        gameType = 3;
      }
      else {
        gameType = 4;
      }
    }


    writeResult();

    // With no winner on points, winningForce is 0 and the name comes from Def.getForceName(0).
    String message = Def.getWinnerIsString() + Def.getForceName(winningForce);

    ReferenceHolder.getClient().gameOver(message);
    ReferenceHolder.out.println("Game stoped by referee, game over.");
  }

  /**
  * Coffee break, stop game until user want to start it again.
  * Notifies the clients.
  */
  protected void coffeeBreak(){
    ReferenceHolder.getClock().freeze(true);

    ReferenceHolder.out.println("Game paused by referee, type 'start' to continue.");
    ReferenceHolder.getClient().coffeeBreak(Def.getCoffeeBreakMessage());
  }

  /**
   * The console gets the result and the detail. The log, when open, also gets every unit's
   * listing.
   */
  public void writeResult(){
    writeResult(ReferenceHolder.out);
    writeSpecifiedResult(ReferenceHolder.out);

    if (ReferenceHolder.log != null){
      writeResult(ReferenceHolder.log);
      writeSpecifiedResult(ReferenceHolder.log);
      writeUnitsSpecification(ReferenceHolder.log);
    }
  }

  private void writeResult(PrintWriter out){
    out.println("************ Game Result *************");
    out.println( "Winner   : "  + Def.getForceName(winningForce));
    out.println(Def.getForceName(1)  + " score: "  + blueScore);
    out.println( Def.getForceName(2)  + " score: "  + redScore);
    out.println( "Game ended at "  + ReferenceHolder.getTimeString().getGameTime() +
                 " game time.");
    out.println("Game type: " + gameType);
    out.println( "******** End of Game Result **********");
    out.println();
  }

  private void writeSpecifiedResult(PrintWriter out){
    out.println("************ Specified Result *************");
    out.println(Def.getForceName(1)+ " remaining units       : "
                + blueRemainingUnits);
    out.println(Def.getForceName(1)+ " score from ScorePoints: "
                + blueScorePointPoints);
    out.println(Def.getForceName(1)+ " score from WarUnits   : "
                + blueWarUnitsPoints);
    out.println( Def.getForceName(2) + " remainging units      : "
                + redRemainingUnits);
    out.println( Def.getForceName(2) + " score from ScorePoints: "
                + redScorePointPoints);
    out.println( Def.getForceName(2) + " score from WarUnits   : "
                + redWarUnitsPoints);
    out.println( "******** End of Specified Result **********");
    out.println();
  }

  private void writeUnitsSpecification(PrintWriter out){
    out.println("************ War Units *************");
    Vector units = filterOutWarUnits(ReferenceHolder.getUnitManager().getAllUnits());
    Iterator it = units.iterator();
    while (it.hasNext()){
       Unit u = (Unit) it.next();
       u.printWriteMe(out);
       out.println();
    }
    out.println("************ End of War Units *************");
    out.println();

    out.println("************ Victory Points *************");
    units = filterOutVictoryPoints(ReferenceHolder.getUnitManager().getAllUnits());
    it = units.iterator();
    while (it.hasNext()){
       Unit u = (Unit) it.next();
       u.printWriteMe(out);
       out.println();
    }
    out.println("************ End of Victory Points *************");
    out.println();


    out.println("************ Score Points *************");
    units = filterOutScorePoints(ReferenceHolder.getUnitManager().getAllUnits());
    it = units.iterator();
    while (it.hasNext()){
       Unit u = (Unit) it.next();
       u.printWriteMe(out);
       out.println();
    }
    out.println("************ End of Score Points *************");
    out.println();
  }
}
