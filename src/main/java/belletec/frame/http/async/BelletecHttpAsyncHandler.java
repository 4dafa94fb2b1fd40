/*
 * Turns task lifecycle events into Android messages and replays them as callback calls. Each
 * upper-case method posts one message with its own what code, and handleMessage maps each code
 * back to one hook. Progress values travel in a Bundle, and the final TaskResult travels as the
 * message object.
 */
package belletec.frame.http.async;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import belletec.frame.task.TaskResult;

import java.io.File;

/**
 * Delivers task events to the callback on the Looper of the thread that created this handler.
 * BelletecHttpTask creates it in its constructor, so the task must be built on a thread with a
 * Looper.
 */
public class BelletecHttpAsyncHandler extends Handler {

	/**
	 * handleMessage ignores any what code other than these five.
	 */
	public static final int W_PRE = 0x14D;
	public static final int W_PROGRESS = 0x14E;
	public static final int W_POST = 0x14F;
	public static final int W_CANCEL = 0x150;
	public static final int W_CALLBACK = 0x151;

	private BelletecHttpAsyncCallback callback = null;

	public void setCallback(BelletecHttpAsyncCallback callback) {
		this.callback = callback;
	}

	public void PRE() {
		Message msg = this.obtainMessage(W_PRE);
		sendMessage(msg);
	}

	public void PROGRESS(long progress, long length, int state) {
		Message msg = this.obtainMessage(W_PROGRESS);
		Bundle data = new Bundle();
		data.putLong("progress", progress);
		data.putLong("length", length);
		data.putInt("state", state);
		msg.setData(data);
		sendMessage(msg);
	}

	public void POST() {
		Message msg = this.obtainMessage(W_POST);
		sendMessage(msg);
	}

	public void CANCEL() {
		Message msg = this.obtainMessage(W_CANCEL);
		sendMessage(msg);
	}

	public void CALLBACK(TaskResult result) {
		Message msg = this.obtainMessage(W_CALLBACK);
		msg.obj = result;
		sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		// The callback is read when a message is handled, not when it is sent, so events handled
		// while no callback is set are dropped.
		switch (msg.what) {
		case W_PRE:
			if (callback != null) {
				callback.onPreHttp();
			}
			break;
		case W_PROGRESS:
			Bundle data = msg.getData();
			long progress = data.getLong("progress", 0);
			// If a key is missing, progress falls back to 0 and length falls back to -1.
			long length = data.getLong("length", -1);
			int state = data.getInt("state");
			if (callback != null) {
				callback.onProgress(progress, length, state);
			}
			break;
		case W_POST:
			if (callback != null) {
				callback.onPostHttp();
			}
			break;
		case W_CANCEL:
			if (callback != null) {
				callback.onCancelHttp();
			}
			break;
		case W_CALLBACK:
			TaskResult result = (TaskResult) msg.obj;
			if (callback != null) {
				String content = null;
				File file = null;
				// A File result goes to the file argument, and any other object is passed as its
				// toString() text. A null object leaves both content and file null.
				if (result.getObject() != null) {
					if (result.getObject() instanceof File) {
						file = (File) result.getObject();
					} else {
						content = result.getObject().toString();
					}
				}
				callback.onCallback(result.getInteger(),
						result.getString(), content, file);
			}
			break;
		default:
			break;
		}
	}

}
