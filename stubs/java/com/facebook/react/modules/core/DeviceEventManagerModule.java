// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/** Holds the JS module through which native code emits device events. */
public class DeviceEventManagerModule {

    /** JS side's DeviceEventEmitter; the stand-in bridge records each emit (ReactInstanceManager.getEmittedEvents). */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
