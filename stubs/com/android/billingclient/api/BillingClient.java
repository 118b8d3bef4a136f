// Stand-in for the Google Play Billing client (see README: stubs/); not the real library.
// Purchases are kept on the device in shared preferences, as the Play Store keeps them per user.
// The purchase flow always answers unpaid: the user cancels it (USER_CANCELED) and nothing is bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final String PURCHASE = "purchase:";
    // the products on sale: id -> {title, price}
    private static final Map<String, String[]> PRODUCTS = new LinkedHashMap<>();
    static {
        PRODUCTS.put("remove_all_ads", new String[]{"Remove all ads", "$1.99"});
    }

    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String key : store.getAll().keySet()) {
            if (key.startsWith(PURCHASE)) {
                String sku = key.substring(PURCHASE.length());
                purchases.add(new Purchase(sku, store.getBoolean(key, false)));
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            String[] product = PRODUCTS.get(sku);
            if (product != null) details.add(new SkuDetails(product[0], product[1]));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        String key = PURCHASE + params.getPurchaseToken();
        if (!store.contains(key)) {
            ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
            return;
        }
        store.edit().putBoolean(key, true).commit();
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
