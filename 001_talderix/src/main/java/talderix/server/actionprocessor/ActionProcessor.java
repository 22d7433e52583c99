package talderix.server.actionprocessor;

import talderix.server.clock.Clock;
import talderix.server.core.Action;
import talderix.server.core.ActionDefinition;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnError;
import talderix.server.core.ActionReturnRequeue;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.core.UnitEvent;
import talderix.server.core.UnitType;
import talderix.util.SignalRunnable;
import talderix.util.SignalThread;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Runs one simulation thread that executes queued actions in order of their execution time. Every
 * queue and map change, and the handling of each unit change, happens while holding the
 * actionQueue monitor.
 */
public class ActionProcessor implements SignalRunnable {
	/**
	 * Ordered by QueuedAction.compareTo, so first() is always the action due soonest. Two entries
	 * that compare equal are stored only once.
	 */
	private TreeSet actionQueue = new TreeSet();
	/**
	 * Maps a (role, action handle) key to the QueuedAction that is still running. This makes
	 * getAction and abortAction work even while the action is out of the queue and executing.
	 */
	private HashMap actionMap = new HashMap();

	public TreeSet getActionQueue() {
		return actionQueue;
	}

	private static Object createKey(String fromRole, int actionHandle) {
		// A two-element Vector compares by content, so keys built separately from the same role
		// and handle find the same map entry.
		Vector res = new Vector(2);
		res.add(fromRole);
		res.add(new Integer(actionHandle));
		return res;
	}

	private static Object createKey(QueuedAction action) {
		return createKey(action.getFromRole(), action.getAction().getActionHandle());
	}

	/**
	 * returns null if this action is currently not being processed
	 */
	public Action getAction(String fromRole, int actionHandle) {
		synchronized (actionQueue) {
			QueuedAction queuedAction =
				(QueuedAction) actionMap.get(createKey(fromRole, actionHandle));
			if (queuedAction == null) {
				return null;
			} else {
				return queuedAction.getAction();
			}
		}
	}

	/**
	 * This method is set up in a way that enables it to be directly called from within
	 * an action method execution.
	 */
	public void initiateAction(String fromRole, Action action) {
		// The action is due 0.01 game time units after now, so its first checkPoint runs on the
		// processor thread and not inside the caller.
		QueuedAction queuedAction =
			new QueuedAction(fromRole, action, ReferenceHolder.getClock().gameTimeNow() + 0.01);
		synchronized (actionQueue) {
			actionQueue.add(queuedAction);
			actionMap.put(createKey(fromRole, action.getActionHandle()), queuedAction);
			// Wakes run() when it waits on an empty queue, or when it sleeps until an action that
			// is due later than this one.
			actionQueue.notifyAll();
		}
	}

	/**
	 * this method immediately executes an action - that is, it jumps directly to its
	 * checkPoint method.
	 * It assumes that the action's values have already been set to appropriate
	 * values.
	 */
	public void executeInstantaneousAction(Action action) {
		// implementation is nearly the same as in run(), except that the specified action is used
		// and initiateAction is not involved (we do not want to initiate a new action, but
		// skip to the
		// actual execution of the initiated action)

		synchronized (actionQueue) {
			Unit unit = action.getUnit();

			double oldX = unit.getX(), oldY = unit.getY();
			// The update sets are cleared before the step, so the checks after it report only what
			// this checkPoint changed.
			unit.resetUpdatedActions();
			unit.resetUpdatedProperties();

			ActionReturn actionReturn = action.checkPoint();

			// A destroyed unit is only deleted. Its position, property and blocklist updates are
			// not reported.
			if (unit.isDestroyed()) {
				ReferenceHolder.getUnitManager().deleteUnit(unit, oldX, oldY);
				ReferenceHolder.getVisibilityFilter().deleteUnit(unit, oldX, oldY);
			} else {
				checkChangedPosition(oldX, oldY, unit);
				checkChangedProperties(unit);
				checkActionBlocklist(unit);
			} // if not destroyed

			String message = actionReturn.getUnitMessage();
			if (message != null) {
				ReferenceHolder.getVisibilityFilter().unitMessage(unit, message);
			}
		} // synchronized
	}

	public void handleAutomatonUnitEvent(int x, int y, UnitEvent event) {
		synchronized (actionQueue) {
			for (Iterator i =
				ReferenceHolder.getUnitManager().getUnitsAtAutomatonPosition(x, y).iterator();
				i.hasNext();
				) {
				Unit unit = (Unit) i.next();
				UnitType unitType = unit.getUnitType();

				// --- Events, Actions and similar stuff: --- //

				double oldX = unit.getX(), oldY = unit.getY();
				unit.resetUpdatedActions();
				unit.resetUpdatedProperties();

				unitType.getEventHandler().handleEvent(event, unit);

				if (unit.isDestroyed()) {
					ReferenceHolder.getUnitManager().deleteUnit(unit, oldX, oldY);
					ReferenceHolder.getVisibilityFilter().deleteUnit(unit, oldX, oldY);
				} else {
					checkChangedPosition(oldX, oldY, unit);
					checkChangedProperties(unit);
					checkActionBlocklist(unit);
				} // if not destroyed
			}
		}
	}
	/**
	 * Lets the unit's event handler handle the given event and reports the resulting
	 * changes of the unit.
	 */
	public void handleUnitToUnitEvent(Unit unit, UnitEvent event) {
		synchronized (actionQueue) {
			UnitType unitType = unit.getUnitType();

			// --- Events, Actions and similar stuff: --- //

			double oldX = unit.getX(), oldY = unit.getY();
			unit.resetUpdatedActions();
			unit.resetUpdatedProperties();

			unitType.getEventHandler().handleEvent(event, unit);

			if (unit.isDestroyed()) {
				ReferenceHolder.getUnitManager().deleteUnit(unit, oldX, oldY);
				ReferenceHolder.getVisibilityFilter().deleteUnit(unit, oldX, oldY);
			} else {
				checkChangedPosition(oldX, oldY, unit);
				checkChangedProperties(unit);
				checkActionBlocklist(unit);
			} // if not destroyed
		}
	}

	/**
	 * returns true if the action was running (that is, there was actually 
	 * something to abort; if the action had already terminated false is returned). 
	 */
	public boolean abortAction(String fromRole, int actionHandle) {
		synchronized (actionQueue) {
			Object key = createKey(fromRole, actionHandle);
			QueuedAction queuedAction = (QueuedAction) actionMap.get(key);
			if (queuedAction == null) {
				return false;
			} else {
				// --- Abort Action: --- //

				Unit unit = queuedAction.getAction().getUnit();

				// --- Events, Actions and similar stuff: --- //

				double oldX = unit.getX(), oldY = unit.getY();
				unit.resetUpdatedActions();
				unit.resetUpdatedProperties();

				// The unit's changes are reported the same way as for a normal step before the
				// action is dropped.
				queuedAction.getAction().prepareAbortion();

				if (unit.isDestroyed()) {
					ReferenceHolder.getUnitManager().deleteUnit(unit, oldX, oldY);
					ReferenceHolder.getVisibilityFilter().deleteUnit(unit, oldX, oldY);
				} else {
					checkChangedPosition(oldX, oldY, unit);
					checkChangedProperties(unit);
					checkActionBlocklist(unit);
				} // if not destroyed

				// --- Clean up, Queues, etc.: --- //

				queuedAction.getAction().getUnit().setActiveAction(null);

				// The action may be out of the queue at this moment (it is being executed). In
				// that case remove does nothing, but the map entry is still removed.
				actionQueue.remove(queuedAction);
				actionMap.remove(key);

				return true;
			} // else queuedAction == null
		}
	}

	public void run() {
		while (true) {
			// check for simulation end or pause event:
			switch (SignalThread.signalPending()) {
				// Signals 1 and 2 end the thread. Each queued action gets prepareAbortion first.
				case 1 :
				case 2 :
					// instruct all actions queued to prepare abortion:
					synchronized (actionQueue) {
						for (Iterator i = getActionQueue().iterator(); i.hasNext();) {
							QueuedAction queuedAction = (QueuedAction) i.next();
							queuedAction.getAction().prepareAbortion();
						}
					}
					return;
				case 4 :
					// Signal 4 pauses. The signal is cleared after the pause, then the loop checks
					// the queue again.
					SignalThread.pauseHandler(); // keep track of how long we've been paused
					SignalThread.clearSignal();
					break;
				default :
					SignalThread.clearSignal();
			}

			Clock clock = ReferenceHolder.getClock();

			QueuedAction queuedAction = null;
			double wakeupTime = 0;

			// --- find next action: --- //

			synchronized (actionQueue) {
				// important: check if a new action entered the queue ALSO when awakened from gameWait()!
				double nowTime = clock.gameTimeNow();
				if (actionQueue.size() > 0) {
					queuedAction = (QueuedAction) actionQueue.first();
					// Only the earliest action is checked. If it is not due yet, none of the
					// others are either, because the set is sorted by time.
					if (queuedAction.getTimeToExecute() <= nowTime) {
						// action ready to execute...
						actionQueue.remove(queuedAction);
					} else {
						// action not yet ready to report to queue...
						wakeupTime = queuedAction.getTimeToExecute();
						// Keeps the loop going to the sleep branch. wakeupTime holds the due time
						// of the earliest entry.
						queuedAction = null;
					}
				}
			}

			// --- handle "ready" action (queuedAction != null) or go to sleep: --- //

			if (queuedAction != null) {
				// action ready:

				synchronized (actionQueue) {
					Action action = queuedAction.getAction();
					// The unit is looked up again by its handle, so the step uses the unit the
					// manager currently holds, not the one stored in the action.
					Unit unit = ReferenceHolder.getUnitManager().getUnit(action.getUnitHandle());

					if (actionMap.get(createKey(queuedAction)) != queuedAction) {
						// aborted since it left the queue: it is not run again
					} else {

						// --- Continue Action: --- //

						double oldX = unit.getX(), oldY = unit.getY();
						unit.resetUpdatedActions();
						unit.resetUpdatedProperties();

						ActionReturn actionReturn = action.checkPoint();

						if (unit.isDestroyed()) {
							ReferenceHolder.getUnitManager().deleteUnit(unit, oldX, oldY);
							ReferenceHolder.getVisibilityFilter().deleteUnit(unit, oldX, oldY);
							// A destroyed unit's action is only dropped; its return is not handled.
							actionMap.remove(createKey(queuedAction));
						} else {
							checkChangedPosition(oldX, oldY, unit);
							checkChangedProperties(unit);
							checkActionBlocklist(unit);
							checkActionReturn(queuedAction, unit, actionReturn);
						} // if not destroyed
					}
				}

				// This gives threads that call initiateAction or the event handlers a chance to
				// take the monitor between steps.
				Thread.yield(); // let other threads run

			} else {
				// no action is ready; calculate time for which to sleep:
				double sleepTime = wakeupTime - clock.gameTimeNow();

				// --- Go to sleep: --- //

				synchronized (actionQueue) {
					try {
						if (actionQueue.size() == 0) {
							// With an empty queue the thread sleeps until initiateAction calls
							// notifyAll.
							actionQueue.wait(); // notified from initiateAction method
						} else {
							// sleepTime is measured in game time. gameWait waits on actionQueue,
							// so a newly initiated action cuts the wait short; one initiated
							// before this lock was taken is found as the first entry here.
							sleepTime = ((QueuedAction) actionQueue.first()).getTimeToExecute()
								- clock.gameTimeNow();
							clock.gameWait(actionQueue, sleepTime);
						}
					} catch (InterruptedException ie) {
						// let's just assume that we've been awakened because there's a new
						// action in the queue...
					}
				}
			}
		}
	}

	/**
	 * this method is based on the last calculated/set TimeToExecute value 
	 * (that is, in which state this action was when queued the first time)
	 */
	private void addUpdateToQueue(QueuedAction queuedAction, double maxWaitTime) {
		// requeue last state:
		double newTimeToExecute = ReferenceHolder.getClock().gameTimeNow() + maxWaitTime;
		synchronized (actionQueue) {
			queuedAction.setTimeToExecute(newTimeToExecute);
			// The time is changed while the action is outside the set. Changing the time of an
			// element still inside the TreeSet would break its ordering.
			actionQueue.add(queuedAction);
			actionMap.put(createKey(queuedAction), queuedAction);
		}
	}

	private void checkChangedPosition(double oldX, double oldY, Unit unit) {

		if (oldX != unit.getX() || oldY != unit.getY()) {
			// unit was moved:

			if ((int) oldX != unit.getIntX() || (int) oldY != unit.getIntY()) {
				// unit actually left field:

				// update grid:
				ReferenceHolder.getUnitManager().reportUpdatedUnitPosition(
					unit,
					(int) oldX,
					(int) oldY);
			}
			// notify visibility filter:
			ReferenceHolder.getVisibilityFilter().updateUnitPosition(
				unit,
				oldX,
				oldY,
				unit.getX(),
				unit.getY());

		}
	}

	private void checkActionBlocklist(Unit unit) {
		Set updatedActions = unit.getUpdatedActions();
		UnitType unitType = unit.getUnitType();
		for (Iterator i = updatedActions.iterator(); i.hasNext();) {
			String actionName = (String) i.next();
			// Each action whose block state changed is reported with its current blocked flag,
			// true or false.
			boolean blocked = unit.getBlockedActions().contains(actionName);
			ActionDefinition actionDef = unitType.getActionDefinition(actionName);

			// notify visibility filter:
			ReferenceHolder.getVisibilityFilter().actionBlocked(unit, actionDef, blocked);
		}
	}

	private void checkChangedProperties(Unit unit) {
		HashMap updatedProperties = unit.getUpdatedProperties();
		Set propertyNames = updatedProperties.keySet();
		for (Iterator i = propertyNames.iterator(); i.hasNext();) {
			String propertyName = (String) i.next();
			String propertyValue = (String) updatedProperties.get(propertyName);

			// notify visibility filter:
			ReferenceHolder.getVisibilityFilter().unitPropertyChanged(
				unit,
				propertyName,
				propertyValue);
		}
	}

	private void checkActionReturn(
		QueuedAction queuedAction,
		Unit unit,
		ActionReturn actionReturn) {
		String message = actionReturn.getUnitMessage();

		if (actionReturn instanceof ActionReturnCompleted) {

			// just remove action and queued action:
			ReferenceHolder.getVisibilityFilter().unitMessage(unit, message);
			ReferenceHolder.getVisibilityFilter().actionCompleted(
				queuedAction.getAction(),
				true);
			unit.setActiveAction(null);
			// Completion only drops the map entry. The action was already taken out of the queue
			// in run().
			actionMap.remove(createKey(queuedAction));
		} else if (actionReturn instanceof ActionReturnError) {
			//TODO: learn error handling... at the moment: "completed" and return message
			ReferenceHolder.getVisibilityFilter().unitMessage(unit, message);
			ReferenceHolder.getVisibilityFilter().actionCompleted(
				queuedAction.getAction(),
				false);
			unit.setActiveAction(null);
			actionMap.remove(createKey(queuedAction));
		} else if (actionReturn instanceof ActionReturnRequeue) {
			// The message is sent after requeueing. It may be null here, which differs from
			// executeInstantaneousAction, where a null message is skipped.
			addUpdateToQueue(queuedAction, ((ActionReturnRequeue) actionReturn).getTimeToWakeup());
			ReferenceHolder.getVisibilityFilter().unitMessage(unit, message);
		}
	}

	private static void log(String msg) {
		ReferenceHolder.log.println("ActionProcessor\t: " + msg);
	}

	private static void debug(String msg) {
		ReferenceHolder.debug.println("ActionProcessor\t: " + msg);
	}
	/**
	 * method for implementation of checkPoints of actions. Will not be accessed for the standard case.
	 * Use carefully, not closely to checkPoint methods. 
	 */
	public void publicCheckChangedProperties(Unit unit) {
		checkChangedProperties(unit);
	}

	/**
	 * for use like checkChangedProperties
	 */
	public void publicCheckActionBlocklist(Unit unit) {
		checkActionBlocklist(unit);
	}
	
	/**
	 * for use like checkChangedProperties
	 */
	public void publicCheckChangedPosition(double oldX, double oldY, Unit unit) {
		checkChangedPosition(oldX, oldY, unit);
	}
	
	/**
	 * leaves replay mode and appends further recording to the replay data file.
	 */
	public void continueGame() {
		try {
			ReferenceHolder.replayLog =
				new ObjectOutputStream(
					new FileOutputStream(ReferenceHolder.getReplayDataFile(), true)) {
				protected void writeStreamHeader()
					throws IOException { // appending to an existing stream: no new header
					// A second stream header in the middle of the file would break reading the
					// file as one stream, so reset() is written in its place.
					reset();
				}
			};
		} catch (Exception e) {
			ReferenceHolder.err.println("Game could not continue!");
			e.printStackTrace(ReferenceHolder.err);
			return;
		}

		// Replay mode is left only after the log stream has opened. On failure the mode is left
		// unchanged.
		ReferenceHolder.replayMode = false;

		ReferenceHolder.out.println("Continuation prepared, type 'start' to continue");
	}
}
