/*
 * Downloads one URL to a local file with a blocking HTTP GET, so it must run off the main thread.
 * Each call makes a fresh client with a 10 s connect and 15 s read timeout and shuts it down in
 * the finally block. The body is streamed to disk in 2 KB chunks only when its declared length
 * exceeds 512 bytes.
 */
package com.fenrimex.sxbxxe.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载文件类
 */
public class DownloaderUtil {

    /**
     * 下载文件,内容不超过512字节时不保存
     */
    public static void downloadFile(String downUrl, String localSavePath) {
        LogHelper.e("DownloaderUtil", downUrl + "---->" + localSavePath);
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);
        HttpClient client = new DefaultHttpClient(httpParameters);

        HttpGet get = new HttpGet(downUrl);
        InputStream in = null;
        FileOutputStream out = null;
        // Every failure is swallowed, and a file cut short is deleted. Callers can only tell the
        // outcome by checking the file.
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            // A response without a Content-Length reports -1 here, so it is skipped just like a
            // small one. Only the body length decides whether anything is saved; the HTTP status
            // plays no part.
            if (entity != null && entity.getContentLength() > 512) {
                in = entity.getContent();
                if (in != null) {
                    File file = new File(localSavePath);
                    // An existing file at the path is overwritten. A missing parent folder makes
                    // this throw, and since out is still null, nothing is deleted.
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    int ch = -1;
                    int byteReadCount = 0;
                    while ((ch = in.read(buf)) != -1 ) {
                        byteReadCount += ch;
                        out.write(buf, 0, ch);
                    }
                    out.flush();
                }
            }

        } catch (Exception e) {
            if (null != out) {
                new File(localSavePath).delete();
            }
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
                if (null != in) {
                    in.close();
                }
                // Shutting down releases the connection held by this per-call client.
                client.getConnectionManager().shutdown();
            } catch (IOException e) {
            }
        }
    }

}
