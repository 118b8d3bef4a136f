/*
 * Shows the shop screen: it applies the saved theme, keeps a daily allowance of summaries in
 * shared preferences that is refilled to 10 once a day has passed since the stored opening time,
 * and offers a one-time in-app purchase that removes ads. onCreateView works out the allowance and
 * starts the billing connection, whose callbacks fill in the price button and the purchase flow
 * parameters. A finished purchase comes back through purchasesUpdatedListener to handlePurchase,
 * which records "purchased" in the same preferences file. onResume then rereads that flag and,
 * through printDifference, writes either a countdown to the next refill or a thank-you into the
 * countdown view.
 */
package app.cyrerel.ui.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.cyrerel.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShopFragment extends Fragment {

    private shopViewModel shopViewModel;
    private static final String MY_PREFS_NAME = "prefs";
    /**
     * Created in onCreateView; handlePurchase and the button handler both use it, so they rely on
     * onCreateView having run first.
     */
    BillingClient billingClient;
    /**
     * Cached copy of the "purchased" preference. It is reloaded in onCreateView and onResume and
     * set by handlePurchase, and it decides between unlimited and counted text, the button's
     * visibility and the countdown text.
     */
    private boolean purchased = false;

    // setup billing
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases) {
            // Only a successful update with a non-null list is processed; cancelled or failed
            // flows leave all state unchanged.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    };

    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
        }
    };

    private void handlePurchase(Purchase purchase) {
        // Pending purchases, which the client allows, arrive in another state and are not granted
        // here; only the PURCHASED state unlocks the entitlement.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The outcome of the acknowledgement is delivered asynchronously to
                // acknowledgePurchaseResponseListener.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }

            // store new info regarding purchase to shared preferences
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
            // The flag is stored as soon as the state is PURCHASED, without waiting for the
            // acknowledgement result.
            editor.putBoolean("purchased", true);
            editor.apply();
            // Updating the field as well lets printDifference show the thank-you text without
            // reading preferences again.
            purchased = true;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // load theme preferences from last time user opened application
        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // The theme is kept as a style resource id; LightTheme is used when none has been saved
        // yet.
        int theme = prefs.getInt("theme", R.style.LightTheme);
        purchased = prefs.getBoolean("purchased", false);
        System.out.println("------------------------->>>>>> purchased: " + purchased);
        getActivity().setTheme(theme);

        // fetch all neccessary elements
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        Window window = getActivity().getWindow();
        // This flag is needed for setStatusBarColor below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // set navigation bar colour
        if (theme == R.style.NightTheme) {
            // Clearing every visibility flag also drops any light-status-bar flag, so the status
            // icons are drawn light on the black bar.
            window.getDecorView().setSystemUiVisibility(0);
            window.setStatusBarColor(getResources().getColor(R.color.black));
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.menu_icon);
            // Tints the toolbar's overflow drawable white; this needs getOverflowIcon to return a
            // drawable.
            toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        shopViewModel =
                new ViewModelProvider(this).get(shopViewModel.class);
        View root = inflater.inflate(R.layout.fragment_shop, container, false);

        // Calculate time of shop opening
        String date_time = Calendar.getInstance().getTime().toString();
        // date_time is Date.toString output, which separates its fields with spaces: weekday,
        // month, day of month, HH:mm:ss, zone, year.
        String datetime_open = prefs.getString("date_open", "");

        // On the first visit the current time becomes the opening time. commit writes it
        // synchronously, so the read-back below sees it.
        if (datetime_open.isEmpty()) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
            editor.putString("date_open", date_time.toString());
            editor.commit();
            datetime_open = prefs.getString("date_open", "");
        }
        // Field 2 is the day of the month and field 3 the time; for example "14:05:09" gives hour
        // 14, minute 5 and second 9.
        String[] open_time_datetime = datetime_open.split("\\s");
        int open_day = Integer.parseInt(open_time_datetime[2]);
        int open_hour = Integer.parseInt(open_time_datetime[3].split(":")[0]);
        int open_min = Integer.parseInt(open_time_datetime[3].split(":")[1]);
        int open_sec = Integer.parseInt(open_time_datetime[3].split(":")[2]);

        String[] current_time_datetime = date_time.split(" ");
        int current_hour = Integer.parseInt(current_time_datetime[3].split(":")[0]);
        int current_min = Integer.parseInt(current_time_datetime[3].split(":")[1]);
        int current_sec = Integer.parseInt(current_time_datetime[3].split(":")[2]);
        int current_day = Integer.parseInt(current_time_datetime[2]);

        TextView countdown = root.findViewById(R.id.countdown);

        // Exactly one day later by day of month, a full hour or more past the opening hour refills
        // at once. For example, opened at 14:30 and now 15:10 the next day gives an hour
        // difference of 1, so the allowance resets.
        if (current_day - open_day == 1) {
            if (current_hour - open_hour >= 1) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
                editor.putString("date_open", date_time.toString());
                editor.putInt("summaries_left", 10);
                editor.apply();
            } else {
                // Same hour on the next day: the refill waits for the opening minute. Opened at
                // 14:30, a visit at 14:45 resets and one at 14:10 does not; at 13:50 the hour
                // difference is -1 and 13 >= 14 fails, so nothing changes.
                if (current_hour >= open_hour && current_min >= open_min) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
                    editor.putString("date_open", date_time.toString());
                    editor.putInt("summaries_left", 10);
                    editor.apply();
                }
            }
        } else if (current_day > open_day) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
            editor.putString("date_open", date_time.toString());
            editor.putInt("summaries_left", 10);
            editor.commit();
        }

        TextView datetimeopened = root.findViewById(R.id.opened_at);
        // Shows the opening time that was read before any reset above, not the newly stored one.
        datetimeopened.setText(datetime_open);

        // apply updates the in-memory preferences immediately, so a reset made above already reads
        // back as 10 here.
        int summaries_left_today = prefs.getInt("summaries_left", 10);
        // A negative stored count is shown as 0.
        if (summaries_left_today < 0) {
            summaries_left_today = 0;
        }


        // Format output and display to user
        TextView countsummaries = root.findViewById(R.id.count_summaries);

        // After a purchase the count is replaced by the unlimited text; otherwise today's
        // remaining number is shown.
        if (purchased) {
            countsummaries.setText(getString(R.string.remaining_summaries) + getString(R.string.unlimited));
        } else {
            countsummaries.setText(getString(R.string.remaining_summaries) + Integer.toString(summaries_left_today));
        }

        // One-element arrays let the anonymous callbacks assign results. repurchase stays null
        // until the product query returns at least one item.
        final BillingFlowParams[] repurchase = {null};
        final SkuDetails[] item = {null};

        // query and fetch ad removal option details
        billingClient = BillingClient.newBuilder(getActivity().getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Connecting is asynchronous; the product query runs only after setup reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    List<String> skuList = new ArrayList<>();
                    // Only the "remove_all_ads" in-app product is queried, and the first details
                    // returned drive both the button and the purchase flow.
                    skuList.add("remove_all_ads");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    System.out.println("billing result ----->>> " + billingResult.toString());
                                    System.out.println("sku list is empty----->>> " + skuDetailsList.isEmpty());
                                    // An empty list leaves the button as the layout defines it and
                                    // repurchase as null.
                                    if (!skuDetailsList.isEmpty()) {
                                        String price = skuDetailsList.get(0).getPrice().toString();
                                        String title = skuDetailsList.get(0).getTitle().toString();
                                        item[0] = skuDetailsList.get(0);
                                        Button purchaseAll = root.findViewById(R.id.remove_ads_purchase);

                                        // dont show purchase button again if user has already bought ad removal
                                        if (purchased) {
                                            // INVISIBLE hides the button but keeps its space in
                                            // the layout.
                                            purchaseAll.setVisibility(View.INVISIBLE);
                                        } else {
                                            // The button is shown only when a price is available,
                                            // with the price in brackets after the label.
                                            if (!price.isEmpty()) {
                                                purchaseAll.setVisibility(View.VISIBLE);
                                                purchaseAll.setText(getString(R.string.remove_all_ads_forever) + " (" + price + ")");
                                            }
                                        }

                                        // The stored parameters are what the button's click
                                        // handler passes to launchBillingFlow.
                                        repurchase[0] = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetailsList.get(0))
                                                .build();
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away
                billingClient.startConnection(this);
            }
        });

        // This is the same button as purchaseAll in the query callback, found by the same id.
        Button purchase = root.findViewById(R.id.remove_ads_purchase);
        // handle listeners
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase sheet uses the parameters built in the product callback; the
                // purchase result arrives in purchasesUpdatedListener, not in this response code.
                int responseCode = billingClient.launchBillingFlow(getActivity(), repurchase[0]).getResponseCode();
            }
        });

        return root;
    }

    /*
     * ---------------> MANAGE SYSTEM CALLS <--------------------
     * */

    @Override
    public void onResume() {
        // Runs after onCreateView, so date_open has already been stored; an empty value would have
        // no field 3 to split out.
        super.onResume();

        SharedPreferences prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Rereading the flag picks up a purchase completed while the screen was away, so the
        // countdown shows the right text.
        purchased = prefs.getBoolean("purchased", false);
        System.out.println("------------------------->>>>>> purchased on resume shop: " + purchased);

        TextView countdown = getActivity().findViewById(R.id.countdown);

        // Calculate countdown time
        String start_time = prefs.getString("date_open", "").split(" ")[3];
        String start_date = prefs.getString("date_open", "").split(" ")[2];

        String current_time = Calendar.getInstance().getTime().toString().split(" ")[3];
        System.out.println("Current time ---> " + current_time);
        String current_date = Calendar.getInstance().getTime().toString().split(" ")[2];

        // Custom date format
        SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");

        try {
            // Both times are placed on two fixed days, with the opening time one day later, so d1
            // - d2 equals 24h plus (opening time - current time). For example, opening 14:30 and
            // now 16:00 give 22h 30m.
            Date d1 = format.parse("2/01/2021 " + start_time);
            Date d2 = format.parse("1/01/2021 " + current_time);

            // The arguments are passed as (current, opening), so printDifference computes opening
            // minus current.
            printDifference(d2, d1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // util time functions
    public void printDifference(Date startDate, Date endDate) {
        // The difference is in milliseconds and is positive for the times built in onResume.
        long diff = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + diff);

        long diffSeconds = diff / 1000;
        // Minutes are the total minutes modulo 60, and hours come from the remainder within one
        // day. For 81,000,000 ms (22h 30m) that is 30 minutes and 22 hours; for 28h 30m the hours
        // wrap to 4.
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        long diffDays = diff / (24 * 60 * 60 * 1000);

        TextView countdown = getActivity().findViewById(R.id.countdown);
        // Produces the remaining_time text followed by, for example, "22h 30m".
        String time = getString(R.string.remaining_time) + String.format("%dh %dm", diffHours, diffMinutes);

        // Buyers see the thank-you string instead of a countdown.
        if (purchased) {
            countdown.setText(R.string.thank_you);
        }else {
            countdown.setText(time);
        }
    }

    /**
     * Hours left in a 24-hour window from two numeric strings; for example start "14" and current
     * "16" give 22. Non-numeric input throws NumberFormatException.
     */
    public int hoursRemaining(String start_hr, String current_hr) {
        int current_hr_int = Integer.parseInt(current_hr);
        int start_hr_int = Integer.parseInt(start_hr);
        return 24 - (current_hr_int - start_hr_int);
    }

    /**
     * The same arithmetic on a 60-unit scale; for example start "30" and current "45" give 45.
     */
    public int minsecRemaining(String start_time, String current_time) {
        int current_time_int = Integer.parseInt(current_time);
        int start_time_int = Integer.parseInt(start_time);
        return 60 - (current_time_int - start_time_int);
    }
}
