/*
 * Holds one AsyncHttpClient, created when the class loads, which every caller of
 * getAsyncHttpClient shares.
 */
package com.fenrimex.sxbxxe.util;

import com.loopj.android.http.AsyncHttpClient;

public class HttpTools {
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    public static AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }
}
