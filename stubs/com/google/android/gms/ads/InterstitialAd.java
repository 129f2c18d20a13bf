// Stand-in for the ad SDK's interstitial type, which the screens name only as a field type and
// which no Maven Central package serves: it holds and shows no ad.
package com.google.android.gms.ads;

public class InterstitialAd {
}
