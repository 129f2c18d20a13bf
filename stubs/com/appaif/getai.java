// Stand-in for the ad network's helper class, which no registry serves: every call shows no ad
// and returns at once, so the screens that call it run as they do when no ad is loaded.
package com.appaif;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

public class getai {

    /** Banner ad on the given screen: none is shown. */
    public void setinterBn(Activity activity) {
    }

    /** Ad list opened from the info screen: none is shown. */
    public void setinterLb(Activity activity) {
    }

    /** Interstitial ad: none is loaded into the given slot. */
    public void setinterAd(InterstitialAd interAd, Activity activity) {
    }
}
