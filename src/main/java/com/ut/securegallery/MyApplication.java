package com.ut.securegallery;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application: gives the screens their banner ads and shows an interstitial after actions.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private InterstitialAd interstitialAd;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        loadInterstitialAd();
    }

    /**
     * Puts a banner into the container; the loading text goes once the load has ended.
     */
    public void loadBannerAd(Activity activity, FrameLayout container, final TextView loadingText) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadingText.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadingText.setVisibility(View.GONE);
            }
        });
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial when one has loaded, and loads the next.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
