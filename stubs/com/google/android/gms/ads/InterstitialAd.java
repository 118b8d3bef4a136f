// Stand-in for Google Mobile Ads (see README: stubs/); not the real SDK: no ad is served or shown.
package com.google.android.gms.ads;

import android.content.Context;

/** As no ad is served, its listener is never called and nothing is shown. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
