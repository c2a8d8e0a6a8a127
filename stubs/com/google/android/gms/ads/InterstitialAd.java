// Stand-in for the ads SDK's full-screen ad: there is no ad server here, so every load fails
// and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** Reports "failed to load", with the network error's code 2, as no ad server can be reached. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(2);
        }
    }

    /**
     * This does nothing, while the SDK's ad shows a loaded ad full screen.
     */
    public void show() {
    }
}
