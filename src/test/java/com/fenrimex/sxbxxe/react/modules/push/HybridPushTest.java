/*
 * Runs the push module against StubServer, which records the gateway's bind requests and bindings
 * that PushEndpoints reads back. Each test first waits for a registration id, then calls the
 * module through the React host or the push SDK directly. Time is advanced on the main looper: one
 * test passes 59 seconds to show nothing binds early, and until advances it by SECOND between
 * polls so the module's delayed bind and retries run.
 */
package com.fenrimex.sxbxxe.react.modules.push;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.example.mysdk.MyPushImp;
import com.example.mysdk.requestBean.SetTagBean;
import com.example.mysdk.requestBean.bindBean;
import com.example.mysdk.utils.ContentIntence;
import com.facebook.react.JsCall;
import com.facebook.react.ReactInstanceManager;
import com.fenrimex.sxbxxe.react.modules.ModuleCalls;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import stubs.server.PushEndpoints;
import stubs.server.StubServer;

/** The push job as JS drives it: HybridPush.bindPush/unBindPush through the host, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HybridPushTest {
    private static final String APP_CODE = "sxbxxe-android"; // the manifest's MyPushKey
    /** The module's delay and retries: the main looper runs a second at a time. */
    private static final Duration SECOND = Duration.ofSeconds(1);

    private Application app;
    private ReactInstanceManager host;

    @BeforeClass
    public static void startGateway() throws Exception {
        StubServer.start(); // before the app starts: App.onCreate initialises the push client with it
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = ModuleCalls.host(ModuleCalls.startMain());
        until(() -> !JPushInterface.getRegistrationID(app).isEmpty()); // the gateway's init reply has come
    }

    @Test
    public void bindPushBindsThisDeviceAfterAMinuteAndUnBindPushUnbindsIt() throws Exception {
        JsCall call = host.callMethod("HybridPush", "bindPush", Collections.singletonMap("userId", "agent007"));
        // The bind is delayed: after 59 seconds of looper time nothing is bound yet.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(null, PushEndpoints.binding(APP_CODE, "agent007"));

        // One more second of looper time lets the delayed bind reach the gateway.
        until(() -> PushEndpoints.binding(APP_CODE, "agent007") != null, SECOND);
        assertEquals(null, call.getError());
        JsonObject binding = PushEndpoints.binding(APP_CODE, "agent007");
        // The binding carries this device's registration id, which must also be non-empty.
        assertEquals(JPushInterface.getRegistrationID(app), binding.get("registId").getAsString());
        assertTrue(binding.get("registId").getAsString().length() > 0);

        // unBindPush takes no arguments and clears the binding made for the same user.
        host.callMethod("HybridPush", "unBindPush");
        until(() -> PushEndpoints.binding(APP_CODE, "agent007") == null, SECOND);
    }

    @Test
    public void aBindingTheGatewayRefusesIsTriedThreeTimesThenBroadcastAsFailure() throws Exception {
        // Records how many bind requests came before, so only this test's requests are counted.
        int binds = bindRequests();
        host.callMethod("HybridPush", "bindPush", Collections.emptyMap()); // no userId: the gateway refuses

        until(() -> failureBroadcast() != null, SECOND);
        // Exactly three bind requests reach the gateway before the failure broadcast appears.
        assertEquals(3, bindRequests() - binds);
        // The failure broadcast is addressed to this app's package.
        assertEquals(app.getPackageName(), failureBroadcast().getPackage());
    }

    @Test
    public void deleteTagRemovesEachOfTheGivenTags() throws Exception {
        bindBean bind = new bindBean();
        bind.setTags(Arrays.asList("north", "south", "east"));
        // Calls the SDK directly, outside the React module, to bind with three tags.
        MyPushImp.getInstance(app).bindPush(bind, "agent-tags");
        until(() -> PushEndpoints.binding(APP_CODE, "agent-tags") != null, SECOND);

        SetTagBean delete = new SetTagBean();
        delete.setTags(Arrays.asList("north", "south"));
        MyPushImp.getInstance(app).deleteTag(delete);
        // tagArray is compared as serialized JSON, and only "east" should remain.
        until(() -> PushEndpoints.binding(APP_CODE, "agent-tags").get("tagArray").toString().equals("[\"east\"]"));
    }

    private Intent failureBroadcast() {
        // Returns the first broadcast sent with the failure action, or null if none has been sent.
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
            // Counts the recorded request paths under /mpp/bind/.
            n += path.startsWith("/mpp/bind/") ? 1 : 0;
        }
        return n;
    }
}
