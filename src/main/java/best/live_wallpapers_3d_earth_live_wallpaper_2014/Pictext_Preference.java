/*
 * A Preference whose title and icon are pushed from its public fields on every bind, just before
 * the superclass fills the row's views, so a change to either field shows at the next bind.
 */
package best.live_wallpapers_3d_earth_live_wallpaper_2014;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * A preference row with a picture and a text. Earth_settings sets title and mImage (a drawable
 * id) after inflation; the row takes them each time it is bound.
 */
public class Pictext_Preference extends Preference {
	public String title;
	public int mImage;

	public Pictext_Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		setTitle(title);
		setIcon(mImage);
		super.onBindView(view);
	}
}
