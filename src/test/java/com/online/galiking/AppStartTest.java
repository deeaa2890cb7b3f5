package com.online.galiking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.TypedValue;

import com.online.galiking.Activities.Account_Splash;
import com.online.galiking.Activities.Activity_Home;

import org.junit.Test;

/** The app's start: the launcher with its theme and layout, reaching the home screen through the stand-ins. */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensWithThemeAndLayoutAndReachesHome() {
        Account_Splash splash = open(Account_Splash.class);
        assertNotNull(splash.findViewById(R.id.verified));
        TypedValue accent = new TypedValue();
        assertEquals(true, splash.getTheme().resolveAttribute(R.attr.colorAccent, accent, true));

        advance(3500);
        Activity_Home home = waitAndFollow(splash, Activity_Home.class);
        System.out.println("Reached: " + home.getClass().getSimpleName()
                + (prefs().getString("user_logged", "").equals("true") ? " (signed in)" : " (logged out)"));
        assertEquals("http://127.0.0.1:" + System.getProperty("backend.port") + "/", prefs().getString("SECURED_HOST", ""));
    }
}
