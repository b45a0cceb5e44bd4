/*
 * Detects shaking from accelerometer readings, calls the listener and then vibrates for 500 ms.
 * One shared instance is built on the first getInstance call; later calls return it and ignore
 * their arguments. start registers it with the sensor manager, and stop unregisters it and clears
 * the last reading and time, so the next start begins fresh.
 */
package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import java.lang.ref.WeakReference;

/**
 * 摇一摇检测类
 */
public class ShakeDetector implements SensorEventListener {
    private static final int REQUEST_INTERVAL_TIME = 50;    //检测的时间间隔
    private static final int SPEED_THRESHOLD = 4000;        //速度阈值

    private static ShakeDetector instance;

    private SensorManager sensorManager;
    private long lastTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    private WeakReference<Context> contextRef;

    private OnShakeListener listener;

    public static ShakeDetector getInstance(Context context, OnShakeListener listener) {
        if (instance == null) {
            synchronized (ShakeDetector.class) {
                if (instance == null) {
                    instance = new ShakeDetector(context, listener);
                }
            }
        }
        return instance;
    }

    private ShakeDetector(Context context, OnShakeListener listener) {
        // Held weakly so the detector does not keep the context alive. Once the context is
        // collected, start returns false and vibrate does nothing.
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    public boolean start() {
        if (contextRef == null || contextRef.get() == null) {
            return false;
        }
        //获得传感器的管理器，并注册
        sensorManager = (SensorManager) contextRef.get().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
        // Also reached when there is no sensor manager or no accelerometer.
        return false;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        sensorManager = null;
        lastX = lastY = lastZ = 0;
        lastTime = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currTime = System.currentTimeMillis();
        long timeInterval = currTime - lastTime;
        // Readings less than 50 ms after the last accepted one are dropped without updating the
        // stored values, so each change is measured over at least 50 ms.
        if (timeInterval >= REQUEST_INTERVAL_TIME) {
            lastTime = currTime;
            float fX = event.values[0], fY = event.values[1], fZ = event.values[2];
            float deltaX = fX - lastX, deltaY = fY - lastY, deltaZ = fZ - lastZ;
            lastX = fX;
            lastY = fY;
            lastZ = fZ;

            // Speed is the length of the change in acceleration divided by the elapsed
            // milliseconds, times 10000: a change of length 20 over 50 ms gives 20/50*10000 =
            // 4000, just reaching the threshold. The first reading after start has lastTime 0, so
            // its huge interval makes the speed close to 0.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                    / timeInterval * 10000;
            if (speed >= SPEED_THRESHOLD) {
                listener.onShake();
                vibrate(500);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 摇动回调
     */
    public interface OnShakeListener {
        void onShake();
    }

    private void vibrate(long milliseconds) {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) contextRef.get().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
