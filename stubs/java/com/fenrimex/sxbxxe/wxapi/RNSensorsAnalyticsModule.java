/*
 * Stand-in for the React Native module of the Sensors Analytics SDK (RNSensorsAnalyticsModule, kept by
 * the app in com.fenrimex.sxbxxe.wxapi): an analytics service, so only what the app calls, its
 * registration in AppReactPackage. It tracks nothing.
 */
package com.fenrimex.sxbxxe.wxapi;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNSensorsAnalyticsModule extends ReactContextBaseJavaModule {

    public RNSensorsAnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNSensorsAnalyticsModule";
    }
}
