package com.fenrimex.sxbxxe.react.modules.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.example.mysdk.utils.ContentIntence;
import com.facebook.react.JsCall;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.uimanager.ViewManager;
import com.fenrimex.sxbxxe.ui.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.PushEndpoints;
import stubs.server.StubServer;

/** The push job as JS drives it: HybridPush.bindPush/unBindPush through the host, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HybridPushTest {
    private static final String APP_CODE = "sxbxxe-android"; // the manifest's MyPushKey

    private Application app;
    private ReactInstanceManager host;

    @BeforeClass
    public static void startGateway() throws Exception {
        StubServer.start(); // before the app starts: App.onCreate initialises the push client with it
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = activity.mReactInstanceManager;
        if (!host.getNativeModuleNames().contains("HybridPush")) {
            // until MainActivity registers AppReactPackage: a host with HybridPush, MainActivity as its activity
            host = ReactInstanceManager.builder().setApplication(app).setBundleAssetName("index.android.bundle").addPackage(new ReactPackage() {
                @Override
                public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                    return Arrays.<NativeModule>asList(new HybridPush(reactContext));
                }

                @Override
                public List<Class<? extends JavaScriptModule>> createJSModules() {
                    return Collections.emptyList();
                }

                @Override
                public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                    return Collections.emptyList();
                }
            }).setInitialLifecycleState(LifecycleState.BEFORE_RESUME).build();
            host.createReactContextInBackground();
            host.onHostResume(activity, activity);
        }
    }

    @Test
    public void bindPushBindsThisDeviceAfterAMinuteAndUnBindPushUnbindsIt() throws Exception {
        JsCall call = host.callMethod("HybridPush", "bindPush", Collections.singletonMap("userId", "agent007"));
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(null, PushEndpoints.binding(APP_CODE, "agent007"));

        waitFor(() -> PushEndpoints.binding(APP_CODE, "agent007") != null);
        assertEquals(null, call.getError());
        JsonObject binding = PushEndpoints.binding(APP_CODE, "agent007");
        assertEquals(JPushInterface.getRegistrationID(app), binding.get("registId").getAsString());
        assertTrue(binding.get("registId").getAsString().length() > 0);

        host.callMethod("HybridPush", "unBindPush");
        waitFor(() -> PushEndpoints.binding(APP_CODE, "agent007") == null);
    }

    @Test
    public void aBindingTheGatewayRefusesIsTriedThreeTimesThenBroadcastAsFailure() throws Exception {
        int binds = bindRequests();
        host.callMethod("HybridPush", "bindPush", Collections.emptyMap()); // no userId: the gateway refuses

        waitFor(() -> failureBroadcast() != null);
        assertEquals(3, bindRequests() - binds);
        assertEquals(app.getPackageName(), failureBroadcast().getPackage());
    }

    private Intent failureBroadcast() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ContentIntence.FailureAction.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static int bindRequests() {
        int n = 0;
        for (String path : PushEndpoints.requests()) {
            n += path.startsWith("/mpp/bind/") ? 1 : 0;
        }
        return n;
    }

    /** Runs the main looper a second at a time (the module's delay and retries) until done, at most 20 s real time. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
    }
}
