package belletec.frame.http.async;

import java.net.CookieHandler;

/**
 * The cookie store a request uses, so one request's cookies can be handed to the next.
 */
public interface BelletecHttpSession {
	void setSession(CookieHandler session);

	CookieHandler getSession();
}
