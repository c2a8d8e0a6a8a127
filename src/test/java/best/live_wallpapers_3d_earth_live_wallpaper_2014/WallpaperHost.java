/*
 * Test harness that drives one SnowEngine through a wallpaper host's calls. show builds the
 * service and engine, sets by reflection the engine fields it needs, and points the wallpaper
 * surface at a bitmap. It then runs the lifecycle callbacks in order. The other helpers advance
 * the paused main looper, read engine fields by name, feed accelerometer events and taps, and save
 * bitmaps; start chains them and prints what it sees.
 */
package best.live_wallpapers_3d_earth_live_wallpaper_2014;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.android.internal.os.HandlerCaller;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The wallpaper host's part, which Robolectric lacks: like the system's wallpaper service it
 * attaches an engine of Earth_wallpaper_service to a surface (here one drawing on a Bitmap),
 * shows it, and hands it sensor readings and touches. The phone has an accelerometer.
 * Run by itself (mvn -q test -Dtest=WallpaperHost) it is the start: it shows the wallpaper and
 * its settings on a phone-sized display and saves what they show under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = WallpaperHost.BitmapSurface.class)
public class WallpaperHost {
	/**
	 * A surface whose canvas draws on a Bitmap; test classes name it in their @Config. Only the
	 * wallpaper's surface gets a canvas: the others are not valid, so windows draw nothing.
	 */
	@Implements(Surface.class)
	public static class BitmapSurface {
		Canvas canvas;

		@Implementation
		protected boolean isValid() {
			return canvas != null;
		}

		@Implementation
		protected Canvas lockCanvas(Rect dirty) {
			// This returns the same bitmap canvas every frame, whatever the dirty area, so each
			// frame draws over the last in host.frame.
			return canvas;
		}

		@Implementation
		protected void unlockCanvasAndPost(Canvas posted) {
		}

		@Implementation
		protected void release() {
		}
	}

	Earth_wallpaper_service.SnowEngine engine;
	SensorManager sensors;
	Bitmap frame;

	/** Creates the service and its engine, attaches it and shows it at the middle home screen. */
	static WallpaperHost show(boolean preview) throws Exception {
		WallpaperHost host = new WallpaperHost();
		Context app = RuntimeEnvironment.getApplication();
		host.sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before the engine starts, because SensorEventHandler.register skips
		// the listener when no accelerometer is found, and tilt would then change nothing.
		shadowOf(host.sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Earth_wallpaper_service service = Robolectric.setupService(Earth_wallpaper_service.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		host.engine = (Earth_wallpaper_service.SnowEngine) engine;
		// The engine is never attached, so the fields it reads are set by hand; messages handled
		// by this caller go to a callback that does nothing.
		ReflectionHelpers.setField(engine, "mCaller",
				new HandlerCaller(service, getMainLooper(), message -> { }, true));
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		// The host's side of the engine, made as the system's binder would have it, without
		// its connection: only whether this is a preview.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// allocateInstance builds the wrapper without running its constructor, so only mIsPreview
		// is set; the engine's isPreview reads it through mIWallpaperEngine.
		Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);

		SurfaceHolder holder = engine.getSurfaceHolder();
		// With this class's qualifiers, 360 by 640 dp at xxhdpi's 3 pixels per dp give 1080 by
		// 1920.
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		host.frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		((BitmapSurface) Shadow.extract(holder.getSurface())).canvas = new Canvas(host.frame);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		// xOffset 0.5 with a step of 0.25 is the third of five screens, at 0, 0.25, 0.5, 0.75 and
		// 1.
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -width, 0);
		engine.onVisibilityChanged(true);
		return host;
	}

	/** Lets the frame loop run for this many milliseconds (about 60 frames a second). */
	void runFor(long ms) {
		// The main looper is paused, so nothing the engine posts runs until this advances its
		// clock.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	<T> T engineField(String name) {
		return ReflectionHelpers.getField(engine, name);
	}

	List<Drop> stars() {
		return engineField("myleafList");
	}

	/** The stars the engine moves and draws: the first leaf_number of them. */
	List<Drop> drawnStars() {
		List<Drop> all = stars();
		// The list is copied, so it stays fixed while the engine adds or clears stars; with amount
		// 25 and 12 stars made so far, all 12 come back.
		return new ArrayList<>(all.subList(0, Math.min(this.<Integer>engineField("amount"), all.size())));
	}

	void tilt(float x, float y, float z) {
		// The event is delivered at once to the registered listeners, so the engine's angles
		// change before this returns; nothing happens while the handler is unregistered.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, y, z}).setTimestamp(SystemClock.uptimeMillis()).build());
	}

	/** A tap, which the system hands on only to an engine that enabled touch events. */
	void tap(float x, float y) {
		if ((this.<Integer>engineField("mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// A down and an up at one point, 50 ms apart, make one tap.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void save(Bitmap bitmap, String name) throws Exception {
		// The path is relative to the working directory, and the target folder must already exist
		// or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/" + name);
	}

	@Test
	public void start() throws Exception {
		WallpaperHost host = show(false);
		host.runFor(2000);
		Object earth = ReflectionHelpers.getField(host.engineField("mBackground2"), "mImgAsset");
		System.out.println("earth layer: " + earth + ", frames drawn: " + (int) host.engineField("count")
				+ ", stars on screen: " + host.drawnStars().size());
		save(host.frame, "wallpaper.png");

		// For (3, 8, 5), mPitch is atan2(3, 9.43), about 17.6 degrees, and mRoll is atan2(8, 5),
		// about 58.0; the change from zero, about 9.9, is no shake.
		host.tilt(3f, 8f, 5f);
		System.out.printf("tilted: mPitch %.1f, mRoll %.1f degrees%n", host.engine.mPitch, host.engine.mRoll);
		host.runFor(200);
		save(host.frame, "wallpaper-tilt.png");

		host.tap(host.frame.getWidth() / 2f, host.frame.getHeight() / 2f);
		int pushed = 0;
		for (Drop star : host.drawnStars()) {
			pushed += star.isTouched() ? 1 : 0;
		}
		System.out.println("tap at the centre pushed " + pushed + " stars away");
		// The wallpaper is hidden so the frame loop and the sensor stop while the settings screen
		// runs on the same looper.
		host.engine.onVisibilityChanged(false);

		Earth_settings settings = Robolectric.buildActivity(Earth_settings.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference row = screen.getPreference(i);
			System.out.println("settings row: " + row.getTitle() + " | " + row.getSummary());
		}
		// Window surfaces have no canvas here, so the decor view is drawn into its own bitmap
		// instead.
		View window = settings.getWindow().getDecorView();
		Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shown));
		save(shown, "settings.png");
	}
}
