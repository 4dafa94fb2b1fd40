package com.example.mysdk;

/**
 * The answer of one gateway request: the response body, or why the request failed.
 */
public interface HttpHandler {
	void success(String jsonString);

	void failure(String jsonString);
}
