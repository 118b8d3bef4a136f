package app.cyrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.cyrerel.MainActivityTest.prefs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity shop() throws Exception {
        Activity activity = Start.launch();
        MainActivityTest.open(activity, R.id.nav_shop);
        return activity;
    }

    private static boolean adsLoadedOnStart() throws Exception {
        ReflectionHelpers.setStaticField(MobileAds.class, "requestConfiguration", null);
        Start.launch();
        return ReflectionHelpers.getStaticField(MobileAds.class, "requestConfiguration") != null;
    }

    /** date_open as Date.toString() writes it, moved from now; the app reads only its day and time. */
    private static String opened(int days, int hours, int minutes) {
        Calendar now = Calendar.getInstance();
        return String.format(Locale.US, "Thu Dec %02d %02d:%02d:00 UTC 2026", now.get(Calendar.DAY_OF_MONTH) + days,
                now.get(Calendar.HOUR_OF_DAY) + hours, now.get(Calendar.MINUTE) + minutes);
    }

    @Test
    public void shopShowsAllowanceOpeningCountdownAndPurchaseButton() throws Exception {
        Activity activity = shop();
        assertEquals("Remaining summaries today: 10", text(activity, R.id.count_summaries));
        assertEquals(prefs(activity).getString("date_open", null), text(activity, R.id.opened_at));
        assertTrue(text(activity, R.id.countdown).matches("Remaining time: \\d+h \\d+m"));
        View purchase = activity.findViewById(R.id.remove_ads_purchase);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertEquals("Remove all ads forever ($1.99)", text(activity, R.id.remove_ads_purchase));

        prefs(activity).edit().putInt("summaries_left", -1).commit();
        assertEquals("Remaining summaries today: 0", text(shop(), R.id.count_summaries));
    }

    @Test
    public void unpaidPurchaseChangesNothing() throws Exception {
        Activity activity = shop();
        activity.findViewById(R.id.remove_ads_purchase).performClick();
        assertFalse(prefs(activity).getBoolean("purchased", false));
        assertTrue(adsLoadedOnStart());
    }

    @Test
    public void completedPurchaseRemovesAdsAndLimit() throws Exception {
        BillingClient.completePurchases(RuntimeEnvironment.getApplication(), true);
        Activity activity = shop();
        activity.findViewById(R.id.remove_ads_purchase).performClick();
        assertTrue(prefs(activity).getBoolean("purchased", false));

        MainActivityTest.open(activity, R.id.nav_home);
        MainActivityTest.open(activity, R.id.nav_shop);
        assertEquals("Remaining summaries today: unlimited", text(activity, R.id.count_summaries));
        assertEquals(activity.getString(R.string.thank_you), text(activity, R.id.countdown));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.remove_ads_purchase).getVisibility());

        prefs(activity).edit().remove("purchased").commit();
        assertFalse(adsLoadedOnStart());
        assertTrue(prefs(activity).getBoolean("purchased", false));

        HttpServer summarizer = SummaryTest.startSummarizer();
        try {
            Activity main = Start.launch();
            SummaryTest.tapSummarize(main, SummaryTest.TEXT);
            Activity summary = SummaryTest.summaryOf(main);
            assertNull(ReflectionHelpers.getField(summary.findViewById(R.id.adView), "request"));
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
        assertEquals(2, prefs(activity).getInt("summaries_left", 10));

        prefs(activity).edit().putString("date_open", opened(-2, 0, 0)).commit();
        activity = Start.launch();
        assertEquals(10, prefs(activity).getInt("summaries_left", 0));

        prefs(activity).edit().putInt("summaries_left", 2).putString("date_open", opened(-2, 0, 0)).commit();
        MainActivityTest.open(activity, R.id.nav_shop);
        assertEquals(10, prefs(activity).getInt("summaries_left", 0));
    }

    @Test
    public void resetRules() throws Exception {
        MainActivity activity = (MainActivity) Start.launch();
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
            boolean reset = prefs(activity).getInt("summaries_left", 0) == 10;
            assertEquals((String) rule[0], rule[2], reset);
            assertEquals((String) rule[0], reset, !open.equals(prefs(activity).getString("date_open", null)));
        }
    }
}
