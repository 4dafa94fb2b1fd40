package belletec.frame.task;

import java.util.Observable;

/**
 * Tracks the tasks a screen started, so they can all be cancelled at once.
 */
public class TaskManager extends Observable {

	public void addTask(GenericTask<?> task) {
		addObserver(task);
	}

	public void cancelAll() {
		setChanged();
		notifyObservers();
	}
}
