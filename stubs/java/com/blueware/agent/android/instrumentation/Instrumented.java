/*
 * Stand-in for the OneAPM/BlueWare Android APM agent (not served by any registry). The agent
 * rewrote framework calls in the app's bytecode to time them; this stand-in hands each call on to
 * the plain Android/JDK call and records nothing.
 */
package com.blueware.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marker the agent put on classes it had rewritten. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Instrumented {
}
