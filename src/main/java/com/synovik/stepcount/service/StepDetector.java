package com.synovik.stepcount.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Counts steps from the accelerometer: a step is a peak of the acceleration's magnitude that rises
 * at least STEP_THRESHOLD above the last valley, no sooner than MIN_STEP_MS after the last step.
 * StepCounterService reads CURRENT_STEP and sets it back to 0.
 */
public class StepDetector implements SensorEventListener {
    public static int CURRENT_STEP = 0;

    private static final float STEP_THRESHOLD = 2.0f;   // m/s², peak above valley
    private static final long MIN_STEP_MS = 250;

    private float lastValue = 0;
    private float valley = Float.MAX_VALUE;
    private boolean rising = false;
    private long lastStepTime = 0;

    public StepDetector(Context context) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        float value = (float) Math.sqrt(x * x + y * y + z * z);
        long now = event.timestamp / 1000000;
        if (value > lastValue) {
            rising = true;
        } else if (value < lastValue) {
            if (rising && lastValue - valley >= STEP_THRESHOLD && now - lastStepTime >= MIN_STEP_MS) {
                CURRENT_STEP++;
                lastStepTime = now;
            }
            if (rising) {
                valley = value;
            }
            rising = false;
            valley = Math.min(valley, value);
        }
        lastValue = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
