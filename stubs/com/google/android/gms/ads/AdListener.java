// Stand-in for Google Mobile Ads (see README: stubs/); not the real SDK: no ad is served or shown.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
