package belletec.frame.task;

import android.os.AsyncTask;

import java.util.Observable;
import java.util.Observer;

/**
 * AsyncTask base of the framework: subclasses do their work in _doInBackground. It observes the
 * TaskManager it is added to, which cancels it with cancelAll().
 */
public abstract class GenericTask<T> extends AsyncTask<T, TaskProgress, TaskResult> implements Observer {

	protected abstract TaskResult _doInBackground(T... params);

	@Override
	protected TaskResult doInBackground(T... params) {
		return _doInBackground(params);
	}

	public void cancel() {
		cancel(true);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (getStatus() != AsyncTask.Status.FINISHED) {
			cancel();
		}
	}
}
