// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;

/**
 * Makes the native views of one JS component type, named by {@link #getName()}; JS sets their
 * properties through the manager's {@link com.facebook.react.uimanager.annotations.ReactProp} setters.
 * C is the shadow-node type, which the stand-in does not use (it lays nothing out).
 */
public abstract class ViewManager<T extends View, C> extends BaseJavaModule {

    public final T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    @Override
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Called when JS removes a view this manager made. */
    public void onDropViewInstance(T view) {
    }
}
