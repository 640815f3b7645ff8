package fr.braratec.beatthegrid.listeners;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Reports shakes of the device from the accelerometer, once per shake gesture, on the main thread.
 * One detector exists at a time; every call is safe in any order, and start does nothing before
 * create or after destroy.
 */
public class ShakeDetector {

    /**
     * Called on the main thread when the device is shaken.
     */
    public interface OnShakeListener {
        void onShake();
    }

    // A reading above this many g is part of a shake; a gesture ends after this long without one.
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    private static final long  SHAKE_GESTURE_GAP_MS    = 500;

    private static SensorManager   sSensorManager;
    private static Sensor          sAccelerometer;
    private static OnShakeListener sListener;
    private static boolean         sListening;
    private static long            sLastStrongReadingTime;

    private static final SensorEventListener sSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each axis is divided by standard gravity so the threshold reads in g. A device at
            // rest measures about 1 g, so only a sharp jolt reaches 2.5 g.
            final float x = event.values[0] / SensorManager.GRAVITY_EARTH;
            final float y = event.values[1] / SensorManager.GRAVITY_EARTH;
            final float z = event.values[2] / SensorManager.GRAVITY_EARTH;
            if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD_GRAVITY) {
                return;
            }

            // Only the first strong reading of a gesture is reported.
            final long now = SystemClock.elapsedRealtime();
            // Every strong reading moves the mark, so a continuous shake stays one gesture until
            // 500 ms pass with no reading above the threshold. For example, strong readings at 0,
            // 300 and 700 ms give one call, and a further one at 1300 ms gives another.
            final boolean newGesture = now - sLastStrongReadingTime > SHAKE_GESTURE_GAP_MS;
            sLastStrongReadingTime = now;
            if (newGesture && sListener != null) {
                sListener.onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private ShakeDetector() {
    }

    /**
     * Keeps the listener and finds the accelerometer; listening begins with start. A previous
     * detector is stopped first.
     */
    public static void create(Context context, OnShakeListener listener) {
        // Unregisters from the current manager before it is replaced, so no old registration keeps
        // calling the listener.
        stop();
        sSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sAccelerometer = sSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sListener = listener;
        // elapsedRealtime is never negative, so now minus this is at least 501 and the first
        // strong reading always counts as a new gesture.
        sLastStrongReadingTime = -SHAKE_GESTURE_GAP_MS - 1;
    }

    /**
     * Registered without a handler, the sensor listener is called on the main thread.
     */
    public static void start() {
        if (sSensorManager != null && sAccelerometer != null && !sListening) {
            // registerListener returns false when it cannot register; sListening then stays false,
            // so stop never unregisters it and a later start can try again.
            sListening = sSensorManager.registerListener(sSensorListener, sAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static void stop() {
        if (sListening) {
            sSensorManager.unregisterListener(sSensorListener);
            sListening = false;
        }
    }

    /**
     * Stops listening and drops the listener, so the activity behind it is not kept.
     */
    public static void destroy() {
        stop();
        sSensorManager = null;
        sAccelerometer = null;
        sListener = null;
    }
}
