// Stand-in for Google Mobile Ads (see README: stubs/); not the real SDK: no ad is served or shown.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
