package com.fenrimex.sxbxxe.react.modules;

import com.facebook.react.JsCall;
import com.facebook.react.ReactInstanceManager;
import com.fenrimex.sxbxxe.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Starts the app's main screen and waits, bounded, for what JS waits for. */
public final class ModuleCalls {
    private ModuleCalls() {
    }

    public static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper until the call settles (promise or callback), at most 10 s. */
    public static JsCall settle(JsCall call) {
        until(() -> call.isSettled());
        if (call.getError() != null) {
            throw new AssertionError(call + " threw", call.getError());
        }
        return call;
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    public static ReactInstanceManager host(MainActivity activity) {
        return activity.mReactInstanceManager;
    }
}
