/*
 * Setters only record state in fields; nothing is sent until a verb runs. Each verb passes send()
 * a Body that builds its request body on demand, so parameters added after the verb is chosen but
 * before it runs are not lost. send() builds the URL, wraps the body for progress, creates the
 * Call under a lock shared with close(), and executes it on the calling thread. It then hands the
 * OkHttp Response to BelletecResponse for reading and turns any exception into an error response.
 * Each send gets its own client clone carrying this request's timeouts, retry flag and cookie
 * handler.
 */
package belletec.frame.http;

import belletec.frame.http.async.BelletecHttpAsyncMode;
import belletec.frame.log.D;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One HTTP request over OkHttp 2, built by chained setters and sent by one of the verbs (get, post,
 * postJson, postOctet, multipart, uploadOctet). A verb blocks until the response is read: into
 * content, or into a file when download(path) was given. response() is never null: a request that
 * could not be made gives a BelletecResponse with a negative error code.
 */
public class BelletecHttp {
	public static final String TAG = "BelletecHttp";
	public static final String DEFAULT_CHARSETNAME = "UTF-8";
	public static final BelletecHttpAsyncMode DEFAULT_HTTP_MODE = BelletecHttpAsyncMode.POST;

	/**
	 * Shared media type for raw bodies: postOctet, uploadOctet and the file parts of multipart all
	 * use it.
	 */
	private static final MediaType OCTET = MediaType.parse("application/octet-stream");
	/**
	 * Never configured directly: client() clones it per request, so one request's timeouts or
	 * cookie handler do not leak into another.
	 */
	private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

	private String url = null;
	/** Milliseconds; 0 keeps OkHttp's default. */
	private int connectTimeout = 0;
	private int writeTimeout = 0;
	private int readTimeout = 0;
	private String requestCharsetName = DEFAULT_CHARSETNAME;
	private String responseCharsetName = DEFAULT_CHARSETNAME;
	private boolean retryOnFail = true;
	/** Form values are already URL-encoded, so post() sends them as they are. */
	private boolean postEncoded = false;
	/**
	 * Installed on the cloned client only when non-null; otherwise the base client's cookie
	 * handling applies.
	 */
	private CookieHandler session = null;
	/**
	 * Insertion order is kept, so query strings, forms, JSON objects and multipart parts follow
	 * the order of add() calls. Adding a name again replaces its value but keeps its first
	 * position.
	 */
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private String content = null;
	private File file = null;
	private String downloadPath = null;
	private BelletecProgress requestProgress = null;
	private BelletecProgress responseProgress = null;

	/**
	 * Written in send() and read in close() under the lock on this, so close() on another thread
	 * sees the call that is running.
	 */
	private Call call = null;
	/**
	 * Volatile because close() reads it from another thread while send() is still reading the
	 * body.
	 */
	private volatile BelletecResponse response = null;
	private volatile boolean closed = false;

	public static BelletecHttp create() {
		return new BelletecHttp();
	}

	public BelletecHttp url(String url) {
		this.url = url;
		return this;
	}

	public BelletecHttp connectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	public BelletecHttp writeTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
		return this;
	}

	public BelletecHttp readTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	public BelletecHttp requestCharsetName(String requestCharsetName) {
		this.requestCharsetName = requestCharsetName;
		return this;
	}

	public BelletecHttp responseCharsetName(String responseCharsetName) {
		this.responseCharsetName = responseCharsetName;
		return this;
	}

	public BelletecHttp retryOnFail(boolean retryOnFail) {
		this.retryOnFail = retryOnFail;
		return this;
	}

	public BelletecHttp postEncoded(boolean postEncoded) {
		this.postEncoded = postEncoded;
		return this;
	}

	public BelletecHttp cookieManager(CookieManager cookieManager) {
		this.session = cookieManager;
		return this;
	}

	public void setSession(CookieHandler session) {
		this.session = session;
	}

	public CookieHandler getSession() {
		return session;
	}

	public BelletecHttp add(String name, Object value) {
		params.put(name, value);
		return this;
	}

	public BelletecHttp addAll(Map<String, Object> params) {
		this.params.putAll(params);
		return this;
	}

	public BelletecHttp set(Map<String, Object> params) {
		this.params.clear();
		this.params.putAll(params);
		return this;
	}

	public BelletecHttp clear() {
		params.clear();
		return this;
	}

	/**
	 * Used only by postJson and postOctet; the other verbs ignore it.
	 */
	public BelletecHttp content(String content) {
		this.content = content;
		return this;
	}

	/**
	 * Used only by uploadOctet.
	 */
	public BelletecHttp file(File file) {
		this.file = file;
		return this;
	}

	public BelletecHttp download(String path) {
		this.downloadPath = path;
		return this;
	}

	public BelletecHttp requestProgress(BelletecProgress requestProgress) {
		this.requestProgress = requestProgress;
		return this;
	}

	public BelletecHttp responseProgress(BelletecProgress responseProgress) {
		this.responseProgress = responseProgress;
		return this;
	}

	// =============================================================================

	/** GET with the parameters in the query string. */
	public BelletecHttp get() {
		return send("GET", null);
	}

	/** Form post of the parameters. */
	public BelletecHttp post() {
		return send("POST", new Body() {
			RequestBody create() throws Exception {
				// With postEncoded set, values go out as given; keys are URL-encoded either way.
				String form = encode(params, !postEncoded);
				return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=" + requestCharsetName),
						form.getBytes(requestCharsetName));
			}
		});
	}

	/** Posts content as JSON; without content, the parameters as a JSON object. */
	public BelletecHttp postJson() {
		return send("POST", new Body() {
			RequestBody create() throws Exception {
				// Content wins when set; otherwise the parameter map becomes the JSON object, e.g.
				// {a=1} gives {"a":1}.
				String json = content != null ? content : new JSONObject(params).toString();
				return RequestBody.create(MediaType.parse("application/json; charset=" + requestCharsetName),
						json.getBytes(requestCharsetName));
			}
		});
	}

	/** Posts content as raw bytes. */
	public BelletecHttp postOctet() {
		return send("POST", new Body() {
			RequestBody create() throws Exception {
				// Without content the body is empty rather than missing, so the request is still a
				// POST.
				return RequestBody.create(OCTET, content == null ? new byte[0] : content.getBytes(requestCharsetName));
			}
		});
	}

	/** multipart/form-data: File parameters go as file parts, the others as text fields. */
	public BelletecHttp multipart() {
		return send("POST", new Body() {
			RequestBody create() throws Exception {
				MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
				for (Map.Entry<String, Object> e : params.entrySet()) {
					Object v = e.getValue();
					if (v instanceof File) {
						// The part's file name is the file's own name, and the bytes are streamed
						// from the file when the request is written.
						builder.addFormDataPart(e.getKey(), ((File) v).getName(), RequestBody.create(OCTET, (File) v));
					} else {
						// Any non-File value is sent as its string form; a null value becomes the
						// text "null".
						builder.addFormDataPart(e.getKey(), String.valueOf(v));
					}
				}
				return builder.build();
			}
		});
	}

	/** Posts the file given by file(File) as the raw body. */
	public BelletecHttp uploadOctet() {
		return send("POST", new Body() {
			RequestBody create() throws Exception {
				return RequestBody.create(OCTET, file);
			}
		});
	}

	public BelletecResponse response() {
		return response;
	}

	/**
	 * Cancels the call and stops a running download; the verb then returns an error response.
	 */
	public void close() {
		// Set before the lock so that a send() that has not yet created its call throws at the
		// closed check instead of starting.
		closed = true;
		Call c;
		synchronized (this) {
			c = call;
		}
		if (c != null) {
			c.cancel();
		}
		// The volatile field is read once, so the null check and close() act on the same response.
		BelletecResponse r = response;
		if (r != null) {
			r.close();
		}
	}

	// =============================================================================

	private abstract class Body {
		abstract RequestBody create() throws Exception;
	}

	private BelletecHttp send(String method, Body body) {
		try {
			String target = url;
			if (body == null && !params.isEmpty()) {
				target = url + (url.indexOf('?') < 0 ? "?" : "&") + encode(params, true);
			}
			Request.Builder builder = new Request.Builder().url(target);
			if (body != null) {
				// Built before the call exists, so a failure here, such as a bad charset name or
				// an unreadable file, lands in the catches below and no request is made.
				RequestBody requestBody = body.create();
				if (requestProgress != null) {
					requestBody = new ProgressRequestBody(requestBody, requestProgress);
				}
				builder.method(method, requestBody);
			}
			D.d(TAG, "request : " + method + " " + target);
			// Checking closed and creating the call under one lock means either close() sees the
			// call and cancels it, or this code sees closed and stops.
			synchronized (this) {
				if (closed) {
					throw new IOException("Canceled");
				}
				call = client().newCall(builder.build());
			}
			// Blocks the calling thread until the headers arrive; a cancel from close() makes it
			// throw IOException.
			Response res = call.execute();
			BelletecResponse r = BelletecResponse.create(res, responseCharsetName);
			// Published before the body is read, so close() during a long read or download can
			// close the response and stop it.
			response = r;
			if (downloadPath != null) {
				r.read(downloadPath, responseProgress);
			} else {
				r.read(responseProgress);
			}
			// When the response does not count as success, the body is closed here to release the
			// connection.
			if (!r.success()) {
				res.body().close();
			}
		} catch (SocketTimeoutException e) {
			response = BelletecResponse.createError(BelletecResponse.ERR_TIMEOUT, "error : timeout");
		} catch (IOException e) {
			D.e(TAG, "request IOException : " + e.getMessage());
			response = BelletecResponse.createError(BelletecResponse.ERR_NETWORK, "error : network");
		} catch (Exception e) {
			D.e(TAG, "request Exception : " + e.getMessage(), e);
			response = BelletecResponse.createError(BelletecResponse.ERR_EXCEPTION, "error : " + e.getLocalizedMessage());
		}
		return this;
	}

	/**
	 * A timeout of zero or less keeps the base client's value; the retry flag is always set, true
	 * by default.
	 */
	private OkHttpClient client() {
		OkHttpClient client = BASE_CLIENT.clone();
		if (connectTimeout > 0) {
			client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
		}
		if (writeTimeout > 0) {
			client.setWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS);
		}
		if (readTimeout > 0) {
			client.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
		}
		client.setRetryOnConnectionFailure(retryOnFail);
		if (session != null) {
			client.setCookieHandler(session);
		}
		return client;
	}

	/**
	 * Keys are always encoded and values only when encodeValues is true. A null value gives an
	 * empty value: {a="x y", b=null} encodes to "a=x+y&b=".
	 */
	private String encode(Map<String, Object> map, boolean encodeValues) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String v = e.getValue() == null ? "" : String.valueOf(e.getValue());
			sb.append(URLEncoder.encode(e.getKey(), requestCharsetName)).append('=')
					.append(encodeValues ? URLEncoder.encode(v, requestCharsetName) : v);
		}
		return sb.toString();
	}

	/**
	 * Whole percent, rounded down: 50 of 200 gives 25. A length of 0 or less (unknown) gives -1.
	 */
	static int percent(long progress, long length) {
		return length > 0 ? (int) (progress * 100 / length) : -1;
	}

	/** Reports to a BelletecProgress as the body is written. */
	private static class ProgressRequestBody extends RequestBody {
		private final RequestBody body;
		private final BelletecProgress progress;

		ProgressRequestBody(RequestBody body, BelletecProgress progress) {
			this.body = body;
			this.progress = progress;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return body.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// Read once before writing; it may be -1 when the wrapped body does not know its size,
			// and then every percentage is -1.
			final long length = contentLength();
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				long written = 0;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					// The count moves only after the bytes have been passed on, so the reported
					// progress never runs ahead of what was written.
					super.write(source, byteCount);
					written += byteCount;
					progress.progress(written, length, percent(written, length));
				}
			});
			body.writeTo(counting);
			// The buffered wrapper holds bytes that would not reach the real sink before writeTo
			// returns without this flush.
			counting.flush();
		}
	}
}
