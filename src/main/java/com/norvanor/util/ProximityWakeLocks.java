/*
 * Helpers that dim the screen and block touches while something is near the proximity sensor.
 * Controllable gives a start/stop pair. WakeLockController guards a PowerManager wake lock, and
 * ProximitySensorController applies window changes from sensor readings. createProximityWakeLock
 * looks up the proximity wake-lock level by reflection and returns a lock only if the platform
 * reports that level supported, else null.
 */
package com.norvanor.util;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ProximityWakeLocks {

  public static interface Controllable {

    void start();

    void stop();
  }

  /**
   * start and stop check isHeld first, so repeated calls neither acquire twice nor release a lock
   * that is not held.
   */
  public static final class WakeLockController implements Controllable {

    private final PowerManager.WakeLock wakeLock;

    public WakeLockController(final PowerManager.WakeLock wakeLock) {
      this.wakeLock = wakeLock;
    }

    @Override
    public final void start() {
      if (!wakeLock.isHeld()) {
        wakeLock.acquire();
      }
    }

    @Override
    public final void stop() {
      if (wakeLock.isHeld()) {
        wakeLock.release();
      }
    }
  }

  public static final class ProximitySensorController implements SensorEventListener, Controllable {

    private final Activity activity;
    private final SensorManager sensorManager;
    private final Sensor sensor;
    /**
     * Set from registerListener's result, so a failed registration leaves it false and a later
     * start() tries again.
     */
    private boolean registered;

    public ProximitySensorController(final Activity activity,
                                     final SensorManager sensorManager,
                                     final Sensor sensor) {

      this.activity = activity;
      this.sensorManager = sensorManager;
      this.sensor = sensor;
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
      final float value = sensorEvent.values[0];
      final Window window = activity.getWindow();
      // A reading below the sensor's maximum range counts as near: touches are blocked and screen
      // and button brightness are forced to 0. Otherwise the flag is cleared and -1 removes the
      // brightness override.
      if (value < sensor.getMaximumRange()) {
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        attributes.screenBrightness = 0f;
        attributes.buttonBrightness = 0f;
        window.setAttributes(attributes);
      } else {
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        attributes.screenBrightness = -1f;
        attributes.buttonBrightness = -1f;
        window.setAttributes(attributes);
      }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public final void start() {
      if (!registered) {
        registered = sensorManager.registerListener(this,
            sensor,
            SensorManager.SENSOR_DELAY_NORMAL);
      }
    }

    @Override
    public final void stop() {
      if (registered) {
        sensorManager.unregisterListener(this);
        registered = false;
      }
    }
  }

  public static PowerManager.WakeLock createProximityWakeLock(final PowerManager powerManager) {
    final Class<PowerManager> cls = PowerManager.class;

    final int wakeFlag;
    try {
      // Without a readable PROXIMITY_SCREEN_OFF_WAKE_LOCK field no lock can be made, so null is
      // returned at once.
      final Field field = cls.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
      wakeFlag = field.getInt(powerManager);
    } catch (Exception e) {
      return null;
    }

    // Try method 1
    try {
      // The two probes are tried in turn; any reflection failure is swallowed and falls through to
      // the next, as does a false result.
      final Class[] classes = {int.class};
      final Method method = cls.getDeclaredMethod("isWakeLockLevelSupported", classes);
      final Object[] parameters = new Object[1];
      parameters[0] = wakeFlag;
      final Object result = method.invoke(powerManager, parameters);
      if (result instanceof Boolean && ((Boolean) result).booleanValue()) {
        return powerManager.newWakeLock(wakeFlag, "");
      }
    } catch (Exception ignore) {

    }

    // Try method 2
    try {
      final Method method = cls.getDeclaredMethod("getSupportedWakeLockFlags");
      final Object result = method.invoke(powerManager);
      // Method 2 treats the result as a bitmask: the lock is made only when it shares a bit with
      // wakeFlag.
      if (result instanceof Integer && (((Integer) result) & wakeFlag) != 0) {
        return powerManager.newWakeLock(wakeFlag, "");
      }
    } catch (Exception ignore) {

    }

    return null;
  }
}
