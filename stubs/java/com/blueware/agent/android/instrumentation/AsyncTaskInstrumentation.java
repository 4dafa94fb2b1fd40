/*
 * Stand-in for the OneAPM/BlueWare Android APM agent (not served by any registry). The agent
 * rewrote framework calls in the app's bytecode to time them; this stand-in hands each call on to
 * the plain Android/JDK call and records nothing.
 */
package com.blueware.agent.android.instrumentation;

import android.os.AsyncTask;

public class AsyncTaskInstrumentation {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AsyncTask execute(AsyncTask task, Object... params) {
        return task.execute(params);
    }
}
