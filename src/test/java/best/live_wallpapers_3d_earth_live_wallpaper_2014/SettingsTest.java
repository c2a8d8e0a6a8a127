/*
 * Robolectric checks of the Earth_settings screen. It must build four rows and an ad view, and the
 * star-count and style lists must show the stored choice as a labelled summary and follow a new
 * value. The share row must start a chooser around a plain-text send intent.
 */
package best.live_wallpapers_3d_earth_live_wallpaper_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void summariesShowStoredValuesAndFollowChanges() {
		// This is written before the activity is built, so the summary must come from the saved
		// value; "25" reads as Normal.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("leaf_number", "25").commit();
		Earth_settings settings = Robolectric.buildActivity(Earth_settings.class).setup().get();
		assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
		assertNotNull(settings.findViewById(R.id.adView));
		ListPreference count = (ListPreference) settings.findPreference("leaf_number");
		ListPreference style = (ListPreference) settings.findPreference("drop_selection");
		assertEquals("Stars: Normal", count.getSummary());
		assertEquals("Style: Mixed", style.getSummary());

		// setValue stores a value as a pick would; the summaries are read again without rebuilding
		// the screen, so they must follow it.
		count.setValue("10");
		style.setValue("3");
		assertEquals("Stars: Few", count.getSummary());
		assertEquals("Style: Cyan", style.getSummary());
	}

	@Test
	public void shareRowOpensChooserForTheShareText() {
		Earth_settings settings = Robolectric.buildActivity(Earth_settings.class).setup().get();
		Pictext_Preference share = (Pictext_Preference) settings.findPreference("share_our_app");
		assertEquals(settings.getString(R.string.share_with_your_friend), share.getTitle());

		// The started chooser is recorded by the activity's shadow rather than launched, and is
		// read back next.
		share.performClick(settings.getPreferenceScreen());
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(settings.getString(R.string.title_share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the prefix and the content strings joined with nothing between them.
		assertEquals(settings.getString(R.string.share_text_prefix) + settings.getString(R.string.share_text_content),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
