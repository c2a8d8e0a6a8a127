/*
 * Drives the wallpaper through WallpaperHost and checks it from the engine's private fields and
 * the drawn canvas. Layers and stars appear and move while visible, freeze when hidden and free
 * their bitmaps on destroy. The star count, style and on/off preferences take effect while
 * running, and tilt reaches the layers on the next frame. Scrolling pans all but a preview, and a
 * tap pushes stars for a while.
 */
package best.live_wallpapers_3d_earth_live_wallpaper_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/** What the wallpaper does on Robolectric's default 320x470 display, through WallpaperHost. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.BitmapSurface.class)
public class WallpaperTest {

	/**
	 * These are the default preferences the engine reads; a commit here reaches a running engine,
	 * as the tests below rely on.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static Earth_wallpaper_service.Thing layer(WallpaperHost host, String name) {
		return host.engineField(name);
	}

	private static Bitmap image(WallpaperHost host, String name) {
		return ReflectionHelpers.getField(layer(host, name), "image");
	}

	private static List<Float> xs(List<Drop> stars) {
		List<Float> xs = new ArrayList<>();
		for (Drop star : stars) {
			xs.add(star.getX());
		}
		return xs;
	}

	@Test
	public void showsBackgroundStarsAndEarthUntilHiddenAndDestroyed() throws Exception {
		WallpaperHost host = WallpaperHost.show(false);
		host.runFor(1000);
		assertEquals("data/nexus_earth.png", ReflectionHelpers.getField(layer(host, "mBackground2"), "mImgAsset"));
		Bitmap background = image(host, "mBackground");
		Bitmap earth = image(host, "mBackground2");
		assertTrue(background.getWidth() >= 320 && background.getHeight() >= 470);
		assertTrue(earth.getWidth() >= 320 && earth.getHeight() >= 470);
		int frames = host.engineField("count");
		assertTrue(frames > 50);
		// The test expects one star per ten frames plus the first, so 61 frames would give 7.
		assertEquals(frames / 10 + 1, host.stars().size());
		List<Float> before = xs(host.stars());
		host.runFor(200);
		// Only the stars that existed before are compared, since new ones are appended meanwhile.
		assertNotEquals(before, xs(host.stars()).subList(0, before.size()));

		host.engine.onVisibilityChanged(false);
		int hiddenAt = host.engineField("count");
		host.runFor(1000);
		assertEquals(hiddenAt, (int) host.engineField("count"));
		host.engine.onDestroy();
		assertTrue(background.isRecycled());
		// Destroy frees the background's bitmap and drops the earth layer's reference.
		assertNull(image(host, "mBackground2"));
	}

	@Test
	@Config(qualifiers = "w320dp-h800dp")
	public void earthShorterThanTheScreenPaintsNoFillOverTheLayersBelow() throws Exception {
		WallpaperHost host = WallpaperHost.show(false);
		host.runFor(100);
		// At the default density 800 dp is 800 pixels, taller than the earth image.
		assertTrue(image(host, "mBackground2").getHeight() < 800);
		WallpaperHost.BitmapSurface surface = Shadow.extract(host.engine.getSurfaceHolder().getSurface());
		ShadowLegacyCanvas canvas = Shadow.extract(surface.canvas);
		// History is cleared after the first frames, so only the next 100 ms are counted.
		canvas.resetCanvasHistory();
		int before = host.engineField("count");
		host.runFor(100);
		// Each frame has one fill: the background's own black, under the stars and the earth.
		assertEquals((int) host.engineField("count") - before, canvas.getRectPaintHistoryCount());
	}

	@Test
	public void starCountLimitsTheMovingStarsAndFollowsAChange() throws Exception {
		prefs().edit().putString("leaf_number", "10").commit();
		WallpaperHost host = WallpaperHost.show(false);
		host.runFor(3000);
		List<Drop> stars = new ArrayList<>(host.stars());
		// 3000 ms makes more than 15 stars, so some lie past the count of 10.
		assertTrue(stars.size() > 15);
		List<Float> before = xs(stars);
		host.runFor(300);
		List<Float> after = xs(stars);
		for (int i = 0; i < stars.size(); i++) {
			// A star moves exactly when its index is below the count; stars 10 and up keep their
			// x.
			assertEquals("star " + i, i >= 10, before.get(i).equals(after.get(i)));
		}

		prefs().edit().putString("leaf_number", "25").commit();
		host.runFor(300);
		// Raising the count to 25 sets stars 10 to 14 moving.
		assertNotEquals(after.subList(10, 15), xs(stars).subList(10, 15));
	}

	@Test
	public void starStyleChangeDropsTheStarsAndNewOnesUseTheChosenBitmap() throws Exception {
		WallpaperHost host = WallpaperHost.show(false);
		host.runFor(1000);
		prefs().edit().putString("drop_selection", "2").commit();
		// The commit clears the list at once, before any frame.
		assertTrue(host.stars().isEmpty());
		host.runFor(1000);
		// The pixel at (8, 8) tells the two star bitmaps apart; every new star must carry star2's.
		int yellow = host.engine.star2.getPixel(8, 8);
		assertNotEquals(host.engine.star.getPixel(8, 8), yellow);
		assertTrue(host.stars().size() > 5);
		for (Drop star : host.stars()) {
			assertEquals(yellow, star.getBitmap().getPixel(8, 8));
		}
	}

	@Test
	public void starsOffClearsThemAndStopsNewOnes() throws Exception {
		WallpaperHost host = WallpaperHost.show(false);
		host.runFor(1000);
		assertFalse(host.stars().isEmpty());
		prefs().edit().putBoolean("showrain", false).commit();
		host.runFor(1000);
		assertTrue(host.stars().isEmpty());
		prefs().edit().putBoolean("showrain", true).commit();
		host.runFor(1000);
		assertFalse(host.stars().isEmpty());
	}

	@Test
	public void tiltSetsTheAnglesTheLayersTakeAndHidingStopsTheSensor() throws Exception {
		WallpaperHost host = WallpaperHost.show(false);
		// With gravity along y alone, atan2(0, 9.81) is 0 and atan2(9.81, 0) is 90 degrees; the
		// change from zero, 9.81, is below the shake threshold.
		host.tilt(0f, 9.81f, 0f);
		assertEquals(0, host.engine.mPitch, 0.01);
		assertEquals(90, host.engine.mRoll, 0.01);
		host.tilt(5f, 5f, 5f);
		// atan2(5, 7.07) is 35.26 degrees; the change from the last reading, about 8.6, is still
		// no shake.
		assertEquals(35.26, host.engine.mPitch, 0.01);
		assertEquals(45, host.engine.mRoll, 0.01);
		Earth_wallpaper_service.Thing earth = layer(host, "mBackground2");
		// The layer takes the angles only when a frame runs, so it still holds 0 until the runFor
		// below.
		assertEquals(0, earth.mPitch, 0.01);
		host.runFor(20);
		assertEquals(35.26, earth.mPitch, 0.01);
		assertEquals(45, earth.mRoll, 0.01);

		SensorEventHandler handler = host.engineField("seh");
		assertTrue(shadowOf(host.sensors).hasListener(handler));
		host.engine.onVisibilityChanged(false);
		assertFalse(shadowOf(host.sensors).hasListener(handler));
	}

	@Test
	public void scrollPansTheLayersButThePreviewStaysCentred() throws Exception {
		WallpaperHost home = WallpaperHost.show(false);
		// Offset 0 is the first screen, so home layers are at xOffset 0 while the preview keeps
		// 0.5.
		home.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		assertEquals(0f, layer(home, "mBackground").xOffset, 0f);
		assertEquals(0f, layer(home, "mBackground2").xOffset, 0f);

		WallpaperHost preview = WallpaperHost.show(true);
		preview.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		assertEquals(0.5f, layer(preview, "mBackground").xOffset, 0f);
		assertEquals(0.5f, layer(preview, "mBackground2").xOffset, 0f);
	}

	@Test
	public void tapPushesTheStarsAwayUntilThePushDiesOut() throws Exception {
		WallpaperHost host = WallpaperHost.show(false);
		host.runFor(1000);
		// The stars are set in a row that no push takes off the screen, which Robolectric's
		// default canvas cannot draw.
		List<Drop> stars = host.drawnStars();
		for (int i = 0; i < stars.size(); i++) {
			stars.get(i).setX(100 + 10 * i);
			stars.get(i).setY(200);
		}
		// The tap lands below the row's middle, 100 pixels under the stars.
		host.tap(130, 300);
		// About one frame: each star moves 8 pixels sideways away from the touch and 8 up.
		host.runFor(17);
		for (int i = 0; i < stars.size(); i++) {
			assertTrue(stars.get(i).isTouched());
			// Star 2's centre is at 128, left of the touch, and star 3's at 138, right of it.
			assertEquals(100 + 10 * i + (i <= 2 ? -8 : 8), stars.get(i).getX(), 0.01);
			assertEquals(192, stars.get(i).getY(), 0.01);
		}
		// Half a second later every star's push has ended.
		host.runFor(500);
		for (Drop star : stars) {
			assertFalse(star.isTouched());
		}
	}
}
