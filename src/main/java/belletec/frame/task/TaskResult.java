package belletec.frame.task;

import belletec.frame.data.ResultObj;

/**
 * What a GenericTask hands from the background to onPostExecute.
 */
public class TaskResult extends ResultObj {
	private static final long serialVersionUID = 1L;

	public boolean success = false;
}
