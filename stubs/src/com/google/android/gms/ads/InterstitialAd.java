// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad network here,
// so every load ends in onAdFailedToLoad (no fill) and nothing is shown. Not the SDK's code.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
