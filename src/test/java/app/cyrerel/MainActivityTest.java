/*
 * Robolectric tests of the main screen covering start-up views, drawer navigation, the dark-mode
 * switch, the language setting, copying the contact email and the gallery in both themes. Every
 * test starts from Start.launch. The static helpers are shared with ShopTest: destination reads
 * the navigation controller, open taps a drawer item and drains the main looper, restarted checks
 * the intent the app fired and builds the new MainActivity from it, and prefs opens the same
 * "prefs" file the app uses.
 */
package app.cyrerel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;

import app.cyrerel.ui.home.settingsActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static int destination(Activity activity) {
        // Returns the id of the navigation graph's current destination, for example R.id.nav_home
        // right after launch.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** Taps a drawer item, as a user does. */
    static void open(Activity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        // Navigation is posted to the main looper, so without this idle the destination would
        // still be the old screen.
        shadowOf(getMainLooper()).idle();
    }

    static Activity restarted(Activity activity) {
        // getNextStartedActivity consumes the recorded intent, so each restart can be checked only
        // once.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The new activity is built from the same intent, which shows the screen as the app would
        // after its own restart.
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private static int createdFrom(View view) {
        // Robolectric's shadow records which drawable resource a background was inflated from, and
        // the theme tests compare against that.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsToolbarDrawerAndHomeAndLoadsAdsForUnpaidUser() throws Exception {
        // Clearing this static field first lets the final assertion tell that start-up set up ads
        // for a user who has not paid.
        ReflectionHelpers.setStaticField(MobileAds.class, "requestConfiguration", null);
        Activity activity = Start.launch();
        ActionBar bar = ((MainActivity) activity).getSupportActionBar();
        // A zero DISPLAY_SHOW_TITLE bit means the action bar hides its text title, leaving the two
        // logo views to be shown.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertTrue(activity.findViewById(R.id.axLogo).isShown());
        assertTrue(activity.findViewById(R.id.cyrerel).isShown());
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertEquals(R.id.nav_home, destination(activity));
        assertTrue(activity.findViewById(R.id.summarizeBttn).isShown());
        assertNotNull(ReflectionHelpers.getStaticField(MobileAds.class, "requestConfiguration"));
    }

    @Test
    public void drawerOpensEachScreenAndToolbarButtonOpensDrawer() throws Exception {
        Activity activity = Start.launch();
        // Each pair holds a drawer item and a view that must be shown on its screen. The gallery
        // pair repeats its own id, so only its destination is checked. The loop ends back on home.
        int[][] screens = {{R.id.nav_gallery, R.id.nav_gallery}, {R.id.nav_slideshow, R.id.contact_email},
                {R.id.nav_shop, R.id.count_summaries}, {R.id.nav_home, R.id.summarizeBttn}};
        for (int[] screen : screens) {
            open(activity, screen[0]);
            assertEquals(screen[0], destination(activity));
            if (screen[1] != screen[0]) assertTrue(activity.findViewById(screen[1]).isShown());
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the toolbar; the drawer-open assertion below
            // requires the drawer toggle to be among them.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Robolectric draws no frames, so the drawer's slide is stepped as a phone's frames would
        for (int frame = 0; frame < 60; frame++) {
            // 60 steps of 16 ms give the drawer about 960 ms to finish sliding open.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void darkModeSwitchStoresThemeAndRestartsInIt() throws Exception {
        Activity activity = Start.launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        SwitchCompat light = nav.getMenu().findItem(R.id.darkmode_switch).getActionView().findViewById(R.id.switch_theme);
        // Unchecked in the light theme. Checking it must store NightTheme and restart, which
        // restarted then verifies.
        assertFalse(light.isChecked());
        light.setChecked(true);
        assertEquals(R.style.NightTheme, prefs(activity).getInt("theme", 0));

        Activity night = restarted(activity);
        Toolbar toolbar = night.findViewById(R.id.toolbar);
        assertEquals(Color.BLACK, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(R.drawable.axdark, createdFrom(night.findViewById(R.id.axLogo)));
        assertEquals(R.drawable.axtractdark, createdFrom(night.findViewById(R.id.cyrerel)));
        NavigationView nightNav = night.findViewById(R.id.nav_view);
        assertEquals(Color.WHITE, nightNav.getItemTextColor().getDefaultColor());
        assertEquals(R.drawable.starsonly, createdFrom(nightNav.getHeaderView(0).findViewById(R.id.nav_header_bg)));
        SwitchCompat dark = nightNav.getMenu().findItem(R.id.darkmode_switch).getActionView().findViewById(R.id.switch_theme);
        // The restarted night screen shows the switch checked, so unchecking it stores LightTheme
        // and restarts again.
        assertTrue(dark.isChecked());

        dark.setChecked(false);
        assertEquals(R.style.LightTheme, prefs(night).getInt("theme", 0));
        assertNotNull(restarted(night));
    }

    @Test
    public void settingsLanguageShowsTheAppInSpanishAfterRestart() throws Exception {
        Activity activity = Start.launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(settingsActivity.class.getName(), settings.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(settingsActivity.class, settings).setup().get();
        ListView languages = screen.findViewById(R.id.languages);
        // Position 1 of the list must read "Español", and tapping it restarts the main screen,
        // whose menu and button then read "Inicio" and "Resumir".
        assertEquals("Español", languages.getAdapter().getItem(1));
        shadowOf(languages).performItemClick(1);

        Activity spanish = restarted(screen);
        NavigationView nav = spanish.findViewById(R.id.nav_view);
        assertEquals("Inicio", nav.getMenu().findItem(R.id.nav_home).getTitle().toString());
        assertEquals("Resumir", ((android.widget.Button) spanish.findViewById(R.id.summarizeBttn)).getText().toString());
    }

    @Test
    public void contactEmailTapCopiesItWithToast() throws Exception {
        Activity activity = Start.launch();
        open(activity, R.id.nav_slideshow);
        activity.findViewById(R.id.contact_email).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getString(R.string.contact_email), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The clipboard holds the contact_email string, and the toast text is compared as an
        // English literal.
        assertEquals("Email copied to clipboard!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryOpensInEitherTheme() throws Exception {
        Activity light = Start.launch();
        open(light, R.id.nav_gallery);
        assertEquals(R.id.nav_gallery, destination(light));

        // Storing NightTheme before a second launch gives a night-themed activity, whose black
        // toolbar proves the theme was applied.
        prefs(light).edit().putInt("theme", R.style.NightTheme).commit();
        Activity night = Start.launch();
        open(night, R.id.nav_gallery);
        assertEquals(R.id.nav_gallery, destination(night));
        Toolbar toolbar = night.findViewById(R.id.toolbar);
        assertEquals(Color.BLACK, ((ColorDrawable) toolbar.getBackground()).getColor());
    }
}
