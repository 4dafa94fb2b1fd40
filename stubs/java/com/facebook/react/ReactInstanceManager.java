// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.UnexpectedNativeTypeException;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Owns the React instance: builds the React context with the packages' modules and view managers,
 * and hands the host activity's lifecycle, back presses, new intents and activity results to it.
 *
 * <p>No JavaScript runs here, so the stand-in also plays the JS side's part, as the real bridge
 * carries it: {@link #callMethod} calls a module's {@link ReactMethod} by module and method name
 * on the native-modules thread; {@link #getEmittedEvents} holds what native code emitted to JS;
 * {@link #createView} makes a view by its manager's name and sets its props, as rendering does.
 */
public class ReactInstanceManager {
    private static final String TAG = "ReactNative";

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private LifecycleState mLifecycleState;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private boolean mHasStartedCreatingInitialContext;
    private volatile ReactContext mCurrentReactContext;
    private Handler mNativeModulesHandler;

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private final Set<Class<? extends JavaScriptModule>> mJSModules = new HashSet<>();
    private final List<Object[]> mEmittedEvents = Collections.synchronizedList(new ArrayList<Object[]>());

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    ReactInstanceManager(Application application, Activity currentActivity, List<ReactPackage> packages,
                         LifecycleState initialLifecycleState) {
        mApplication = application;
        mCurrentActivity = currentActivity;
        mPackages = new ArrayList<>(packages);
        mLifecycleState = initialLifecycleState;
        mJSModules.add(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    /**
     * Builds the React context. There is no bundle to load, so it is set up at once; on a device it
     * is set up later, after the host's first onResume, so with no activity known yet the context
     * is resumed by that onHostResume.
     */
    public void createReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                NativeModule existing = mNativeModules.put(module.getName(), module);
                if (existing != null) {
                    throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                            + " tried to override " + existing.getClass().getSimpleName()
                            + " for module name " + module.getName());
                }
            }
            mJSModules.addAll(reactPackage.createJSModules());
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                mViewManagers.put(viewManager.getName(), viewManager);
            }
        }
        HandlerThread nativeModulesThread = new HandlerThread("mqt_native_modules");
        nativeModulesThread.setDaemon(true);
        nativeModulesThread.start();
        mNativeModulesHandler = new Handler(nativeModulesThread.getLooper());
        reactContext.initializeWithInstance(new Instance());
        mCurrentReactContext = reactContext;
        if (mLifecycleState == LifecycleState.RESUMED && mCurrentActivity != null) {
            moveToResumedLifecycleState(true);
        }
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        // The context was set up before this resume (see createReactContextInBackground): hand it
        // the resumed activity, as a context that finishes loading after onResume gets it.
        ReactContext context = mCurrentReactContext;
        moveToResumedLifecycleState(context != null && context.getCurrentActivity() != activity);
    }

    public void onHostPause(Activity activity) {
        if (mCurrentActivity == null || activity != mCurrentActivity) {
            throw new IllegalStateException("Pausing an activity that is not the current activity, this is incorrect! "
                    + "Current activity: " + mCurrentActivity + " Paused activity: " + activity);
        }
        mDefaultBackButtonImpl = null;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            if (mLifecycleState == LifecycleState.BEFORE_CREATE) {
                context.onHostResume(mCurrentActivity);
                context.onHostPause();
            } else if (mLifecycleState == LifecycleState.RESUMED) {
                context.onHostPause();
            }
        }
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity != mCurrentActivity) {
            return;
        }
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            if (mLifecycleState == LifecycleState.RESUMED) {
                context.onHostPause();
                mLifecycleState = LifecycleState.BEFORE_RESUME;
            }
            if (mLifecycleState == LifecycleState.BEFORE_RESUME) {
                context.onHostDestroy();
            }
        }
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        mCurrentActivity = null;
    }

    private void moveToResumedLifecycleState(boolean force) {
        ReactContext context = mCurrentReactContext;
        if (context != null && (force || mLifecycleState == LifecycleState.BEFORE_RESUME
                || mLifecycleState == LifecycleState.BEFORE_CREATE)) {
            context.onHostResume(mCurrentActivity);
        }
        mLifecycleState = LifecycleState.RESUMED;
    }

    /**
     * Back goes to JS as a "hardwareBackPress" event; this JS side has no handler for it, so, as
     * JS does then, the host's default back runs on the UI thread.
     */
    public void onBackPressed() {
        if (mCurrentReactContext != null) {
            mEmittedEvents.add(new Object[]{"hardwareBackPress", null});
        }
        final DefaultHardwareBackBtnHandler handler = mDefaultBackButtonImpl;
        if (handler != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.invokeDefaultOnBackPressed();
                }
            });
        }
    }

    /** A VIEW intent's URL goes to JS as a "url" event; then the activity listeners get the intent. */
    public void onNewIntent(Intent intent) {
        ReactContext context = mCurrentReactContext;
        if (context == null) {
            return;
        }
        Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null) {
            WritableMap map = Arguments.createMap();
            map.putString("url", uri.toString());
            mEmittedEvents.add(new Object[]{"url", map});
        }
        context.onNewIntent(mCurrentActivity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    // ---- the JS side ----

    /** Names (getName()) of the registered native modules, as JS's NativeModules lists them. */
    public List<String> getNativeModuleNames() {
        return new ArrayList<>(mNativeModules.keySet());
    }

    /** Names of the registered view managers, the component names JS can render. */
    public List<String> getViewManagerNames() {
        return new ArrayList<>(mViewManagers.keySet());
    }

    /** Events emitted to JS, each {name, data}, in order. */
    public List<Object[]> getEmittedEvents() {
        synchronized (mEmittedEvents) {
            return new ArrayList<>(mEmittedEvents);
        }
    }

    /**
     * Calls {@code NativeModules[moduleName][methodName](...jsArgs)} as JS does. jsArgs are JS
     * values (String, Number, Boolean, null, Map for an object, List for an array), one for each
     * parameter that is not a Promise or Callback; the bridge supplies those. The method runs on
     * the native-modules thread; the returned {@link JsCall} records the outcome.
     */
    public JsCall callMethod(String moduleName, String methodName, Object... jsArgs) {
        if (jsArgs == null) {
            jsArgs = new Object[]{null};
        }
        final NativeModule module = mNativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module registered as " + moduleName);
        }
        Method found = null;
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getAnnotation(ReactMethod.class) != null && method.getName().equals(methodName)) {
                if (found != null) {
                    throw new IllegalArgumentException("Java Module " + moduleName
                            + " method name already registered: " + methodName);
                }
                found = method;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName);
        }
        final Method method = found;
        final String where = moduleName + "." + methodName;
        Class<?>[] types = method.getParameterTypes();
        int jsCount = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class && i != types.length - 1) {
                throw new IllegalArgumentException(where + ": Promise must be used as last parameter only");
            }
            if (types[i] != Promise.class && types[i] != Callback.class) {
                jsCount++;
            }
        }
        if (jsArgs.length != jsCount) {
            throw new IllegalArgumentException(where + " got " + jsArgs.length + " arguments, expected " + jsCount);
        }
        final JsCall call = new JsCall(where);
        final Object[] args = new Object[types.length];
        for (int i = 0, js = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                args[i] = call.newPromise();
            } else if (types[i] == Callback.class) {
                args[i] = call.newCallback();
            } else {
                args[i] = fromJs(types[i], jsArgs[js++], where);
            }
        }
        mNativeModulesHandler.post(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    error = e.getCause();
                } catch (IllegalAccessException e) {
                    error = e;
                }
                if (error != null) {
                    Log.e(TAG, "Exception in native call " + call, error);
                }
                call.returned(error);
            }
        });
        return call;
    }

    /**
     * Makes the view that JS renders as {@code <viewManagerName {...props} />}: the manager creates
     * it in a themed context of the given (activity) context, then each prop goes to its
     * {@link ReactProp} setter. Props without a setter are ignored.
     */
    public View createView(Context context, String viewManagerName, Map<String, Object> props) {
        ViewManager viewManager = mViewManagers.get(viewManagerName);
        if (viewManager == null) {
            throw new IllegalArgumentException("No ViewManager defined for class " + viewManagerName);
        }
        ThemedReactContext themedContext =
                new ThemedReactContext((ReactApplicationContext) mCurrentReactContext, context);
        View view = viewManager.createView(themedContext);
        if (props == null) {
            return view;
        }
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            Method setter = findPropSetter(viewManager.getClass(), prop.getKey());
            if (setter == null) {
                continue;
            }
            Class<?> type = setter.getParameterTypes()[1];
            Object value = prop.getValue();
            if (value == null && type.isPrimitive()) {
                value = type == boolean.class ? Boolean.FALSE : (Object) 0;
            }
            try {
                setter.invoke(viewManager, view, fromJs(type, value, viewManagerName + "." + prop.getKey()));
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Error while updating property '" + prop.getKey()
                        + "' of a view managed by: " + viewManagerName, e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return view;
    }

    private static Method findPropSetter(Class<?> cls, String name) {
        for (; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(name) && method.getParameterTypes().length == 2) {
                    return method;
                }
            }
        }
        return null;
    }

    /** Converts a JS value to a Java parameter type as the bridge's argument extractors do. */
    @SuppressWarnings("unchecked")
    private static Object fromJs(Class<?> type, Object value, String where) {
        if (value == null && !type.isPrimitive()) {
            return null;
        }
        if (type == String.class && value instanceof String) {
            return value;
        }
        if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) {
                return (int) n.doubleValue();
            }
            if (type == double.class || type == Double.class) {
                return n.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return (float) n.doubleValue();
            }
        }
        if (type == ReadableMap.class) {
            if (value instanceof ReadableMap) {
                return value;
            }
            if (value instanceof Map) {
                return Arguments.makeNativeMap((Map<String, Object>) value);
            }
        }
        if (type == ReadableArray.class) {
            if (value instanceof ReadableArray) {
                return value;
            }
            if (value instanceof List) {
                return Arguments.makeNativeArray((List<?>) value);
            }
        }
        throw new UnexpectedNativeTypeException(where + ": cannot pass "
                + (value == null ? "null" : value.getClass().getSimpleName()) + " as " + type.getSimpleName());
    }

    /** The instance as contexts reach it: JS modules record what native code sends to JS. */
    private class Instance implements CatalystInstance {
        @Override
        @SuppressWarnings("unchecked")
        public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
            if (!mJSModules.contains(jsInterface)) {
                throw new IllegalArgumentException("JS module " + jsInterface.getSimpleName()
                        + " hasn't been registered!");
            }
            return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getDeclaringClass() == Object.class) {
                                return "toString".equals(method.getName()) ? jsInterface.getSimpleName()
                                        : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy)
                                        : (Object) (proxy == args[0]);
                            }
                            if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
                                mEmittedEvents.add(new Object[]{args[0], args[1]});
                                return null;
                            }
                            throw new UnsupportedOperationException("No JS side for "
                                    + jsInterface.getSimpleName() + "." + method.getName());
                        }
                    });
        }
    }
}
