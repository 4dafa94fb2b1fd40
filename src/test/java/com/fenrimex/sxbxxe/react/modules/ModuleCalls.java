package com.fenrimex.sxbxxe.react.modules;

import com.facebook.react.JsCall;
import com.facebook.react.ReactInstanceManager;
import com.fenrimex.sxbxxe.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Starts the app's main screen and waits, bounded, for what JS waits for. */
public final class ModuleCalls {
    private ModuleCalls() {
    }

    public static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static ReactInstanceManager host(MainActivity activity) {
        return activity.mReactInstanceManager;
    }

    /** A JS object: keys and values in turn. */
    public static Map<String, Object> js(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Idles the main looper until the method has returned and the call settled (promise or callback). */
    public static JsCall settle(JsCall call) {
        until(() -> call.isReturned() && call.isSettled());
        return checked(call);
    }

    /** Idles the main looper until the method has returned; its promise or callback may come later. */
    public static JsCall returned(JsCall call) {
        until(call::isReturned);
        return checked(call);
    }

    private static JsCall checked(JsCall call) {
        if (call.getError() != null) {
            throw new AssertionError(call + " threw", call.getError());
        }
        return call;
    }

    /** Idles the main looper until the condition holds, at most 20 s. */
    public static void until(Callable<Boolean> condition) {
        until(condition, Duration.ZERO);
    }

    /** Runs the main looper, its clock moving on by step each round, until the condition holds, at most 20 s. */
    public static void until(Callable<Boolean> condition, Duration step) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                if (step.isZero()) {
                    ShadowLooper.idleMainLooper();
                } else {
                    ShadowLooper.idleMainLooper(step.toMillis(), TimeUnit.MILLISECONDS);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
