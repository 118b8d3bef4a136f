// Stand-in for Google Mobile Ads (see README: stubs/); not the real SDK: no ad is served or shown.
package com.google.android.gms.ads;

import android.content.Context;

/** Takes its unit id and request; as no ad is served, its listener is never called. */
public class InterstitialAd {
    private String adUnitId;
    private AdRequest request;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
    }
}
