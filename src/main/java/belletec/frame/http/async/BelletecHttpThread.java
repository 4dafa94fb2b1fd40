/*
 * Wraps one BelletecHttp request in the GenericThread lifecycle. Builder calls configure the owned
 * BelletecHttp. onPreExecute tells the handler PRE. _doInBackground runs doHttp and packs the
 * response into a TaskResult. onPostExecute passes that result to the handler's POST and then
 * CALLBACK. Progress from the request and response is turned into TaskProgress, published, and
 * relayed by onProgressUpdate to handler.PROGRESS.
 */
package belletec.frame.http.async;

import belletec.frame.http.BelletecHttp;
import belletec.frame.http.BelletecProgress;
import belletec.frame.http.BelletecResponse;
import belletec.frame.task.GenericThread;
import belletec.frame.task.TaskProgress;
import belletec.frame.task.TaskResult;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Map;

/**
 * Runs one BelletecHttp request on a GenericThread and reports through a BelletecHttpAsyncHandler. The
 * builder methods only forward to the wrapped BelletecHttp and return this, so they chain and must be
 * called before the thread starts.
 */
public class BelletecHttpThread extends GenericThread<Object> implements BelletecHttpSession{

	// =============================================================================

	protected BelletecHttpAsyncMode MODE = BelletecHttpAsyncMode.DEFAULT;
	/**
	 * Created in the constructor and kept for the thread's life, including after cancel() closes
	 * it.
	 */
	protected BelletecHttp http = null;
	/**
	 * Created in the constructor, so it is not null unless a subclass replaces it; it receives
	 * every lifecycle and progress event.
	 */
	protected BelletecHttpAsyncHandler handler = null;

	// =============================================================================

	public static BelletecHttpThread create(){
		return new BelletecHttpThread();
	}

	public static BelletecHttpThread create(BelletecHttpAsyncMode MODE){
		return new BelletecHttpThread(MODE);
	}

	// =============================================================================

	public BelletecHttpThread(){
		this(BelletecHttpAsyncMode.DEFAULT);
	}

	public BelletecHttpThread(BelletecHttpAsyncMode MODE){
		super();
	
		this.MODE = MODE;
		// Each thread owns its own BelletecHttp. cancel() closes it, so configure the request before
		// cancelling.
		this.http = BelletecHttp.create();
		this.handler = new BelletecHttpAsyncHandler();
	}

	/**
	 * The callback is given this thread as its session before registration, so it can read or
	 * share cookies through getSession and setSession. A null callback throws at the first call.
	 */
	public BelletecHttpThread setCallback(BelletecHttpAsyncCallback callback){
		callback.setHttpSession(this);
		handler.setCallback(callback);
		return this;
	}

	public BelletecHttp getBelletecHttp(){
		return this.http;
	}

	// =============================================================================

	public BelletecHttpThread url(String url){
		this.http.url(url);
		return this;
	}

	public BelletecHttpThread connectTimeout(int connectTimeout){
		this.http.connectTimeout(connectTimeout);
		return this;
	}

	public BelletecHttpThread writeTimeout(int writeTimeout){
		this.http.writeTimeout(writeTimeout);
		return this;
	}

	public BelletecHttpThread readTimeout(int readTimeout){
		this.http.readTimeout(readTimeout);
		return this;
	}

	public BelletecHttpThread requestCharsetName(String requestCharsetName){
		this.http.requestCharsetName(requestCharsetName);
		return this;
	}

	public BelletecHttpThread responseCharsetName(String responseCharsetName){
		this.http.responseCharsetName(responseCharsetName);
		return this;
	}

	public BelletecHttpThread retryOnFail(boolean retryOnFail){
		this.http.retryOnFail(retryOnFail);
		return this;
	}

	public BelletecHttpThread postEncoded(boolean postEncoded){
		this.http.postEncoded(postEncoded);
		return this;
	}

	public BelletecHttpThread cookieManager(CookieManager cookieManager){
		this.http.cookieManager(cookieManager);
		return this;
	}

	/**
	 * Hands the cookie handler to the wrapped http, so several threads given one handler share
	 * cookies.
	 */
	@Override
	public void setSession(CookieHandler session) {
		this.http.setSession(session);
	}

	@Override
	public CookieHandler getSession() {
		return this.http.getSession();
	}

	// =============================================================================

	public BelletecHttpThread add(String name, Object value){
		this.http.add(name, value);
		return this;
	}

	public BelletecHttpThread addAll(Map<String, Object> params){
		this.http.addAll(params);
		return this;
	}

	public BelletecHttpThread set(Map<String, Object> params){
		this.http.set(params);
		return this;
	}

	public BelletecHttpThread clear(){
		this.http.clear();
		return this;
	}

	// =============================================================================

	public BelletecHttpThread content(String content){
		this.http.content(content);
		return this;
	}

	public BelletecHttpThread file(File file){
		this.http.file(file);
		return this;
	}

	public BelletecHttpThread download(String path){
		this.http.download(path);
		return this;
	}

	/**
	 * The wrapper always publishes a TaskProgress, with the state in its integer slot, even when
	 * requestProgress is null, so handler.PROGRESS sees every update either way.
	 */
	public BelletecHttpThread requestProgress(final BelletecProgress requestProgress){
		this.http.requestProgress(new BelletecProgress() {
			@Override
			public void progress(long progress, long length, int state) {
				if(requestProgress != null){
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
	 * Same wrapping as requestProgress, applied to download or response progress.
	 */
	public BelletecHttpThread responseProgress(final BelletecProgress responseProgress){
		this.http.responseProgress(new BelletecProgress() {
			@Override
			public void progress(long progress, long length, int state) {
				if(responseProgress != null){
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

	// =============================================================================

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		handler.PRE();
	}

	// =============================================================================

	protected BelletecResponse doHttp(){
		// DEFAULT is resolved once to BelletecHttp.DEFAULT_HTTP_MODE and written back into MODE,
		// so later reads see the concrete mode.
		if(this.MODE == BelletecHttpAsyncMode.DEFAULT){
			MODE = BelletecHttp.DEFAULT_HTTP_MODE;
		}

		BelletecResponse response = null;
		// Each case calls the matching BelletecHttp send method and then blocks on response().
		switch(this.MODE){
		case GET:{
			response = this.http.get().response();
			break;
		}
		case POST:{
			response = this.http.post().response();
			break;
		}
		case JSON:{
			response = this.http.postJson().response();
			break;
		}
		case OCTET:{
			response = this.http.postOctet().response();
			break;
		}
		case MULTIPART:{
			response = this.http.multipart().response();
			break;
		}
		case UP_OCTET:{
			response = this.http.uploadOctet().response();
			break;
		}
		}

		return response;
	}

	// =============================================================================

	@Override
	protected TaskResult _doInBackground(Object... params) {
		// success is set true whenever doHttp returns, whatever the status code. For example, a
		// 404 with a body gives integer 404, the status message, and the body text as the object.
		TaskResult result = new TaskResult();
		BelletecResponse response = doHttp();
		result.success = true;
		result.setInteger(response.code());
		result.setString(response.message());
		// Text content takes precedence over a downloaded file; the object stays null when neither
		// exists.
		if(response.content() != null){
			result.setObject(response.content());
		}
		else if(response.file() != null){
			result.setObject(response.file());
		}
		else{
			result.setObject(null);
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(TaskProgress... values) {
		// Values may arrive batched; null entries are skipped rather than passed to the handler.
		for (int i = 0; i < values.length; i++) {
			if((handler != null) && (values[i] != null)){
				handler.PROGRESS(values[i].progress, values[i].length, values[i].getInteger());
			}
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		handler.POST();
		// POST runs before CALLBACK, so the handler finishes its post step before the result is
		// delivered.
		handler.CALLBACK(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Only CANCEL is signalled; on this path the handler gets no POST or CALLBACK.
		handler.CANCEL();
	}

	@Override
	public void cancel(){
		// Exceptions from cancelling or closing are printed, not thrown. http is kept, closed, so a
		// worker that reaches doHttp after cancel gets an error response.
		try {
			super.cancel();
			if(this.http != null){
				this.http.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// =============================================================================
}
