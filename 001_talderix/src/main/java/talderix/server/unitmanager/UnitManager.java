package talderix.server.unitmanager;

import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.core.UnitType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Administration of units combined with functions for accessing information about it.
 */
public class UnitManager {
    /**
     * Keyed by boxed Integer handles; getUnit and addUnit must box the same way or lookups miss.
     */
    protected HashMap units;                         // Map from integer handles to units. 
    protected String[] roles;                        // The names of the roles in this game.
    protected HashSet godseyeRoles;                  // The roles that have godseye.
    protected HashMap activeUnits;                   // Map from role names to sets of units.
    protected HashMap unitTypes;                     // Map from unit type names to unit types.
    protected HashMap rolesToObserverUnitsMap;       // Map from role names to sets of observed units.
    protected HashMap rolesToAlienUnitsMap;          // Map from role names to sets of units.
    /**
     * Each array has one more slot than the map's width or height, so an integer position equal to
     * the width or height still has a set.
     */
    protected HashSet[] xArray, yArray;              // Arrays of sets that hold units for each x and y.
                                                     // They are stored by their exact position within the 
                                                     // total interval of positions they could have.
    private int nextAvailableHandle=0;


    public UnitManager(Set roleSet, Set godseyeRoleSet){
        units = new HashMap();
        activeUnits = new HashMap();
        unitTypes = new HashMap();
        rolesToObserverUnitsMap = new HashMap();
        rolesToAlienUnitsMap = new HashMap();
        int xSize=ReferenceHolder.getAutomatonMap().getWidth();
        int ySize=ReferenceHolder.getAutomatonMap().getHeight();
        // The extra slot holds a unit whose integer position equals the map edge; any index above
        // it throws an ArrayIndexOutOfBoundsException.
        xArray = new HashSet[xSize+1];
        yArray = new HashSet[ySize+1];
        for(int i=0; i<xArray.length; i++) xArray[i] = new HashSet();
        for(int i=0; i<yArray.length; i++) yArray[i] = new HashSet();

        // The given role collection is forced to contain no duplicates, and then stored in an array..
        roles = new String[roleSet.size()];
        Iterator iterator = roleSet.iterator();
        int i=0;
        while(iterator.hasNext()){
            roles[i] = (String)iterator.next();
            i++;
        }

        // Copied so later changes to the caller's set do not change who has godseye.
        this.godseyeRoles = new HashSet(godseyeRoleSet);

        // Setup some data structures for each role
        for(int j=0; j<roles.length; j++){
            HashSet activeSet = new HashSet();
            activeUnits.put(roles[j], activeSet);
            HashSet observerSet = new HashSet();
            rolesToObserverUnitsMap.put(roles[j], observerSet);
            HashSet alienSet = new HashSet();
            rolesToAlienUnitsMap.put(roles[j], alienSet);
        }
    }


    public String[] getRoles(){
        return roles;
    }


    public Set getGodsEyeRoles(){
        return godseyeRoles;
    }

    
    public boolean isGodseye(String role){
        return godseyeRoles.contains(role);
    }


    public Collection getAllUnits(){
        return units.values();
    }


    public Unit getUnit(int handle){
        return (Unit) units.get(new Integer(handle));
    }


    public UnitType getUnitType(String name){
        return (UnitType) unitTypes.get(name);
    }


    public Set getBlockedActions(Unit unit){
        return unit.getBlockedActions();
    }


    public Set getUnblockedActions(Unit unit){
        UnitType ut = unit.getUnitType();
        Set actions = new HashSet(ut.getActionNames());
        actions.removeAll(unit.getBlockedActions());
        return actions;
    }


    public int[] getHandles(){
        // Get the set of keys with unit handles
        Set handleSet = units.keySet();

        // Turn the set into an array (kind of complicated, I know)
        int[] handles = new int[handleSet.size()];
        // toArray gives the handles in HashMap iteration order, so the returned order has no
        // meaning.
        Integer[] handleHelp = (Integer[]) handleSet.toArray(new Integer[0]);
        for (int i=0; i<handles.length; i++) handles[i] = handleHelp[i].intValue();
       
        return handles;
    }


    /**
     * Returns an array with the handles of all units that are commanded by the given role. 
     */
    public int[] getCommandingUnits(String role){

        Iterator iterator = units.values().iterator();
        HashSet commandingUnits = new HashSet();
        int index=0;

        while(iterator.hasNext()){
            Unit next = (Unit) iterator.next();
            // Calling equals on role means a null role throws; units with no commander never
            // match.
            if (role.equals(next.getCommander())) commandingUnits.add(new Integer(next.getHandle()));
        }

        int[] intArray = new int[commandingUnits.size()];
        iterator = commandingUnits.iterator();
        while(iterator.hasNext()) intArray[index++] = ((Integer) iterator.next()).intValue();

        return intArray;
    }



    /**
     * Ask a unit for the range of its perimeter.
     */
    public int getRange(Unit unit){
        return unit.getUnitType().getRange();
    }




    public String[] getRolesObservingUnit(Unit unit){
        return (String[]) unit.getObservers().toArray(new String[0]);
    }


    public String[] getRolesAlienToUnit(Unit unit){
        Set alienRoles = new HashSet();
        // Godseye roles are never counted as alien, matching addUnit, which never puts units into
        // their alien sets.
        for(int i=0; i<roles.length; i++){
            if (!this.isGodseye(roles[i])) alienRoles.add(roles[i]);
        }        
        alienRoles.removeAll(unit.getObservers());
        return (String[]) alienRoles.toArray(new String[0]);
    }


    /**
     * Get the set of all units observed by a role.
     */
    public Set getObservingUnits(String role){
        // Returns the live internal set; callers that change it change this manager's state.
        return (Set) rolesToObserverUnitsMap.get(role);
    }


    /**
     * Get the set of all units alien to a role.
     */
    public Set getAlienUnits(String role){
        return (Set) rolesToAlienUnitsMap.get(role);
    }



    /**
     * Get the set of units that are present at a specific automaton position.
     */
    public Set getUnitsAtAutomatonPosition(int x, int y){
        // Retains the intersection of the sets.
        HashSet unitsForX = new HashSet(xArray[x]);
        unitsForX.retainAll(yArray[y]);
        return unitsForX;
    }



    public boolean isUnitActive(String role, int unitHandle){
        // A handle with no unit gives a null lookup, and contains(null) then returns false.
        return ((HashSet) activeUnits.get(role)).contains(this.getUnit(unitHandle));
    }



    /**
     * Checks if the given role is commander for any of the units. If it is, returns <b>true</b>, 
     * otherwise it returns <b>false</b>.
     */
    public boolean isRoleCommander(String role){
        Iterator iterator = units.values().iterator(); 
        while(iterator.hasNext()){
            Unit next = (Unit) iterator.next();
            if (role.equals(next.getCommander())) return true;
        }
        return false;
    }



    /**
     * Returns the unit types that have been added to this unit manager.
     */
    public Collection getUnitTypes(){
        return unitTypes.values();
    }



    /**
     * Creates (and returns a reference to) a new Unit with a new unique handle.
     */
    public Unit createUnit(String typeName){

        UnitType ut = (UnitType) unitTypes.get(typeName);
        if (ut==null) throw new java.lang.IllegalArgumentException("Unknown unit type '"+typeName+"'");

        try{
            // newInstance needs a public no-argument constructor on the unit class; reflection
            // failures become IllegalArgumentException.
            Unit newU = (Unit) ut.getUnitClass().newInstance();
            // The handle is taken before addUnit so the map key is unique; the counter only grows,
            // so handles of deleted units are not reused.
            newU.setHandle(nextAvailableHandle++);
            addUnit(newU);
            return newU;

        } catch(java.lang.IllegalAccessException ex){
            throw new java.lang.IllegalArgumentException("Couldn't instanciate Unit class!");
        } catch(java.lang.InstantiationException ex){
            throw new java.lang.IllegalArgumentException("Couldn't instanciate Unit class!");
        }
    }




    /**
     * A role that now observes the unit is taken out of the unit's alien set, keeping the two sets
     * disjoint for that role.
     */
    public void reportObserverForUnit(String role, Unit unit){
        ((HashSet) rolesToObserverUnitsMap.get(role)).add(unit);
        ((HashSet) rolesToAlienUnitsMap.get(role)).remove(unit);
    }


    public void addUnitType(UnitType uT){
        unitTypes.put(uT.getName(), uT);
    }


    public void initializeUnitPosition(Unit unit){
        xArray[unit.getIntX()].add(unit);
        yArray[unit.getIntY()].add(unit);
    }


    /**
     * The old coordinates must be the ones the unit was filed under, or stale entries stay in the
     * column and row sets.
     */
    public void reportUpdatedUnitPosition(Unit unit, int oldX, int oldY){
        xArray[oldX].remove(unit);
        yArray[oldY].remove(unit);

        xArray[unit.getIntX()].add(unit);
        yArray[unit.getIntY()].add(unit);
    }


    /**
     * Activates the given unit for the given commander.
     */
    public boolean activateUnit(String commander, Unit unit){
        // Returns false if the unit was already active for this commander.
        return ((HashSet) activeUnits.get(commander)).add(unit);
    }


    /**
     * Deactivates the given unit for the given commander.
     */
    public boolean deactivateUnit(String commander, Unit unit){
        return ((HashSet) activeUnits.get(commander)).remove(unit);
    }


    /**
     * Deletes an unit.
     */
    public void deleteUnit(Unit unit, double prevX, double prevY){
        // Casting to int drops the fraction, for example 4.7 becomes 4, which must match the
        // getIntX and getIntY values used when the unit was filed.
        int xPos = (int)(prevX);
        xArray[xPos].remove(unit);
        int yPos = (int)(prevY);
        yArray[yPos].remove(unit);
        // The unit is cleared from the position, observer, alien and active sets, but it stays in
        // the handle map, so a destroyed unit is still found by its handle.
        for(Iterator i=activeUnits.values().iterator(); i.hasNext();){
            ((HashSet) i.next()).remove(unit);
        }
        for(Iterator i=rolesToObserverUnitsMap.values().iterator(); i.hasNext();){
            ((HashSet) i.next()).remove(unit);
        }
        for(Iterator i=rolesToAlienUnitsMap.values().iterator(); i.hasNext();){
            ((HashSet) i.next()).remove(unit);
        }
    }



    /**
     * Every new unit starts alien to each role without godseye until reportObserverForUnit moves
     * it.
     */
    private void addUnit(Unit u){
        Integer handle = new Integer(u.getHandle());
        units.put(handle, u);
        for(int i=0; i<roles.length; i++){
            if (!this.isGodseye(roles[i]))
                ((HashSet) rolesToAlienUnitsMap.get(roles[i])).add(u);
        }
    }

}
