package belletec.frame.task;

import belletec.frame.data.ResultObj;

/**
 * One progress step of a GenericTask: bytes so far and the total; the integer slot holds the state.
 */
public class TaskProgress extends ResultObj {
	private static final long serialVersionUID = 1L;

	public long progress = 0;
	public long length = -1;
}
