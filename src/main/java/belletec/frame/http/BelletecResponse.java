/*
 * Wraps one OkHttp response, or a failure built without one, and turns it into a status code, a
 * message and either body text or a downloaded file. A caller builds it with create or
 * createError, then calls one read overload, then reads code, message, content or file. The
 * download overload copies the body on a FileThread while the calling thread waits in join. The
 * streams sit in fields so that close, called from another thread or by the copy thread when it
 * ends, can stop the copy.
 */
package belletec.frame.http;

import belletec.frame.log.D;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BelletecResponse {
	/**
	 * Negative values cannot clash with HTTP status codes, which are positive, so the sign of code
	 * separates a local failure from a server status.
	 */
	public static final int ERR_NETWORK = -1;
	public static final int ERR_SERVER = -2;
	public static final int ERR_EXCEPTION = -3;
	public static final int ERR_UNKNOW = -4;
	public static final int ERR_TIMEOUT = -5;

	private String charsetName = BelletecHttp.DEFAULT_CHARSETNAME;
	private Response response = null;
	/**
	 * Holds -1, the same value as ERR_NETWORK, until readStatus replaces it.
	 */
	private int code = -1;
	private String message = null;
	private String content = null;
	private File file = null;

	public static BelletecResponse createError(int code, String message) {
		return new BelletecResponse(code, message);
	}

	public static BelletecResponse create(Response response, String charsetName) {
		return new BelletecResponse(response, charsetName);
	}
	
	public BelletecResponse(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	public BelletecResponse(Response response, String charsetName) {
		this.response = response;
		this.charsetName = charsetName;
	}

	public Response response() {
		return response;
	}

	/**
	 * Needs both an OkHttp success and a code of exactly 200, so a 204 or 206 response counts as
	 * not successful and its body is not read. For an instance built by createError, response is
	 * null and this is false.
	 */
	public boolean success() {
		return response != null && response.isSuccessful() && code == 200;
	}

	/**
	 * A null response gives ERR_UNKNOW and a status that OkHttp counts as unsuccessful gives
	 * ERR_SERVER. Otherwise the HTTP status and reason phrase are copied.
	 */
	private void readStatus() {
		if (response == null) {
			code = ERR_UNKNOW;
			message = "error : unknown";
			return;
		} else if (!response.isSuccessful()) {
			code = ERR_SERVER;
			message = "error : server";
			return;
		}

		code = response.code();
		message = response.message();
	}
	
	public BelletecResponse read() {
		return read(null);
	}

	public BelletecResponse read(BelletecProgress responseProgress) {
		readStatus();

		if (success()) {
			try {
				ResponseBody responseBody = response.body();
				if (responseProgress != null) {
					responseBody = BelletecResponseBody.create(responseBody, responseProgress);
				}
				// bytes() loads the whole body into memory before decoding it with charsetName. An
				// unknown charset name or a read failure lands in the catch below.
				content = new String(responseBody.bytes(), charsetName);
			} catch (Exception e) {
				code = ERR_EXCEPTION;
				message = "error : " + e.getLocalizedMessage();
				content = null;
				D.e(BelletecHttp.TAG, "content Exception : " + e.getMessage(), e);
			}
		}
		
		D.d(BelletecHttp.TAG, "response code : " + code);
		D.d(BelletecHttp.TAG, "response message : " + message);
		
		if(content != null) {
			D.d(BelletecHttp.TAG, "response content : " + content);
		}
		else {
			D.d(BelletecHttp.TAG, "response content : null");
		}
		
		return this;
	}
	
	public BelletecResponse read(String path, BelletecProgress responseProgress) {
		readStatus();

		if (success()) {
			try {
				ResponseBody responseBody = response.body();
				if (responseProgress != null) {
					responseBody = BelletecResponseBody.create(responseBody, responseProgress);
				}
				// readFile returns null when the copy thread was interrupted or failed, and that
				// is reported as ERR_NETWORK. Exceptions thrown by readFile itself, such as
				// failure to create the temp file, become ERR_EXCEPTION instead.
				file = readFile(path, responseBody);
				if (file == null) {
					code = ERR_NETWORK;
					message = "error : network";
				}
			} catch (Exception e) {				
				code = ERR_EXCEPTION;
				message = "error : " + e.getLocalizedMessage();
				file = null;
				D.e(BelletecHttp.TAG, "file Exception : " + e.getMessage(), e);
			}
		}
		
		D.d(BelletecHttp.TAG, "response code : " + code);
		D.d(BelletecHttp.TAG, "response message : " + message);
		
		if(file != null) {
			D.d(BelletecHttp.TAG, "response file : " + file.getAbsolutePath());
		}
		else {
			D.d(BelletecHttp.TAG, "response file : null");
		}
		
		return this;
	}

	public int code() {
		return code;
	}

	public String message() {
		return message;
	}

	public String content() {
		return content;
	}

	public File file() {
		return file;
	}
	
	/**
	 * Shared with FileThread and close(). readFile sets them before the copy thread starts, so
	 * both are non-null only after a download has begun.
	 */
	private InputStream in = null;
	private OutputStream out = null;
	private FileThread fileThread;
	private File readFile(String path, ResponseBody responseBody) throws Exception {
		File file = null;
		in = responseBody.byteStream();
		// The body goes first to path plus .temp, so an incomplete copy never sits at the final
		// path; a leftover temp file from an earlier run is replaced.
		File tempFile = new File(path + ".temp");
		if (tempFile.exists())
			tempFile.delete();
		tempFile.createNewFile();

		out = new FileOutputStream(tempFile);

		// Copy the body into the temp file on a worker thread that close() can interrupt
		fileThread = new FileThread();
		fileThread.start();
		// join blocks the caller until the copy ends, and it also makes the copy thread's write to
		// isException visible here.
		fileThread.join();
		
		if (fileThread.isInterrupted() || fileThread.isException()) {
			clearFile(path);
		} else {
			file = new File(path);
			tempFile.renameTo(file);
		}
		
		return file;
	}

	/**
	 * Copies in to out in 8192-byte chunks, flushing each one, until end of stream or
	 * interruption. Any exception only sets the flag, and finally the outer close() releases both
	 * streams.
	 */
	private class FileThread extends Thread {
		
		private boolean isException = false;
		
		public void run() {
			try {
				byte[] buffer = new byte[1024 * 8];
				while (!isInterrupted()) {
					int n = in.read(buffer);
					if (n == -1)
						break;
					out.write(buffer, 0, n);
					out.flush();
				}
			} catch (Exception e) {
				isException = true;
			} finally {
				BelletecResponse.this.close();
			}
		}
		
		public boolean isException() {
			return isException;
		}
	}

	private void interruptThread() {
		// The copy thread closes the streams itself when it ends and must not interrupt itself.
		if (fileThread != null && fileThread != Thread.currentThread()
				&& fileThread.getState() != Thread.State.TERMINATED)
			fileThread.interrupt();
	}

	/**
	 * Removes both the partial temp file and any file already at path.
	 */
	private void clearFile(String path) {
		File temp = new File(path + ".temp");
		temp.delete();
		File file = new File(path);
		file.delete();
	}

	/**
	 * Interrupts the copy thread first, then closes both streams and ignores close errors. Streams
	 * that were never opened are skipped.
	 */
	public void close() {
		interruptThread();
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}
}
