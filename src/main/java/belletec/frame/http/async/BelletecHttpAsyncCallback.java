/*
 * Holds an optional tag and the session that owns the request, and gives empty implementations of
 * every BelletecHttpAsyncInterface hook, which BelletecHttpAsyncHandler calls on its Looper
 * thread.
 */
package belletec.frame.http.async;

import java.io.File;
import java.net.CookieHandler;

/**
 * No-op base class, so a subclass overrides only the hooks it needs. BelletecHttpTask.setCallback
 * attaches the session.
 */
public class BelletecHttpAsyncCallback implements BelletecHttpAsyncInterface {

	protected Object tag = null;
	protected BelletecHttpSession httpSession = null;

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
	
	public void setHttpSession(BelletecHttpSession httpSession) {
		this.httpSession = httpSession;
	}
	
	public BelletecHttpSession getHttpSession() {
		return this.httpSession;
	}
	
	/**
	 * Returns null until setHttpSession has run; after that it returns the cookie handler the
	 * session reports.
	 */
	public CookieHandler getSession() {
		return this.httpSession == null ? null : this.httpSession.getSession();
	}

	@Override
	public void onPreHttp() {
	}

	@Override
	public void onProgress(long progress, long length, int state) {
	}

	@Override
	public void onPostHttp() {
	}

	@Override
	public void onCancelHttp() {
	}

	@Override
	public void onCallback(int code, String message, String content, File file) {
	}
}
