// Stand-in for the Google Play Billing client (see README: stubs/); not the real library.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The stand-in's flow always ends unpaid, so the product it is for is not kept. */
    public static final class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
