/*
 * Checks the app's start and its connection watch under Robolectric. The launcher shows its layout
 * and theme, then after its wait reaches Home with the back end's URL stored. Dropping the network
 * brings up ScreenNoInternet, which stays until the network is back and then finishes. A destroyed
 * screen leaves no repeating check behind.
 */
package com.online.galiking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import com.online.galiking.Activities.Account_Splash;
import com.online.galiking.Activities.Activity_Home;
import com.online.galiking.Activities.Info_Terms;
import com.online.galiking.Activities.ScreenNoInternet;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;

/** The app's start: the launcher with its theme and layout, reaching the home screen through the stand-ins. */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensWithThemeAndLayoutAndReachesHome() {
        Account_Splash splash = open(Account_Splash.class);
        assertNotNull(splash.findViewById(R.id.verified));
        TypedValue accent = new TypedValue();
        // resolveAttribute returns true only if the theme defines colorAccent, so this fails if
        // the activity runs without the app's theme.
        assertEquals(true, splash.getTheme().resolveAttribute(R.attr.colorAccent, accent, true));

        advance(3500);
        Activity_Home home = waitAndFollow(splash, Activity_Home.class);
        // Prints which state start-up reached, signed in or logged out; the test passes either
        // way.
        System.out.println("Reached: " + home.getClass().getSimpleName()
                + (prefs().getString("user_logged", "").equals("true") ? " (signed in)" : " (logged out)"));
        assertEquals("http://127.0.0.1:" + System.getProperty("backend.port") + "/", prefs().getString("SECURED_HOST", ""));
    }

    @Test
    public void lostConnectionShowsNoInternetScreenUntilConnectedAgain() {
        Info_Terms screen = open(Info_Terms.class);
        // Window focus is handed to the screen as it would be on a device with the screen in
        // front.
        focus(screen, true);
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // The connection check treats a null active network as offline. The original network info
        // is kept so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        advance(300);
        ScreenNoInternet offline = follow(screen, ScreenNoInternet.class);
        assertEquals(offline.getString(R.string.Please_turn_on_your_internet_connection),
                ((TextView) offline.findViewById(R.id.message)).getText().toString());
        // Focus moves to the new screen, as it does when that screen comes to the front.
        focus(screen, false);
        focus(offline, true);
        // A full second offline: the poll keeps rescheduling itself. Because ScreenNoInternet
        // overrides startActivityFadeNF with an empty body, no second copy is started.
        advance(1000);
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertFalse(offline.isFinishing());

        // After reconnecting, the next 500 ms poll sees the network and finishes the screen. 600
        // ms is therefore enough from any point in the poll's cycle.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        advance(600);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void connectionCheckEndsWithItsScreen() {
        // The screen is destroyed at once. A second later the main looper has nothing scheduled,
        // so no connection check has posted itself again.
        new Instrumentation().callActivityOnDestroy(open(Info_Terms.class));
        advance(1000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Calls onWindowFocusChanged through Robolectric's ViewRootImpl shadow, because no window
     * manager hands out focus in this test.
     */
    private static void focus(Activity screen, boolean focused) {
        ((ShadowViewRootImpl) Shadow.extract(screen.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(focused);
    }
}
