/*
 * Settings screen for the wallpaper. It shows the stored drop count and drop colour as summaries
 * on their list preferences, shows a banner and an interstitial ad, and offers a share entry.
 * onCreate registers the activity as a shared-preference listener, and onDestroy removes it. Each
 * change goes through onSharedPreferenceChanged to setnumofleaf or setleafcolor, which rebuild the
 * summary text. The interstitialCanceled flag ties the ad listener to onPause and onResume, so the
 * interstitial is shown only while the screen is active.
 */
package best.live_wallpapers_3d_earth_live_wallpaper_2014;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class Earth_settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener {
    private ListPreference leafnum;
    private ListPreference leafcolor;
    private Pictext_Preference shareToPreference;
    private com.google.android.gms.ads.InterstitialAd interstitial;
    private boolean interstitialCanceled = false;

    protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            // The preferences must be inflated before findPreference can return leaf_number,
            // drop_selection or share_our_app.
            addPreferencesFromResource(R.xml.nexus5lwp_settings);
            setContentView(R.layout.preference_main);

            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            pref.registerOnSharedPreferenceChangeListener(this);
            leafnum = (ListPreference) findPreference("leaf_number");
            // The defaults "50" and "0" match the first case in setnumofleaf and in setleafcolor,
            // so the summaries have a label on first run.
            setnumofleaf(pref.getString("leaf_number", "50"));
           
            leafcolor = (ListPreference) findPreference("drop_selection");
            setleafcolor(pref.getString("drop_selection", "0"));
            AdView mAdView = (AdView) findViewById(R.id.adView);
            // Built once; the same request is used for the banner and for the interstitial.
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR).build();
			mAdView.loadAd(adRequest);
            //AD
			interstitial = new com.google.android.gms.ads.InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The interstitial is shown as soon as it loads, unless onPause has set the
					// flag in the meantime.
					if(!interstitialCanceled ) interstitial.show();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {}
				});
			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
			
			//share
			shareToPreference = (Pictext_Preference)findPreference("share_our_app");
			shareToPreference.setOnPreferenceClickListener(this);
			shareToPreference.title = getResources().getString(R.string.share_with_your_friend);  
			shareToPreference.mImage = R.drawable.sharethis;
		
    }

    @Override
    protected void onResume() {
            super.onResume();
            // Cleared again so that an ad loaded after the user returns can still appear.
            interstitialCanceled = false;
    }

    // An interstitial that finishes loading after the user has left the screen is not shown.
    @Override
    protected void onPause() {
            interstitialCanceled = true;
            super.onPause();
    }

    @Override
    protected void onDestroy() {
            PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
    }

    public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {


    		String value;
    		// The new value is read from the ListPreference, not from the sharedPreferences
    		// argument; other keys are ignored.
    		if (key.equals("leaf_number")) {
                value = leafnum.getValue();
                setnumofleaf(value);
                Log.d("enter nun",""+value);
            } else if (key.equals("drop_selection")) {
                value = leafcolor.getValue();
                setleafcolor(value);
                Log.d("enter speed",""+value);

            }
    	  
    }
    
    
   
    
    
    
    /**
     * Only "0" to "3" have labels; any other value leaves the summary with the prefix and an empty
     * label.
     */
    private void setleafcolor(String selection) {

    	   String label = "";
           if (selection.equals("0")) {
        	   label = getString(R.string.leaf_color_0);
           } else if (selection.equals("1")) {
                   label = getString(R.string.leaf_color_1);
           }else if (selection.equals("2")) {
               label = getString(R.string.leaf_color_2);
       }else if (selection.equals("3")) {
           label = getString(R.string.leaf_color_3);
   }
           leafcolor.setSummary(getString(R.string.leaf_color_summary_prefix) + ": " + label);
			
	}


	/**
	 * Only "50", "25" and "10" are mapped to labels (many, normal, few); any other count shows
	 * just the prefix.
	 */
	private void setnumofleaf(String num) {

		Log.d("enter nun",""+num);
        String label = "";
        if (num.equals("50")) {
                label = getString(R.string.leaf_number_many);
        } else if (num.equals("25")) {
                label = getString(R.string.leaf_number_normal);
        }else if (num.equals("10")) {
            label = getString(R.string.leaf_number_few);
    }
        leafnum.setSummary(getString(R.string.leaf_number_summary_prefix) + ": " + label);
	}


	@Override
    public boolean onPreferenceClick(Preference preference) {
            if (preference == shareToPreference) {
                    shareThisApp();
            }
            // Returning false leaves the click to the preference's own handling after the share
            // chooser is started.
            return false;
    }

    private void shareThisApp() {
            String title = getString(R.string.title_share);
            String website = getString(R.string.share_text_prefix);
            String message = getString(R.string.share_text_content);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The prefix and the content are joined with no separator, so the prefix string must
            // supply any space.
            sendIntent.putExtra(Intent.EXTRA_TEXT, website + message);
            // The chooser uses the activity title rather than the title_share string, which goes
            // into the subject.
            startActivity(Intent.createChooser(sendIntent, this.getTitle()));
    }
}
