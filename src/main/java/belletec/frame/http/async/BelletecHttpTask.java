/*
 * Runs one HTTP request in the background and reports its stages through a
 * BelletecHttpAsyncHandler. Builder methods forward settings to a BelletecHttp instance and return
 * this for chaining, and MODE picks which request runs in doHttp. Pre-execute sends PRE, progress
 * updates send PROGRESS, completion sends POST then CALLBACK, and cancellation sends CANCEL. The
 * task also serves as the session for its callback and exposes the BelletecHttp cookie handler.
 */
package belletec.frame.http.async;

import belletec.frame.http.BelletecHttp;
import belletec.frame.http.BelletecProgress;
import belletec.frame.http.BelletecResponse;
import belletec.frame.task.GenericTask;
import belletec.frame.task.TaskProgress;
import belletec.frame.task.TaskResult;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Map;

public class BelletecHttpTask extends GenericTask<Object> implements BelletecHttpSession{

	/**
	 * DEFAULT is resolved to BelletecHttp.DEFAULT_HTTP_MODE the first time doHttp runs, and the
	 * field keeps the resolved value.
	 */
	protected BelletecHttpAsyncMode MODE = BelletecHttpAsyncMode.DEFAULT;
	protected BelletecHttp http = null;
	protected BelletecHttpAsyncHandler handler = null;
	
	public static BelletecHttpTask create() {
		return new BelletecHttpTask();
	}
	
	public static BelletecHttpTask create(BelletecHttpAsyncMode MODE) {
		return new BelletecHttpTask(MODE);
	}
	
	public BelletecHttpTask() {
		this(BelletecHttpAsyncMode.DEFAULT);
	}
	
	public BelletecHttpTask(BelletecHttpAsyncMode MODE) {
		this.MODE = MODE;
		this.http = BelletecHttp.create();
		this.handler = new BelletecHttpAsyncHandler();
	}
	
	/**
	 * callback must not be null. It receives this task as its session and is then installed on the
	 * handler.
	 */
	public BelletecHttpTask setCallback(BelletecHttpAsyncCallback callback) {
		callback.setHttpSession(this);
		this.handler.setCallback(callback);
		return this;
	}
	
	public BelletecHttp getBelletecHttp() {
		return this.http;
	}

	public BelletecHttpTask url(String url) {
		this.http.url(url);
		return this;
	}

	public BelletecHttpTask connectTimeout(int connectTimeout) {
		this.http.connectTimeout(connectTimeout);
		return this;
	}

	public BelletecHttpTask writeTimeout(int writeTimeout) {
		this.http.writeTimeout(writeTimeout);
		return this;
	}

	public BelletecHttpTask readTimeout(int readTimeout) {
		this.http.readTimeout(readTimeout);
		return this;
	}

	public BelletecHttpTask requestCharsetName(String requestCharsetName) {
		this.http.requestCharsetName(requestCharsetName);
		return this;
	}

	public BelletecHttpTask responseCharsetName(String responseCharsetName) {
		this.http.responseCharsetName(responseCharsetName);
		return this;
	}

	public BelletecHttpTask retryOnFail(boolean retryOnFail) {
		this.http.retryOnFail(retryOnFail);
		return this;
	}

	public BelletecHttpTask postEncoded(boolean postEncoded) {
		this.http.postEncoded(postEncoded);
		return this;
	}

	public BelletecHttpTask cookieManager(CookieManager cookieManager) {
		this.http.cookieManager(cookieManager);
		return this;
	}

	@Override
	public void setSession(CookieHandler session) {
		this.http.setSession(session);
	}

	@Override
	public CookieHandler getSession() {
		return this.http.getSession();
	}

	public BelletecHttpTask add(String name, Object value) {
		this.http.add(name, value);
		return this;
	}

	public BelletecHttpTask addAll(Map<String, Object> params) {
		this.http.addAll(params);
		return this;
	}

	public BelletecHttpTask set(Map<String, Object> params) {
		this.http.set(params);
		return this;
	}

	public BelletecHttpTask clear() {
		this.http.clear();
		return this;
	}

	public BelletecHttpTask content(String content) {
		this.http.content(content);
		return this;
	}

	public BelletecHttpTask file(File file) {
		this.http.file(file);
		return this;
	}

	public BelletecHttpTask download(String path) {
		this.http.download(path);
		return this;
	}
	
	/**
	 * A wrapper is installed even when requestProgress is null, so the task still publishes
	 * progress to the handler. The caller's listener is called directly, before the TaskProgress
	 * copy is published.
	 */
	public BelletecHttpTask requestProgress(final BelletecProgress requestProgress) {
		this.http.requestProgress(new BelletecProgress() {
			@Override
			public void progress(long progress, long length, int state) {
				if(requestProgress != null) {
					requestProgress.progress(progress, length, state);
				}
				
				TaskProgress taskProgress = new TaskProgress();
				taskProgress.progress = progress;
				taskProgress.length = length;
				taskProgress.setInteger(state);
				publishProgress(taskProgress);
			}
		});
		return this;
	}

	/**
	 * Same forwarding as requestProgress, applied to the response body as it is read.
	 */
	public BelletecHttpTask responseProgress(final BelletecProgress responseProgress) {
		this.http.responseProgress(new BelletecProgress() {
			@Override
			public void progress(long progress, long length, int state) {
				if(responseProgress != null) {
					responseProgress.progress(progress, length, state);
				}
				
				TaskProgress taskProgress = new TaskProgress();
				taskProgress.progress = progress;
				taskProgress.length = length;
				taskProgress.setInteger(state);
				publishProgress(taskProgress);
			}
		});
		return this;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.handler.PRE();
	}
	
	/**
	 * Each mode maps to one BelletecHttp call and returns its response(). A mode with no case here
	 * yields null.
	 */
	protected BelletecResponse doHttp() {
		if(MODE == BelletecHttpAsyncMode.DEFAULT) {
			MODE = BelletecHttp.DEFAULT_HTTP_MODE;
		}
		switch (MODE) {
		case GET :
			return http.get().response();
		case POST :
			return http.post().response();
		case JSON :
			return http.postJson().response();
		case OCTET :
			return http.postOctet().response();
		case MULTIPART :
			return http.multipart().response();
		case UP_OCTET :
			return http.uploadOctet().response();
		default :
				break;
		}
		return null;
	}

	@Override
	protected TaskResult _doInBackground(Object... params) {
		TaskResult result = new TaskResult();
		BelletecResponse response = doHttp();
		// Always true. HTTP or I/O failure is carried by the integer code, which may be one of the
		// negative BelletecResponse errors.
		result.success = true;
		result.setInteger(response.code());
		result.setString(response.message());
		// Text content takes priority over a file. When neither is set the result object is null,
		// and the handler then passes null content and a null file.
		if (response.content() != null) {
			result.setObject(response.content());
		} else if (response.file() != null) {
			result.setObject(response.file());
		} else {
			result.setObject(null);
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(TaskProgress... values) {
		// Each published value becomes its own PROGRESS message, and null entries are skipped.
		for (int i = 0; i < values.length; i++) {
			if(handler != null && values[i] != null) {
				handler.PROGRESS(values[i].progress, values[i].length, values[i].getInteger());
			}
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		// POST is queued before CALLBACK on the same handler, so onPostHttp runs before
		// onCallback.
		super.onPostExecute(result);
		this.handler.POST();
		this.handler.CALLBACK(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.handler.CANCEL();
	}

	/**
	 * Exceptions from cancelling or closing are printed and not rethrown.
	 */
	public void cancel() {
		try {
			cancel(true);
			// http is kept, closed, so a run that reaches doHttp after cancel() gets an error
			// response; the builder methods and another run must not be used on this task.
			if(http != null) { http.close(); }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
