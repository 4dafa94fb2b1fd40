/*
 * Thin wrappers over android.util.Log at debug, info and error level. The three-argument e logs
 * first and then, only when save is true, calls save, which appends one time-stamped line per
 * call. save needs SDCardUtil.LOGS_PATH to be set beforehand and does nothing while it is null.
 */
package com.fenrimex.sxbxxe.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log. e(tag, msg, true) also appends the line to the day's file in SDCardUtil.LOGS_PATH
 * (yyyyMMdd.log), the folder the log upload packs.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, boolean save) {
        e(tag, msg);
        if (save) {
            save(tag, msg);
        }
    }

    /**
     * Synchronized on the class, so lines from several threads are appended one whole line at a
     * time. Failures are only logged to Log and never reach the caller.
     */
    private static synchronized void save(String tag, String msg) {
        if (SDCardUtil.LOGS_PATH == null) {
            return;
        }
        // One Date gives both the file name and the line's time stamp, so a line written just
        // before midnight still lands in the file of its own stamp's day.
        Date now = new Date();
        File dir = new File(SDCardUtil.LOGS_PATH);
        // The result of mkdirs is ignored; if the folder can't be made, opening the file fails and
        // the catch below logs it.
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        Writer out = null;
        try {
            // Append mode keeps the earlier lines of the same day.
            out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + " " + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Log.e("LogHelper", "save : " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
