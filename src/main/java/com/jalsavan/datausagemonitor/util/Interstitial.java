/*
 * Shows a full-screen ad on a click count kept in SharedPreferences under APP_CLICK. click
 * advances the counter, and when the counter has reached 7 it resets it to 1 and calls show. show
 * starts an ad load that runs asynchronously and displays the ad from the load callback.
 */
package com.jalsavan.datausagemonitor.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalsavan.datausagemonitor.R;

public class Interstitial {

    Context context;
    InterstitialAd interstitialAd;

    public Interstitial(Context context) {
        this.context = context;
    }

    public void click() {
        int click = Utils.getIntFromUserDefaults(context, Constant.APP_CLICK);
        // The counter starts at 0, so calls raise it 1 through 7 and the first ad comes on the
        // eighth call. After the reset to 1, six calls bring it back to 7, and the seventh call
        // shows the next ad.
        if (click == 7) {
            Utils.saveIntToUserDefaults(context, Constant.APP_CLICK, 1);
            show();
        } else {
            Utils.saveIntToUserDefaults(context, Constant.APP_CLICK, click + 1);
        }
        Log.e("TOTAL_APP_CLICK", Utils.getIntFromUserDefaults(context, Constant.APP_CLICK) + "");
    }

    public void show() {
        // Each call builds and loads a new ad object, replacing the one in the field.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.id_ad_interstitial));
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInterstitial);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    /**
     * Shows the ad only after loading has finished; a direct call before that does nothing.
     */
    public void displayInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
