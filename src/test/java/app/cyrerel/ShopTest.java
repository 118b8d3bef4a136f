/*
 * Robolectric tests of the shop screen and the daily allowance. They check what the shop shows,
 * what a tap on the purchase button does without a completed payment, how a completed purchase
 * removes ads and the limit, and when summaries_left resets to 10. A purchase is completed by
 * writing the billing record and calling the shop fragment's own listener through reflection. The
 * date helper builds date_open values shifted from the current time so each reset rule can be hit.
 */
package app.cyrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.cyrerel.MainActivityTest.prefs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Launches the app and opens the shop from the drawer, so the shop fragment is the navigation
     * host's current screen.
     */
    private static Activity shop() throws Exception {
        Activity activity = Start.launch();
        MainActivityTest.open(activity, R.id.nav_shop);
        return activity;
    }

    private static boolean adsLoadedOnStart() throws Exception {
        // Clears the static MobileAds field so that a non-null value after launch shows that
        // start-up loaded ads.
        ReflectionHelpers.setStaticField(MobileAds.class, "requestConfiguration", null);
        Start.launch();
        return ReflectionHelpers.getStaticField(MobileAds.class, "requestConfiguration") != null;
    }

    /** Plays the store's part of a completed purchase (the stand-in always answers unpaid): records the
     *  purchase of remove_all_ads and hands the shop's listener an OK result with it, not yet acknowledged. */
    private static void storeCompletesPurchase(Activity shop) {
        shop.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE).edit()
                .putBoolean("purchase:remove_all_ads", false).commit();
        // The screen being shown is the primary navigation fragment of the nav host's child
        // fragment manager.
        Fragment fragment = ((FragmentActivity) shop).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        // Reads the shop fragment's private listener so the test can deliver the store's callback
        // directly.
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(fragment, "purchasesUpdatedListener");
        // BillingResult and Purchase are built through reflection with an OK response code and a
        // purchase of remove_all_ads whose second argument is false.
        listener.onPurchasesUpdated(ReflectionHelpers.callConstructor(BillingResult.class,
                        ClassParameter.from(int.class, BillingClient.BillingResponseCode.OK)),
                Collections.singletonList(ReflectionHelpers.callConstructor(Purchase.class,
                        ClassParameter.from(String.class, "remove_all_ads"), ClassParameter.from(boolean.class, false))));
    }

    /** date_open as Date.toString() writes it, moved from now; the app reads only its day and time. */
    private static String opened(int days, int hours, int minutes) {
        Calendar now = Calendar.getInstance();
        // For example, at 14:30 on the 10th, opened(-1, 0, 1) gives "Thu Dec 09 14:31:00 UTC
        // 2026", one day back and one minute later than now.
        return String.format(Locale.US, "Thu Dec %02d %02d:%02d:00 UTC 2026", now.get(Calendar.DAY_OF_MONTH) + days,
                now.get(Calendar.HOUR_OF_DAY) + hours, now.get(Calendar.MINUTE) + minutes);
    }

    @Test
    public void shopShowsAllowanceOpeningCountdownAndPurchaseButton() throws Exception {
        Activity activity = shop();
        // A fresh install shows the default 10, the stored date_open as the opening time and a
        // countdown in hours and minutes.
        assertEquals("Remaining summaries today: 10", text(activity, R.id.count_summaries));
        assertEquals(prefs(activity).getString("date_open", null), text(activity, R.id.opened_at));
        assertTrue(text(activity, R.id.countdown).matches("Remaining time: \\d+h \\d+m"));
        View purchase = activity.findViewById(R.id.remove_ads_purchase);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertEquals("Remove all ads forever ($1.99)", text(activity, R.id.remove_ads_purchase));

        prefs(activity).edit().putInt("summaries_left", -1).commit();
        // A negative stored count is expected to display as 0 once the shop is opened again.
        assertEquals("Remaining summaries today: 0", text(shop(), R.id.count_summaries));
    }

    @Test
    public void unpaidPurchaseChangesNothing() throws Exception {
        Activity activity = shop();
        // The click alone, with no completed purchase, must leave purchased false and ads still
        // loading on the next start.
        activity.findViewById(R.id.remove_ads_purchase).performClick();
        assertFalse(prefs(activity).getBoolean("purchased", false));
        assertTrue(adsLoadedOnStart());
    }

    @Test
    public void completedPurchaseRemovesAdsAndLimit() throws Exception {
        Activity activity = shop();
        storeCompletesPurchase(activity);
        assertTrue(prefs(activity).getBoolean("purchased", false));
        // After the callback, the billing record for remove_all_ads reads true, so the purchase
        // has been acknowledged.
        assertTrue(activity.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE)
                .getBoolean("purchase:remove_all_ads", false));

        // Leaving the shop and coming back rebuilds it, so it shows the paid state: an unlimited
        // count, the thank-you text and a hidden purchase button.
        MainActivityTest.open(activity, R.id.nav_home);
        MainActivityTest.open(activity, R.id.nav_shop);
        assertEquals("Remaining summaries today: unlimited", text(activity, R.id.count_summaries));
        assertEquals(activity.getString(R.string.thank_you), text(activity, R.id.countdown));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.remove_ads_purchase).getVisibility());

        prefs(activity).edit().remove("purchased").commit();
        // With the purchased flag removed, a new start is expected to restore it from the billing
        // record and skip ads.
        assertFalse(adsLoadedOnStart());
        assertTrue(prefs(activity).getBoolean("purchased", false));

        HttpServer summarizer = SummaryTest.startSummarizer();
        try {
            Activity main = Start.launch();
            SummaryTest.tapSummarize(main, SummaryTest.TEXT);
            Activity summary = SummaryTest.summaryOf(main);
            assertNull(ReflectionHelpers.getField(summary.findViewById(R.id.adView), "request"));
            // A summary opened by a paid user has no ad request on its banner and no interstitial
            // ad.
            assertNull(ReflectionHelpers.getField(summary, "mInterstitialAd"));
        } finally {
            summarizer.stop(0);
        }
    }

    @Test
    public void allowanceResetsOnStartAndInTheShopOnceADayHasPassed() throws Exception {
        Activity activity = Start.launch();
        String today = prefs(activity).getString("date_open", null);
        assertNotNull(today);
        prefs(activity).edit().putInt("summaries_left", 2).commit();
        activity = Start.launch();
        // Launching again on the same day keeps the lowered count of 2, so a reset needs the
        // stored date to be old enough.
        assertEquals(2, prefs(activity).getInt("summaries_left", 10));

        prefs(activity).edit().putString("date_open", opened(-2, 0, 0)).commit();
        activity = Start.launch();
        assertEquals(10, prefs(activity).getInt("summaries_left", 0));

        prefs(activity).edit().putInt("summaries_left", 2).putString("date_open", opened(-2, 0, 0)).commit();
        MainActivityTest.open(activity, R.id.nav_shop);
        // The shop also resets the allowance when it opens, not only start-up.
        assertEquals(10, prefs(activity).getInt("summaries_left", 0));
    }

    @Test
    public void resetRules() throws Exception {
        MainActivity activity = (MainActivity) Start.launch();
        // Each case holds a label, a date_open and whether a reset is expected. The hour and
        // minute shifts place the stored opening time before or after now: opened(-1, 0, 1) is
        // yesterday one minute later, so a full day has not passed and no reset is expected.
        Object[][] cases = {
                {"same day", opened(0, 0, 0), false},
                {"next day, an hour past the opening hour", opened(-1, -1, 0), true},
                {"next day, at the opening hour and minute", opened(-1, 0, 0), true},
                {"next day, a minute before the opening time", opened(-1, 0, 1), false},
                {"next day, an hour before the opening hour", opened(-1, 1, 0), false},
                {"two days later", opened(-2, 0, 0), true},
                {"new month", opened(1, 0, 0), true},
        };
        for (Object[] rule : cases) {
            String open = (String) rule[1];
            prefs(activity).edit().putInt("summaries_left", 2).putString("date_open", open).commit();
            activity.updateSummaries();
            // A reset is detected as the count going from 2 back to 10.
            boolean reset = prefs(activity).getInt("summaries_left", 0) == 10;
            assertEquals((String) rule[0], rule[2], reset);
            // date_open must be rewritten exactly when the count resets and left alone otherwise.
            assertEquals((String) rule[0], reset, !open.equals(prefs(activity).getString("date_open", null)));
        }
    }
}
