package belletec.frame.http;

/**
 * Transfer progress: bytes so far, total bytes (-1 when unknown) and the percentage (0-100, -1
 * when the total is unknown).
 */
public interface BelletecProgress {
	void progress(long progress, long length, int state);
}
