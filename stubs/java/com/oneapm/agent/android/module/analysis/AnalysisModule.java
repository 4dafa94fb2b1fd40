/*
 * Stand-in for the OneAPM/BlueWare Android APM agent (not served by any registry). The agent
 * rewrote framework calls in the app's bytecode to time them; this stand-in hands each call on to
 * the plain Android/JDK call and records nothing.
 */
package com.oneapm.agent.android.module.analysis;

/** Page-time analytics: nothing is recorded. */
public class AnalysisModule {

    public static void onResume() {
    }

    public static void onPause() {
    }
}
