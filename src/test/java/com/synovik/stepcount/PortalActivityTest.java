/*
 * Opens PortalActivity with the extras HybridDevice.onEnter passes and drives its page object
 * "general" the way the WebView bridge would, on a separate thread. A stub server records each
 * request by method name. The tests check what reached that server, the state kept in the trace
 * file qptraces.dat, which step service the portal starts and what shows up on the UI thread.
 * openPortal and js are public and await is package-visible; the invite tests reuse openPortal and
 * js.
 */
package com.synovik.stepcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.synovik.stepcount.service.PemBackService;
import com.synovik.stepcount.service.StepCounterService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.server.DeviceEndpoints;
import stubs.server.StubServer;

/** The health-run portal as HybridDevice.onEnter opens it, driven through its JS bridge "general". */
@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the stub server and drops requests recorded by earlier tests, so every count
        // below starts at zero.
        StubServer.start();
        DeviceEndpoints.clear();
    }

    /**
     * istest is set on every portal opened here, and the invite screen later uses mobile as the
     * leader's mobile and msgbody as the SMS text.
     */
    public static PortalActivity openPortal(String userid, String channelid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalActivity.class)
                .putExtra("istest", true).putExtra("userid", userid).putExtra("channelid", channelid)
                .putExtra("mobile", "13800000000").putExtra("addr", "https://app.example/run/index.html")
                .putExtra("msgbody", "join my team");
        return Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
    }

    /** Calls a @JavascriptInterface method of the page's "general" object on another thread, as WebView's bridge does. */
    public static void js(PortalActivity portal, String name, Object... args) throws Exception {
        WebView web = portal.findViewById(R.id.webViewContent);
        Object general = shadowOf(web).getJavascriptInterface("general");
        Method target = null;
        // Only methods carrying @JavascriptInterface are reachable from the page, so a same-named
        // method without it is skipped; if several match, the last one found is used.
        for (Method m : general.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) target = m;
        }
        final Method method = target;
        method.setAccessible(true);   // the bridge calls the page object's methods whatever the class's access
        final Throwable[] failure = new Throwable[1];
        // A failure on the bridge thread is stored and rethrown as an AssertionError on the test
        // thread; invoke wraps exceptions thrown by the method in InvocationTargetException.
        Thread bridge = new Thread(() -> {
            try {
                method.invoke(general, args);
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        // Waits at most 20 seconds for the call to finish.
        bridge.join(20000);
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    static List<JSONObject> await(String method, int count) throws InterruptedException {
        // Polls every 50 ms for up to 200 rounds, about 10 seconds, until count requests have
        // arrived, then returns what was received even if there are fewer.
        for (int i = 0; i < 200 && DeviceEndpoints.received(method).size() < count; i++) Thread.sleep(50);
        return DeviceEndpoints.received(method);
    }

    /** The step service the portal's start thread asked for. */
    private static String startedService(PortalActivity portal) throws InterruptedException {
        // The step service is started from a background thread, so this polls for up to about 5
        // seconds before reading which service was started.
        for (int i = 0; i < 100 && shadowOf(portal).peekNextStartedService() == null; i++) Thread.sleep(50);
        return shadowOf(portal).getNextStartedService().getComponent().getClassName();
    }

    /** The traces file, kept in the app's own files folder. */
    private static String traceFile() throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "qptraces.dat").toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void traceRecordedByThePageReachesTheTraceServerAndIsKeptAsUploaded() throws Exception {
        PortalActivity portal = openPortal("U1001", "YOUR_CHANNEL_ID");
        // The page loaded is the addr extra, unchanged.
        assertEquals("https://app.example/run/index.html", shadowOf((WebView) portal.findViewById(R.id.webViewContent)).getLastLoadedUrl());

        js(portal, "starttrace");
        js(portal, "catpos", "121.47,31.23,1.5,4.0");
        js(portal, "catpos", "121.48,31.24,1.6,5.0");
        js(portal, "stoptrace");

        // Stopping the trace sends one addtrack request with total 2 and both points, the second
        // point following a comma in trackdata.
        List<JSONObject> tracks = await("addtrack", 1);
        assertEquals(1, tracks.size());
        JSONObject track = tracks.get(0);
        assertEquals("staging.example", track.getString("host"));
        assertEquals("U1001", track.getString("userid"));
        assertEquals(2, track.getInt("total"));
        assertTrue(track.getString("trackdata").contains(",121.48,31.24,1.6,5.0"));
        // The trace file starts with a line holding 1, then the trace line, whose final field 3
        // marks it as uploaded.
        assertTrue(traceFile().startsWith("1\n2,U1001,YOUR_CHANNEL_ID,3\n"));
        // The file is written to the app's own files folder, and nothing appears in external
        // storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "qptraces.dat").exists());   // not where other apps read
    }

    @Test
    public void refusedTraceStaysPendingInTheFileAndIsSentAgainWhenThePortalReopens() throws Exception {
        // With an empty channel ID no addtrack request arrives at all, and the trace line keeps
        // status 2.
        PortalActivity portal = openPortal("U1002", "");
        js(portal, "starttrace");
        js(portal, "catpos", "121.47,31.23,1.5,4.0");
        js(portal, "stoptrace");
        // the server refuses a trace without a channel: it stays stopped (2), not uploaded (3)
        assertTrue(DeviceEndpoints.received("addtrack").isEmpty());
        assertTrue(traceFile().startsWith("1\n1,U1002,,2\n"));

        // a pending trace in the file is uploaded when the portal opens, off the UI thread
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "qptraces.dat").toPath(),
                traceFile().replace(",U1002,,2", ",U1002,tnyd,2").getBytes(StandardCharsets.UTF_8));
        openPortal("U1002", "tnyd");
        assertEquals("tnyd", await("addtrack", 1).get(0).getString("channelid"));
        for (int i = 0; i < 100 && !traceFile().startsWith("1\n1,U1002,tnyd,3\n"); i++) Thread.sleep(50);
        assertTrue(traceFile().startsWith("1\n1,U1002,tnyd,3\n"));
    }

    @Test
    public void locationErrorFromThePageShowsTheMessageOnTheUiThread() throws Exception {
        PortalActivity portal = openPortal("U1004", "tnyd");
        // seterror runs on the bridge thread, and the dialog appears only once the main looper
        // runs what it posted.
        js(portal, "seterror", 1);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("未授权使用定位数据或设备定位功能无效，无法取得轨迹信息", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void stepCounterStepsAreUploadedWithTheMobileInfo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Declaring the step counter feature and adding a step counter sensor makes the portal
        // start PemBackService.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);

        PortalActivity portal = openPortal("U1003", "tnyd");
        assertEquals(PemBackService.class.getName(), startedService(portal));
        // Two counter readings of 5000 and 5012 are uploaded as 12 steps, the difference since the
        // first reading.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5000}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5012}).build());

        js(portal, "uploadStep");
        JSONObject point = await("uploadsteppoint", 1).get(0);
        assertEquals("runsvrsit.stepserver.example", point.getString("host"));
        assertEquals(12, point.getInt("step"));
        assertEquals("U1003", point.getString("userid"));
        // Step points go to the step server host, while mobile info goes to the same host as the
        // traces.
        JSONObject info = await("setmobileinfo", 1).get(0);
        assertEquals("U1003", info.getString("userid"));
        assertEquals("staging.example", info.getString("host"));
    }

    @Test
    public void userIdShorterThanTwoCharactersSendsNothingAndNoStepCounterMeansTheAccelerometerService() throws Exception {
        // A one-character user ID sends nothing, and with no step counter feature declared the
        // portal starts StepCounterService instead.
        PortalActivity portal = openPortal("7", "tnyd");
        assertEquals(StepCounterService.class.getName(), startedService(portal));
        // Advances the main looper two seconds so the delayed first step upload would have run.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);   // the delayed first step upload
        js(portal, "uploadStep");
        js(portal, "starttrace");
        js(portal, "catpos", "121.47,31.23,1.5,4.0");
        js(portal, "stoptrace");
        // Gives background senders time to run before checking that nothing arrived and no
        // preferences were written.
        Thread.sleep(500);
        assertTrue(DeviceEndpoints.received("setmobileinfo").isEmpty());
        assertTrue(DeviceEndpoints.received("addtrack").isEmpty());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("run.synovik.com", 0).getAll().isEmpty());
    }
}
