/*
 * Turns the cumulative step-counter sensor into steps counted from the first reading after
 * register(), and records them in pointData as one entry per minute. Each reading updates the
 * baseline and stepCount, then either updates the newest point or appends a new one. pointData is
 * public and synchronized, and a point flagged uploadok is never updated again.
 */
package com.synovik.stepcount.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Steps from the hardware step counter (API 19+). The sensor reports the total since boot; the
 * count here starts at the first reading after register(). pointData keeps one point per minute
 * (seconds, steps so far) until PemBackService uploads and removes it.
 */
public class Pedometer implements SensorEventListener {
    private static final long POINT_SECONDS = 60;

    public List<StepPointData> pointData = Collections.synchronizedList(new ArrayList<StepPointData>());

    private SensorManager sensorManager;
    /**
     * -1 means no reading has set the baseline yet.
     */
    private float baseCount = -1;
    private float stepCount = 0;

    public Pedometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean register() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            return false;
        }
        // Returns false when the device has no step counter or when registration fails.
        return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    public float getStepCount() {
        return stepCount;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
            return;
        }
        float total = event.values[0];
        // A total below the baseline means the sensor count restarted, so counting restarts from
        // that total. Example: with base 5000, a reading of 5012 gives 12 steps; a later reading
        // of 30 resets the base to 30 and the steps to 0.
        if (baseCount < 0 || total < baseCount) {
            baseCount = total;
        }
        stepCount = total - baseCount;

        long now = System.currentTimeMillis() / 1000;
        int last = pointData.size() - 1;
        StepPointData point;
        // The newest point is reused only while it is not uploaded and is under 60 seconds old,
        // with now and its pointtime both in seconds.
        if (last >= 0 && !pointData.get(last).uploadok && now - pointData.get(last).pointtime < POINT_SECONDS) {
            point = pointData.get(last);
        } else {
            point = new StepPointData();
            pointData.add(point);
        }
        point.steps = (int) stepCount;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
