/*
 * Wraps a response body so that each chunk pulled from its source updates a running byte count and
 * calls the BelletecProgress with it, the total and the percentage.
 */
package belletec.frame.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that reports to a BelletecProgress as its bytes are read.
 */
public class BelletecResponseBody extends ResponseBody {
	private final ResponseBody body;
	private final BelletecProgress progress;
	private BufferedSource source = null;

	public static BelletecResponseBody create(ResponseBody body, BelletecProgress progress) {
		return new BelletecResponseBody(body, progress);
	}

	public BelletecResponseBody(ResponseBody body, BelletecProgress progress) {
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
	public BufferedSource source() throws IOException {
		// The wrapped source is built once and cached, so repeated source() calls share one
		// running count.
		if (source == null) {
			final long length = body.contentLength();
			source = Okio.buffer(new ForwardingSource(body.source()) {
				long read = 0;

				@Override
				public long read(Buffer sink, long byteCount) throws IOException {
					long n = super.read(sink, byteCount);
					// -1 marks the end of the stream and is not added to the count.
					if (n != -1) {
						read += n;
						progress.progress(read, length, BelletecHttp.percent(read, length));
					}
					return n;
				}
			});
		}
		return source;
	}
}
