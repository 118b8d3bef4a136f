// Stand-in for the Google Play Billing client (see README: stubs/); not the real library.
package com.android.billingclient.api;

public class SkuDetails {
    private final String title;
    private final String price;

    SkuDetails(String title, String price) {
        this.title = title;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
