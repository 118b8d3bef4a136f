/*
 * Main screen activity that applies the theme saved in the "prefs" SharedPreferences, builds the
 * toolbar, navigation drawer and Navigation component, and connects to Google Play Billing. The
 * billing callback decides whether the Mobile Ads SDK is initialized: an empty or null purchase
 * query starts ads, and acknowledged purchases store a "purchased" flag. The drawer's dark mode
 * switch writes the "theme" key and relaunches the activity, and onCreate and onResume read that
 * key back to recolor the bars. updateSummaries keeps a "date_open" timestamp and refills
 * "summaries_left" to 10 once roughly a day has passed.
 */
package app.cyrerel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.cyrerel.ui.home.settingsActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private Uri outputFileUri;
    /**
     * Built in onCreate and reused by onSupportNavigateUp, so onCreate must run first; it marks
     * the four drawer destinations as top level.
     */
    private AppBarConfiguration mAppBarConfiguration;
    private static final String MY_PREFS_NAME = "prefs";

    private RewardedInterstitialAd rewardedInterstitialAd;
    private AdView mAdView;
    private BillingClient mBillingClient;
    /**
     * Passed to the billing client builder; its body is empty, so purchase results delivered here
     * change neither the purchased field nor the stored flag.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        }
    };

    /**
     * Starts false and becomes true only in the billing callback, after the stored flag is written
     * and read back.
     */
    boolean purchased = false;


    /**
     * The connection is asynchronous, so purchases are queried only after onBillingSetupFinished.
     * Any response code other than OK leaves ads uninitialized and purchased false.
     */
    private void setupBillingClient() {
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Purchase.PurchasesResult queryPurchase = mBillingClient.
                            queryPurchases(BillingClient.SkuType.INAPP);
                    if (queryPurchase != null) {
                        List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
                        // Any non-empty list skips loadAds. Only acknowledged purchases set the
                        // flag.
                        if (!queryPurchases.isEmpty()) {
                            for (Purchase p : queryPurchases) {
                                if (p.isAcknowledged()) {
                                    Log.e("purchase", p.getSku());
                                    // The flag is written first and then read back, so the field
                                    // ends up true and matches what later reads of "prefs" see.
                                    SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
                                    editor.putBoolean("purchased", true);
                                    editor.apply();
                                    SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                                    purchased = prefs.getBoolean("purchased", false);

                                }
                            }
                        } else {
                            loadAds();
                        }
                    } else {
                        loadAds();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * This only configures and initializes the Mobile Ads SDK and does not request an ad. The
     * completion callback is empty.
     */
    void loadAds() {

        List<String> testDeviceIds = Arrays.asList("9360C564DFDD455DD8DBDF595F286340");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // The request configuration is set before initialize, so requests from the listed test
        // device are treated as test requests from the start.
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night mode is forced off so that colors follow the app's own "theme" preference rather
        // than the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Application.getInstance().initAppLanguage(this);
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // Falls back to LightTheme when the key has never been written.
        int theme = prefs.getInt("theme", R.style.LightTheme);
        // Must come before setContentView so the inflated views pick up the chosen theme.
        setTheme(theme);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        setupBillingClient();


        // Runs after setContentView because updateSummaries looks up the countdown view.
        updateSummaries();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // With the drawer attached, these four destinations show the drawer icon instead of an Up
        // arrow.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_shop)
                .setDrawerLayout(drawer)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // The drawer menu item must have an action layout that contains switch_theme, otherwise
        // actionView or switchTheme is null here.
        MenuItem switchMenuItem = navigationView.getMenu().findItem(R.id.darkmode_switch);
        View actionView = MenuItemCompat.getActionView(switchMenuItem);
        final SwitchCompat switchTheme = actionView.findViewById(R.id.switch_theme);

        if (theme == R.style.NightTheme) {
            // Clearing all system UI flags drops the light status bar style, so the status bar
            // icons stay readable on the black bar.
            window.getDecorView().setSystemUiVisibility(0);
            window.setStatusBarColor(getResources().getColor(R.color.black));

            toolbar.setBackgroundColor(Color.BLACK);

            toolbar.setTitleTextColor(Color.WHITE);
            // The switch is checked before its listener is attached below, so this does not write
            // prefs or relaunch the activity.
            switchTheme.setChecked(true);
            toolbar.setNavigationIcon(R.drawable.menu_icon);
            toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            //drawer navigation variables
            View headerView = navigationView.getHeaderView(0);
            View navIcon = headerView.findViewById(R.id.nav_header_bg);
            navIcon.setBackgroundResource(R.drawable.starsonly);
            View navAx = headerView.findViewById(R.id.axlogo_nav);
            navAx.setBackgroundResource(R.drawable.axdark);

            // axLogo and cyrerel are looked up in the activity layout, not in the drawer header.
            ImageView axLogo = findViewById(R.id.axLogo);
            axLogo.setBackgroundResource(R.drawable.axdark);

            ImageView cyrerel = findViewById(R.id.cyrerel);
            cyrerel.setBackgroundResource(R.drawable.axtractdark);
        }
        // Store the chosen theme and restart the activity to apply it
        switchTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
                    editor.putInt("theme", R.style.NightTheme);
                    // commit writes synchronously, so the new value is stored before the
                    // relaunched activity reads "theme".
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
                    editor.putInt("theme", R.style.LightTheme);
                    editor.commit();
                }
                // Starts MainActivity again with CLEAR_TOP so that onCreate reads the stored theme
                // when the activity starts again.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_settings is handled here; every other item falls through to the superclass.
        switch (item.getItemId()) {

            case R.id.action_settings:
                Intent settings = new Intent(this, settingsActivity.class);
                startActivity(settings);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // At a top-level destination this opens the drawer, otherwise it pops the back stack; the
        // superclass handles the case where neither applies.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Repeats the toolbar setup and the summary check each time the activity returns to the
     * foreground. Only the status bar and toolbar icons are restyled here, not the drawer header
     * or logos.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateSummaries();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        int theme = prefs.getInt("theme", R.style.LightTheme);
        if (theme == R.style.NightTheme) {
            window.getDecorView().setSystemUiVisibility(0);
            window.setStatusBarColor(getResources().getColor(R.color.black));
            toolbar.setNavigationIcon(R.drawable.menu_icon);
            toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        }

    }


    // Resets the daily summary allowance once a day has passed since the stored open date
    public void updateSummaries() {


        // Date.toString separates fields with single spaces, so after splitting, index 2 is the
        // day of month and index 3 is HH:mm:ss.
        final String dt = Calendar.getInstance().getTime().toString();


        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        String date = prefs.getString("date_open", "");

        // On first run the current time is stored, so both timestamps match, daysLeft is 0 and no
        // reset happens.
        if (date.isEmpty()) {
            SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
            editor.putString("date_open", dt.toString());

            editor.commit();
            prefs = getSharedPreferences("prefs", MODE_PRIVATE);
            date = prefs.getString("date_open", "");
        }

        String[] parts = date.split("\\s");


        // Only the day of month and the time are compared; month and year are ignored.
        int dayMonth = Integer.parseInt(parts[2]);
        int hourOpen = Integer.parseInt(parts[3].split(":")[0]);
        int minOpen = Integer.parseInt(parts[3].split(":")[1]);
        int secOpen = Integer.parseInt(parts[3].split(":")[2]);

        String[] parts2 = dt.split(" ");
        int dayMonth2 = Integer.parseInt(parts2[2]);
        int hour = Integer.parseInt(parts2[3].split(":")[0]);
        int min = Integer.parseInt(parts2[3].split(":")[1]);
        int sec = Integer.parseInt(parts2[3].split(":")[2]);


        TextView countdown = findViewById(R.id.countdown);

        // Example: stored day 5 at 14:07, now day 6 at 15:00, giving daysLeft 1 and hoursLeft 1,
        // so the allowance resets. Now day 6 at 14:07 gives hoursLeft 0 and minutesLeft 0, so it
        // resets. Now day 6 at 13:59 gives hoursLeft -1 and hour below hourOpen, so it does not
        // reset.
        int daysLeft = dayMonth2 - dayMonth;
        if (daysLeft == 1) {
            int hoursLeft = hour - hourOpen;
            if (hoursLeft >= 1) {
                SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
                editor.putString("date_open", dt.toString());
                // Moving date_open to now at the same time as the refill means the next refill
                // waits roughly another day.
                editor.putInt("summaries_left", 10);
                editor.commit();
            } else if (hour >= hourOpen) {
                int minutesLeft = min - minOpen;
                if (minutesLeft >= 0) {
                    SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
                    editor.putString("date_open", dt.toString());
                    editor.putInt("summaries_left", 10);
                    editor.commit();
                }
            }
        } else if (daysLeft > 1 || daysLeft < 0) {
            // A negative difference means a new month has started
            SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
            editor.putString("date_open", dt.toString());
            editor.putInt("summaries_left", 10);
            editor.commit();

        }

    }

}
