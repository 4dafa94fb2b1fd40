package belletec.frame.http.async;

/**
 * How a request is sent. DEFAULT stands for BelletecHttp.DEFAULT_HTTP_MODE.
 */
public enum BelletecHttpAsyncMode {
	DEFAULT, GET, POST, JSON, OCTET, MULTIPART, UP_OCTET
}
