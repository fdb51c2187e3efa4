// Stand-in for the ad service (Google Mobile Ads SDK, not served here): only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded(AdT ad) {
    }
}
