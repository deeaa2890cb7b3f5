/*
 * Drives the app's information, referral, winners and settings screens under Robolectric, with
 * each test starting from an Activity_Home opened for a new phone and reaching the next screen by
 * a tap. The helpers go and next turn a tap into the screen it opened, and destroy the screen left
 * behind once it has finished. The helpers row, text and rows read the list rows that each screen
 * inflates into its ntcontainer layout. Stored preferences are changed between visits so that each
 * reopened screen shows the new data, while offline() and backendData change what the back end
 * answers. Toasts, started intents and the clipboard are read from Robolectric's shadows after
 * each step.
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
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.online.galiking.Activities.Account_Splash;
import com.online.galiking.Activities.Account_Update;
import com.online.galiking.Activities.Activity_Helper;
import com.online.galiking.Activities.Activity_Home;
import com.online.galiking.Activities.Amount_Bank;
import com.online.galiking.Activities.HistoryReferrals;
import com.online.galiking.Activities.HistoryTopReferrers;
import com.online.galiking.Activities.HistoryWinners;
import com.online.galiking.Activities.Info_GameRates;
import com.online.galiking.Activities.Info_HowtoPlay;
import com.online.galiking.Activities.Info_ReferEarn;
import com.online.galiking.Activities.Setting;
import com.online.galiking.Activities.SettingTheme;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/** Game rates, how to play, refer and earn, referrals, top referrers, winners, settings and theme, reached from the app's start. */
public class InfoScreensTest extends AppTestBase {

    /** Clicks a view whose click goes through action() and opens the screen it started. */
    private <T extends Activity> T go(Activity from, int id, Class<T> screen) {
        click(from, id);
        return next(from, screen);
    }

    /**
     * Opens the screen {@code from} started and, as Android does, destroys {@code from} once it finished:
     * Robolectric keeps it, and a UI-mode change would recreate it with its old radios.
     */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        if (from.isFinishing()) new Instrumentation().callActivityOnDestroy(from);
        return follow(from, screen);
    }

    /** The intent the app started last (an app outside it, a chooser, or a screen not opened here). */
    private static Intent started(Activity from) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so two
        // calls in a row read two different starts, and null means the queue is empty.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /**
     * Returns the three visible cells (cnt1 to cnt3) of row i and checks that the fourth cell,
     * cnt4, is hidden. An index past the end makes getChildAt return null, and the lookup then
     * throws.
     */
    private static String[] row(Activity screen, int i) {
        View row = ((LinearLayout) screen.findViewById(R.id.ntcontainer)).getChildAt(i);
        assertEquals(View.GONE, row.findViewById(R.id.cnt4).getVisibility());
        return new String[]{text(row, R.id.cnt1), text(row, R.id.cnt2), text(row, R.id.cnt3)};
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Counts the inflated rows. A count of 0 is how the empty cases below are told apart from a
     * loaded list.
     */
    private static int rows(Activity screen) {
        return ((LinearLayout) screen.findViewById(R.id.ntcontainer)).getChildCount();
    }

    @Test
    public void gameRatesListEachGameWithItsRatesTranslatedAndNoGamesMessage() throws Exception {
        Activity_Home home = home(newPhone(), "Rates User");
        Info_GameRates rates = go(home, R.id.gamerate, Info_GameRates.class);
        // The test data holds five games, and each row reads as the name followed by two numbers,
        // for example DISAWAR 90 9.
        assertEquals(5, rows(rates));
        assertEquals("DISAWAR 90 9", String.join(" ", row(rates, 0)));
        assertEquals("FARIDABAD 95 9.5", String.join(" ", row(rates, 2)));
        // With rows present, both loading views are hidden; only the empty case below shows
        // loading2.
        assertEquals(View.GONE, rates.findViewById(R.id.loading1).getVisibility());
        assertEquals(View.GONE, rates.findViewById(R.id.loading2).getVisibility());

        // Setting App_Language to "1" makes the reopened screen show the translated game name,
        // while the numbers stay the same.
        prefs().edit().putString("App_Language", "1").commit();
        rates = go(rates, R.id.gamerate, Info_GameRates.class);
        assertEquals("दिसावर 90 9", String.join(" ", row(rates, 0)));

        // An empty JSON array in company_games, with the language set back to "0", leaves no rows
        // and turns loading2 into the No_Games_Found message.
        prefs().edit().putString("App_Language", "0").putString("company_games", "[]").commit();
        rates = go(rates, R.id.gamerate, Info_GameRates.class);
        assertEquals(0, rows(rates));
        assertEquals(View.GONE, rates.findViewById(R.id.loading1).getVisibility());
        assertEquals(View.VISIBLE, rates.findViewById(R.id.loading2).getVisibility());
        assertEquals(rates.getString(R.string.No_Games_Found), text(rates, R.id.loading2));
    }

    @Test
    public void howToPlayShowsTextAndOneRowPerVideoWhosePlayOpensItsLink() throws Exception {
        Activity_Home home = home(newPhone(), "Video User");
        Info_HowtoPlay how = go(home, R.id.howtoplay, Info_HowtoPlay.class);
        assertTrue(text(how, R.id.cntnt).startsWith("How to use"));
        // The stored list holds two videos, so there are two rows. The second row's play button
        // starts an ACTION_VIEW intent for that video's link.
        assertEquals(2, rows(how));
        View second = ((LinearLayout) how.findViewById(R.id.ntcontainer)).getChildAt(1);
        assertEquals("How to add points", text(second, R.id.title));
        second.findViewById(R.id.play).performClick();
        Intent view = started(how);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/videos/deposit", view.getDataString());

        // an entry without its link, or no entries, shows no row that could not play
        prefs().edit().putString("app_videos", "Intro;How to bid,https://example.com/videos/bid").commit();
        // Entries are separated by ';' and each holds a title, then ',' and a link. "Intro" has no
        // link, so only "How to bid" becomes a row.
        how = go(how, R.id.howtoplay, Info_HowtoPlay.class);
        assertEquals(1, rows(how));
        prefs().edit().putString("app_videos", "").commit();
        assertEquals(0, rows(go(how, R.id.howtoplay, Info_HowtoPlay.class)));
    }

    @Test
    public void referAndEarnShowsCodeAndEarningsCopiesSharesAndListsReferrals() throws Exception {
        String me = newPhone(), friend = newPhone();
        // The fourth Signup argument of the second call names the first phone, so Kiran Lal joins
        // as this account's referral. The ₹10 earnings and the row's 10 below follow from that one
        // sign-up.
        call("Signup.php", "Asha Rani", me, "secret123", "", "device");
        call("Signup.php", "Kiran Lal", friend, "pw12345", me, "device2");
        Activity_Home home = home(me, "Asha Rani");

        Info_ReferEarn refer = go(home, R.id.referearn, Info_ReferEarn.class);
        assertEquals(me, text(refer, R.id.mycode));
        assertEquals("Get 5% Bid Points", text(refer, R.id.percent));
        assertEquals("You will get 5% of the points they add", text(refer, R.id.percent2));
        assertEquals("₹10", text(refer, R.id.mywinnings));

        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        click(refer, R.id.copy);
        // Copy puts the code, which is the phone shown in mycode, on the system clipboard and
        // shows the Referral_Code_Copied_Succesfully toast.
        assertEquals(me, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(refer.getString(R.string.Referral_Code_Copied_Succesfully), ShadowToast.getTextOfLatestToast());

        // The expected share text is the stored sharetext, a blank line, then the Play Store link
        // whose referrer parameter is this user's code.
        String shareText = prefs().getString("sharetext", "") + "\n\nhttps://play.google.com/store/apps/details?id=com.online.galiking&referrer=" + me;
        click(refer, R.id.share);
        // Share starts a chooser, and the SEND intent the user would pick from is carried in the
        // chooser's EXTRA_INTENT.
        Intent chooser = started(refer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shareText, send.getStringExtra(Intent.EXTRA_TEXT));

        click(refer, R.id.howto);
        assertEquals("https://example.com/help/referral", started(refer).getDataString());

        HistoryReferrals list = go(refer, R.id.myreferrals, HistoryReferrals.class);
        // The referral list loads from the back end, so the test waits for loading1 to hide before
        // reading it. The list then shows in scroller, and the empty message in content stays
        // hidden.
        waitFor(() -> list.findViewById(R.id.loading1).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.scroller).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.content).getVisibility());
        assertEquals(1, rows(list));
        // The regex keeps only the value of the reply's date field, so the expected row is
        // formatted by indate exactly as the app formats it.
        String joined = call("Referrals.php", me).replaceAll(".*\"date\":\"([0-9-]+)\".*", "$1");
        assertEquals(Activity_Helper.indate(joined) + " Kiran Lal 10", String.join(" ", row(list, 0)));

        // The clipboard is cleared first so that the check below proves the menu's share item
        // copies the code again, rather than reading the earlier copy.
        clipboard.setText("");
        click(list, R.id.nav_shareapp);
        assertEquals(me, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        send = started(list).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shareText, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void myReferralsWithNoneShowsTheEmptyMessage() throws Exception {
        Activity_Home home = home(newPhone(), "Lone User");
        Info_ReferEarn refer = go(home, R.id.referearn, Info_ReferEarn.class);
        HistoryReferrals list = go(refer, R.id.myreferrals, HistoryReferrals.class);
        waitFor(() -> list.findViewById(R.id.loading1).getVisibility() == View.GONE);
        // With no referrals, the content message shows and the scroller is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.scroller).getVisibility());
        assertEquals(0, rows(list));
    }

    @Test
    public void referralListsSayWhenTheBackEndCantBeReached() throws Exception {
        Activity_Home home = home(newPhone(), "Offline User");
        // offline() runs before either list opens, so each load fails with the Network_Error toast
        // and hides loading1.
        offline();
        HistoryReferrals list = go(go(home, R.id.referearn, Info_ReferEarn.class), R.id.myreferrals, HistoryReferrals.class);
        waitFor(() -> string(R.string.Network_Error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, list.findViewById(R.id.loading1).getVisibility());
        // Resetting the toasts between the two waits keeps the second wait from passing on the
        // first list's toast.
        ShadowToast.reset();
        HistoryTopReferrers top = go(list, R.id.referrers, HistoryTopReferrers.class);
        waitFor(() -> string(R.string.Network_Error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, top.findViewById(R.id.loading1).getVisibility());
    }

    @Test
    public void topReferrersListMaskedNameMonthCountAndCommissionOrNoWinners() throws Exception {
        backendData(json -> { }); // a back end with no referrals yet
        String me = newPhone();
        Activity_Home home = home(me, "Mohan Das");
        HistoryTopReferrers top = go(home, R.id.referrers, HistoryTopReferrers.class);
        waitFor(() -> top.findViewById(R.id.loading1).getVisibility() == View.GONE);
        // With no referrers, loading2 shows the No_Winners text.
        assertEquals(View.VISIBLE, top.findViewById(R.id.loading2).getVisibility());
        assertEquals(top.getString(R.string.No_Winners), text(top, R.id.loading2));

        // Two sign-ups naming this phone as referrer give one ranked row. It holds the name masked
        // to its first three letters in capitals plus six stars, the month, the count 2, and 20,
        // which is twice the 10 that one referral earned in the refer-and-earn test.
        call("Signup.php", "Friend One", newPhone(), "pw12345", me, "d1");
        call("Signup.php", "Friend Two", newPhone(), "pw12345", me, "d2");
        HistoryTopReferrers again = go(top, R.id.referrers, HistoryTopReferrers.class);
        waitFor(() -> rows(again) > 0);
        // Pulls the two-digit month out of the reply's date, so the expected row uses the month
        // name that in_month gives the app.
        String month = call("ReferralWinners.php").replaceAll(".*\"date\":\"\\d{4}-(\\d\\d)-.*", "$1");
        assertEquals(1, rows(again));
        assertEquals("MOH******\n" + Activity_Helper.in_month(month) + " 2 20", String.join(" ", row(again, 0)));
        assertEquals(View.GONE, again.findViewById(R.id.loading1).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.loading2).getVisibility());
    }

    @Test
    public void winnersTabListsTodaysWinnersMaskedWithTheTabLitOrNoWinners() throws Exception {
        Activity_Home home = home(newPhone(), "Winner Watch");
        HistoryWinners winners = go(home, R.id.nav4, HistoryWinners.class);
        // The stored winners give three rows of masked name, game and time.
        assertEquals(3, rows(winners));
        assertEquals("RAM****** DISAWAR 5:10 AM", String.join(" ", row(winners, 0)));
        assertEquals("SUN****** GALI 11:40 PM", String.join(" ", row(winners, 1)));
        // The winners tab is drawn in the accent colour with a colour filter on its icon, while
        // the first tab has neither.
        int accent = winners.getAccentColor();
        assertEquals(accent, ((TextView) winners.findViewById(R.id.nav_t4)).getCurrentTextColor());
        assertNotNull(((ImageView) winners.findViewById(R.id.nav_i4)).getColorFilter());
        assertNull(((ImageView) winners.findViewById(R.id.nav_i1)).getColorFilter());
        assertFalse(accent == ((TextView) winners.findViewById(R.id.nav_t1)).getCurrentTextColor());

        // An empty WinnersResponse array leaves no rows, and loading2 shows No_Winners.
        prefs().edit().putString("WinnersResponse", "[]").commit();
        winners = go(winners, R.id.winners, HistoryWinners.class);
        assertEquals(0, rows(winners));
        assertEquals(View.GONE, winners.findViewById(R.id.loading1).getVisibility());
        assertEquals(winners.getString(R.string.No_Winners), text(winners, R.id.loading2));
    }

    @Test
    public void fingerprintSwitchShownWithBiometricsStoredAndObeyedAtStart() throws Exception {
        // The shadow lets the test decide what BiometricManager answers. When it cannot
        // authenticate, the fingerprint card stays hidden.
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        Activity_Home home = home(newPhone(), "Finger User");
        Setting setting = go(home, R.id.settings, Setting.class);
        assertEquals(View.GONE, setting.findViewById(R.id.fingerprintcv).getVisibility());

        biometrics.setCanAuthenticate(true);
        setting = go(setting, R.id.settings, Setting.class);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.fingerprintcv).getVisibility());
        SwitchMaterial lock = setting.findViewById(R.id.fingerprint);
        assertFalse(lock.isChecked());
        // Turning the switch on stores the text "true" under fingerprint, which is the value later
        // starts act on.
        lock.performClick();
        assertEquals("true", prefs().getString("fingerprint", ""));

        // At start the lock asks for the fingerprint; a failed check closes the app, a good one goes home.
        Account_Splash splash = launch(setting);
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // Nothing is started while the prompt waits.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // An authentication error finishes the splash without starting any screen. The 1 s advance
        // lets work posted after the error run before the checks.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        advance(1000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // On a second start, a successful check opens home, so a failed start does not clear the
        // stored lock.
        Account_Splash second = launch(splash);
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        home = waitAndFollow(second, Activity_Home.class);

        setting = go(home, R.id.settings, Setting.class);
        lock = setting.findViewById(R.id.fingerprint);
        assertTrue(lock.isChecked());
        // Switching off stores "false", and the next start reaches home without any prompt being
        // answered.
        lock.performClick();
        assertEquals("false", prefs().getString("fingerprint", ""));
        waitAndFollow(launch(setting), Activity_Home.class);
    }

    /** The app started again from its launcher, after what earlier screens started (Home's permission request). */
    private Account_Splash launch(Activity earlier) {
        // Each call pops one intent, so the empty loop drains every start left in the queue, such
        // as Home's permission request. The checks on the splash then see only the splash's own
        // starts.
        while (shadowOf(earlier).getNextStartedActivity() != null) { }
        Account_Splash splash = open(Account_Splash.class);
        // Moves the clock 3.5 s on, so that work the splash posted for later has run before the
        // caller checks it.
        advance(3500);
        return splash;
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogOut() throws Exception {
        Activity_Home home = home(newPhone(), "Rows User");
        Setting setting = go(home, R.id.settings, Setting.class);
        // Each row's tap is checked by the class name of the intent it starts.
        click(setting, R.id.changepassword);
        assertEquals(Account_Update.class.getName(), started(setting).getComponent().getClassName());
        click(setting, R.id.changenumber);
        assertEquals(Amount_Bank.class.getName(), started(setting).getComponent().getClassName());
        click(setting, R.id.selecttheme);
        assertEquals(SettingTheme.class.getName(), started(setting).getComponent().getClassName());
        click(setting, R.id.log_out);
        assertEquals(Account_Splash.class.getName(), started(setting).getComponent().getClassName());
        // Logging out also empties phone and user_logged in the stored preferences.
        assertEquals("", prefs().getString("phone", ""));
        assertEquals("", prefs().getString("user_logged", ""));
    }

    @Test
    public void themeSwatchesAndModeAreStoredAndTheScreenRestartsInThem() throws Exception {
        Activity_Home home = home(newPhone(), "Theme User");
        SettingTheme theme = go(go(home, R.id.settings, Setting.class), R.id.selecttheme, SettingTheme.class);
        // The stored defaults select style C1C2, with swatches p1 and s2 ticked and the first
        // UI-mode radio checked.
        assertEquals(R.style.C1C2, theme.getThemeResId());
        assertTicked(theme, R.id.p1, R.id.s2);
        assertTrue(((RadioButton) theme.findViewById(R.id.uimode_id1)).isChecked());
        for (int i = 0; i < 16; i++) { // swatch pN shows the primary colour of CNC1, sN the secondary of C1CN
            // Swatch i maps to a style. Below 8 it maps to C(i+1)C1 and its colorPrimary;
            // otherwise it maps to C1C(i-7) and its colorSecondary. For example, i = 10 is swatch
            // s3, which must match colorSecondary of C1C3.
            int style = theme.getResources().getIdentifier(i < 8 ? "C" + (i + 1) + "C1" : "C1C" + (i - 7), "style", theme.getPackageName());
            TypedArray applied = theme.obtainStyledAttributes(style, new int[]{i < 8 ? com.google.android.material.R.attr.colorPrimary : R.attr.colorSecondary});
            assertEquals(applied.getColor(0, 0), ((ColorDrawable) theme.findViewById(SWATCHES[i]).getBackground()).getColor());
        }

        // Primary swatch p3 is stored as the zero-based index "2", and secondary s5 as "4". After
        // each tap the screen restarts, and the reopened screen uses style C3C5 with those two
        // swatches ticked.
        click(theme, R.id.p3);
        assertEquals("2", prefs().getString("App_Theme_1", ""));
        theme = next(theme, SettingTheme.class);
        click(theme, R.id.s5);
        assertEquals("4", prefs().getString("App_Theme_2", ""));
        theme = next(theme, SettingTheme.class);
        assertEquals(R.style.C3C5, theme.getThemeResId());
        assertTicked(theme, R.id.p3, R.id.s5);

        // The mode radios store "0", "1" and "2". "2" sets AppCompat's night mode to yes, and the
        // restarted screen's configuration is night.
        click(theme, R.id.uimode_id3);
        assertEquals("2", prefs().getString("App_Theme_M", ""));
        theme = next(theme, SettingTheme.class);
        assertTrue(((RadioButton) theme.findViewById(R.id.uimode_id3)).isChecked());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, theme.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // "1" sets the default night mode to no.
        click(theme, R.id.uimode_id2);
        assertEquals("1", prefs().getString("App_Theme_M", ""));
        theme = next(theme, SettingTheme.class);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        click(theme, R.id.uimode_id1);
        assertEquals("0", prefs().getString("App_Theme_M", ""));
    }

    /**
     * Primary swatches come first, then secondary, matching how the colour loop in the theme test
     * indexes them by i.
     */
    static final int[] SWATCHES = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5, R.id.p6, R.id.p7, R.id.p8,
            R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5, R.id.s6, R.id.s7, R.id.s8};

    private static void assertTicked(Activity theme, int primary, int secondary) {
        for (int id : SWATCHES) {
            ImageView swatch = theme.findViewById(id);
            // A swatch counts as ticked only when its drawable was created from R.drawable.tick.
            // Exactly the given primary and secondary must be ticked, and a failure names the
            // swatch by its resource entry name.
            boolean ticked = swatch.getDrawable() != null && shadowOf(swatch.getDrawable()).getCreatedFromResId() == R.drawable.tick;
            assertEquals(theme.getResources().getResourceEntryName(id), id == primary || id == secondary, ticked);
        }
    }
}
