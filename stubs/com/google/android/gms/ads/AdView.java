/*
 * Stand-in for Google Mobile Ads' banner view, which no registry here serves. There is no ad
 * network here, so nothing ever loads: loadAd tells the listener set by then that it failed, the
 * same way as the InterstitialAd stand-in.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private final InterstitialAd ad;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ad = new InterstitialAd(context);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        ad.loadAd(adRequest);
    }
}
