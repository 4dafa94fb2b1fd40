// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager for views laid out as plain boxes. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
