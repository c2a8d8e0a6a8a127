/*
 * Turns accelerometer readings into the engine's tilt angles and shake calls. register starts
 * delivery at game rate, each reading writes mPitch and mRoll straight into the engine's fields,
 * and unregister stops it. Between readings only the previous values are kept, starting at zero,
 * to measure the change.
 */
package best.live_wallpapers_3d_earth_live_wallpaper_2014;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Feeds the engine the phone's tilt from the accelerometer and tells it of a shake. mPitch is the
 * sideways tilt and mRoll the forward tilt, in degrees: 0 lying flat, 90 held straight up.
 */
public class SensorEventHandler implements SensorEventListener {
	// A change in acceleration between two readings above this many m/s^2 is a shake. Gravity
	// alone stays below it, so the first reading after a start is never one.
	private static final float SHAKE_THRESHOLD = 15f;
	private final Earth_wallpaper_service.SnowEngine mEngine;
	private final SensorManager mSensorManager;
	private float lastX, lastY, lastZ;

	public SensorEventHandler(Earth_wallpaper_service.SnowEngine engine, SensorManager sm) {
		mEngine = engine;
		mSensorManager = sm;
	}

	/**
	 * Where the device has no accelerometer nothing is registered, and this handler never sets the
	 * angles.
	 */
	public void register() {
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void unregister() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// For the reading (5, 5, 5), atan2(5, 7.07) gives about 35.26 degrees.
		mEngine.mPitch = Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z)));
		mEngine.mRoll = Math.toDegrees(Math.atan2(y, z));
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		float force = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (force > SHAKE_THRESHOLD) {
			// This angle is the direction of the change in the x-y plane, while length is the size
			// of the whole reading, gravity included.
			float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
			float length = (float) Math.sqrt(x * x + y * y + z * z);
			mEngine.onShake(force, angle, length, (float) mEngine.mPitch, (float) mEngine.mAzimuth,
					(float) mEngine.mRoll);
		}
		// These are stored after the check, so each change is measured against the reading just
		// before it.
		lastX = x;
		lastY = y;
		lastZ = z;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
