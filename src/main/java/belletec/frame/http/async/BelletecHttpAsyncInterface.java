package belletec.frame.http.async;

import java.io.File;

/**
 * Events of one asynchronous request, delivered on the Looper of the thread that built the task.
 */
public interface BelletecHttpAsyncInterface {
	void onPreHttp();

	void onProgress(long progress, long length, int state);

	void onPostHttp();

	void onCancelHttp();

	void onCallback(int code, String message, String content, File file);
}
