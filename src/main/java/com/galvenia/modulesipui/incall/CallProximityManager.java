package com.galvenia.modulesipui.incall;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.galvenia.librarycommon.logs.Applog;

/**
 * Turns the screen off while the phone is held to the ear during a call. While the mode is on
 * (updateProximitySensorMode(true)) a proximity screen-off wake lock is held, so the system
 * switches the screen off when something is near; tracking follows the sensor to know whether
 * that is the case now.
 */
public class CallProximityManager implements SensorEventListener {

    /**
     * Told when the sensor goes from far to near or back, while tracking.
     */
    public interface ProximityListener {
        void onProximityChanged(boolean isNear);
    }

    private static final String TAG = "CallProximityManager";
    private static final float PROXIMITY_THRESHOLD = 5.0f;

    private final ProximityListener listener;
    private final SensorManager sensorManager;
    private final Sensor proximitySensor;
    private PowerManager.WakeLock proximityWakeLock;
    private boolean isTracking = false;
    private boolean isNear = false;

    public CallProximityManager(Context context, ProximityListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            proximityWakeLock.setReferenceCounted(false);
        }
    }

    /**
     * Starts following the proximity sensor (nothing when the device has none).
     */
    public synchronized void startTracking() {
        if (!isTracking && proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            isTracking = true;
        }
    }

    /**
     * Stops following the sensor and lets the screen stay on.
     */
    public synchronized void stopTracking() {
        if (isTracking) {
            sensorManager.unregisterListener(this);
            isTracking = false;
        }
        isNear = false;
        updateProximitySensorMode(false);
    }

    /**
     * active: the screen may go off when something is near (earpiece calls); otherwise it stays
     * on (handsfree, or the call screen is not in front).
     */
    public synchronized void updateProximitySensorMode(boolean active) {
        if (proximityWakeLock == null) {
            return;
        }
        if (active) {
            if (!proximityWakeLock.isHeld()) {
                proximityWakeLock.acquire();
            }
        } else if (proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
    }

    /**
     * Whether the screen is off now because the phone is held close.
     */
    public synchronized boolean isScreenOff() {
        return proximityWakeLock != null && proximityWakeLock.isHeld() && isNear;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        boolean near = distance >= 0.0f && distance < PROXIMITY_THRESHOLD && distance < event.sensor.getMaximumRange();
        boolean changed;
        synchronized (this) {
            changed = near != isNear;
            isNear = near;
        }
        if (changed) {
            Applog.systemOut(TAG + " near " + near);
            if (listener != null) {
                listener.onProximityChanged(near);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
