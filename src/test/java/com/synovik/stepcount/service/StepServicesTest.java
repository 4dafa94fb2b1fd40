/*
 * Drives the step services under Robolectric with the stub run server running. The accelerometer
 * service, its watchdog and the step-counter foreground service are each started twice and fed
 * synthetic sensor events. Results are checked through the JSON bodies the server received and the
 * services the application was asked to start. Setup shortens the services' static calculation and
 * upload periods by reflection and teardown restores the app's values, so each test runs in
 * seconds and polls with short sleeps while uploads run off the test thread. One test calls the
 * counter service's private methods directly to show that steps counted while an upload is pending
 * are kept.
 */
package com.synovik.stepcount.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.synovik.stepcount.util.StepController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.server.DeviceEndpoints;
import stubs.server.StubServer;

/** The accelerometer step service as the portal starts it (device without a step counter). */
@RunWith(RobolectricTestRunner.class)
public class StepServicesTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Clearing the endpoint log makes received() return only the requests caused by this test.
        DeviceEndpoints.clear();
        interval("CALC_DURATION", 1);     // 15 s and 300 s in the app; shortened to keep the test short
        interval("UPLOAD_DURATION", 2);
        interval(PemBackService.class, "UPLOAD_DURATION", 1);  // 360 s in the app
    }

    @After
    public void tearDown() throws Exception {
        interval("CALC_DURATION", 15);
        interval("UPLOAD_DURATION", 60 * 5);
        interval(PemBackService.class, "UPLOAD_DURATION", 60 * 6);
    }

    private static void interval(String name, int seconds) throws Exception {
        interval(StepCounterService.class, name, seconds);
    }

    /**
     * setInt with a null target works only because the field is static; Java still throws
     * IllegalAccessException here if the field is final, even after setAccessible.
     */
    private static void interval(Class<?> service, String name, int seconds) throws Exception {
        Field f = service.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(null, seconds);
    }

    @Test
    public void walkingIsCountedUploadedAndTheWatchdogStartsWhileRepeatedStartsAreTaken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The uploads below are expected to carry the user id U4001 and device id a-device given
        // here.
        new StepController().setBaseInfo(app, "U4001", "tnyd", true, "a-device");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Only an accelerometer is registered, so the shadow SensorManager offers no step counter.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        ServiceController<StepCounterService> service = Robolectric.buildService(StepCounterService.class).create();
        service.startCommand(0, 1);
        service.startCommand(0, 2);   // the portal opened again

        // ten strides: the acceleration's magnitude swings 6.8..12.8 m/s² twice a second
        long t = 0;
        // 101 samples 50 ms apart span 5 s; one sine period is 10 samples, so each stride takes
        // 0.5 s and the loop covers 10 full periods.
        for (int i = 0; i <= 100; i++, t += 50_000_000L) {
            float g = (float) (9.8 + 3 * Math.sin(2 * Math.PI * i / 10.0));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, g})
                    .setTimestamp(t).build());
        }

        List<JSONObject> uploads = DeviceEndpoints.received("uploadstepdata");
        // Uploads run on the service's own timer, so this polls for up to 200 × 50 ms = 10 s;
        // get(0) throws if nothing arrived by then.
        for (int i = 0; i < 200 && uploads.isEmpty(); i++, uploads = DeviceEndpoints.received("uploadstepdata")) Thread.sleep(50);
        JSONObject upload = uploads.get(0);
        assertEquals("runsvrsit.example", upload.getString("host"));
        assertEquals("U4001", upload.getString("userid"));
        assertEquals("a-device", upload.getString("deviceid"));
        assertEquals(9, upload.getInt("step"));   // the first swing only sets the baseline
        assertTrue(upload.getLong("endtime") >= upload.getLong("fromtime"));

        List<String> started = new ArrayList<>();
        // getNextStartedService consumes the shadow's queue, so this collects every start
        // requested so far.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getShortClassName());
        assertTrue(started.toString(), started.contains("com.synovik.stepcount.service.StepCounterService$StepInnerService"));
        assertTrue(started.toString(), started.contains("com.synovik.stepcount.service.StepDaemonService"));
        service.destroy();
    }

    /**
     * Each call drains the queue, so a later call sees only starts requested after the previous
     * one.
     */
    private static List<String> startedServices(Application app) {
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        return started;
    }

    @Test
    public void watchdogTakesARepeatedStartAndStopsCheckingOnceDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<StepDaemonService> daemon = Robolectric.buildService(StepDaemonService.class).create();
        daemon.startCommand(0, 1);
        daemon.startCommand(0, 2);   // the counter service's own watchdog asks again
        List<String> started = startedServices(app);
        // Accumulates drained starts for up to 100 × 50 ms = 5 s, because the daemon starts the
        // counter service from its own timer.
        for (int i = 0; i < 100 && !started.contains(StepCounterService.class.getName()); i++, started.addAll(startedServices(app))) Thread.sleep(50);
        assertTrue(started.toString(), started.contains(StepCounterService.class.getName()));

        daemon.destroy();
        // The pause lets a check already under way finish, and the next line drains its start, so
        // the assertion sees only starts requested after destroy.
        Thread.sleep(200);
        startedServices(app);
        Thread.sleep(1500);   // more than one check period
        assertFalse(startedServices(app).contains(StepCounterService.class.getName()));
    }

    @Test
    public void stepsMergedWhileTheOnlyRecordIsSentAreKept() throws Exception {
        new StepController().setBaseInfo(RuntimeEnvironment.getApplication(), "U4003", "tnyd", true, "a-device");
        // get() without create() never runs onCreate, so the private methods are driven only by
        // this test.
        StepCounterService service = Robolectric.buildService(StepCounterService.class).get();
        Field lastTime = StepCounterService.class.getDeclaredField("lastTime");
        lastTime.setAccessible(true);
        lastTime.set(service, new Date());
        Method getStep = StepCounterService.class.getDeclaredMethod("getStep");
        Method uploadData = StepCounterService.class.getDeclaredMethod("uploadData");
        getStep.setAccessible(true);
        uploadData.setAccessible(true);
        StepDetector.CURRENT_STEP = 4;
        getStep.invoke(service);   // the only record: 4 steps

        Thread upload = new Thread(() -> { try { uploadData.invoke(service); } catch (Exception e) { throw new AssertionError(e); } });
        Thread calc = new Thread(() -> { try { getStep.invoke(service); } catch (Exception e) { throw new AssertionError(e); } });
        // The stub server answers only once it can lock DeviceEndpoints.class, so holding the lock
        // keeps the upload waiting for its reply.
        synchronized (DeviceEndpoints.class) {   // the run server holds its answer while 3 more steps are counted
            upload.start();
            // Waits up to 200 × 10 ms = 2 s until the upload thread's stack shows openURLConn,
            // meaning the request is in flight, before counting 3 more steps.
            for (int i = 0; i < 200 && !Arrays.toString(upload.getStackTrace()).contains("openURLConn"); i++) Thread.sleep(10);
            StepDetector.CURRENT_STEP = 3;
            calc.start();
            // The 500 ms bound stops the test from waiting indefinitely while it still holds the
            // server lock, should getStep wait on the pending upload.
            calc.join(500);
        }
        upload.join(20000);
        calc.join(20000);
        // The request carries only the 4 steps recorded before it started, and fmds must still
        // hold one record with the 3 steps counted while it was pending.
        assertEquals(4, DeviceEndpoints.received("uploadstepdata").get(0).getInt("step"));
        Field fmds = StepCounterService.class.getDeclaredField("fmds");
        fmds.setAccessible(true);
        List<?> kept = (List<?>) fmds.get(service);
        assertEquals(1, kept.size());
        assertEquals(3, ((StepMinuteData) kept.get(0)).step);
    }

    @Test
    public void stepCounterPointsAreUploadedByTheForegroundService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new StepController().setBaseInfo(app, "U4002", "tnyd", true, "a-device");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);

        ServiceController<PemBackService> service = Robolectric.buildService(PemBackService.class).create();
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        // A step counter reports a running total, so readings of 3000 and then 3007 amount to 7
        // steps.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{3000}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{3007}).build());

        List<JSONObject> uploads = DeviceEndpoints.received("uploadsteppoint");
        // Polls up to 10 s for two uploads; subList(0, 2) below throws if fewer arrived.
        for (int i = 0; i < 200 && uploads.size() < 2; i++, uploads = DeviceEndpoints.received("uploadsteppoint")) Thread.sleep(50);
        for (JSONObject upload : uploads.subList(0, 2)) {
            assertEquals("runsvrsit.example", upload.getString("host"));
            assertEquals("U4002", upload.getString("userid"));
            // Each of the first two uploads is expected to report 7, the change between the
            // readings, not the raw total.
            assertEquals(7, upload.getInt("step"));
        }
        service.destroy();
    }
}
