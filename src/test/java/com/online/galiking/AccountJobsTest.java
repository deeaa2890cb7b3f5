/*
 * Drives the account screens end to end under Robolectric against the local back end. Each test
 * types into fields, clicks, and then checks the toasts, field errors, popups, prefs and next
 * screens that follow. Accounts are made with call() straight on the back end, and newPhone()
 * gives a random number each time. Screens are walked with follow(), which takes the last started
 * intent, so drain() is used where older intents are still queued. Main-thread time moves only
 * through advance(), and waitFor() is used wherever a network reply must come back first.
 */
package com.online.galiking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.online.galiking.Activities.Account_Recover;
import com.online.galiking.Activities.Account_Signin;
import com.online.galiking.Activities.Account_Signup;
import com.online.galiking.Activities.Account_Splash;
import com.online.galiking.Activities.Account_Update;
import com.online.galiking.Activities.Activity_Home;
import com.online.galiking.Activities.Info_Privacy;
import com.online.galiking.Activities.Info_Terms;
import com.online.galiking.Activities.Setting;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;


/** Start-up sync, sign in, sign up, recover and change password, log out. */
public class AccountJobsTest extends AppTestBase {

    /** A device has an ANDROID_ID (Robolectric's has none); Home's one-time festival greeting is already seen. */
    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        festivalSeen();
    }

    void festivalSeen() {
        // This is the same pref and text that AppTestBase.home writes, so screens reached through
        // startApp and through home() both skip the greeting.
        prefs().edit().putString("Wish", "Happy Festival Season").apply();
    }

    static String popup() {
        // getLatestDialog still returns a dialog after it is dismissed, so isShowing is checked as
        // well. A dismissed popup reads as null, which lets waitFor(... equals(popup())) keep
        // looping until a new popup is up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    static void biometricsAvailable() {
        // Robolectric's BiometricManager does not report a usable sensor until told to. Setting
        // canAuthenticate to true lets the app's fingerprint steps go on to show a prompt, so call
        // this before the screen checks it.
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
    }

    /** The launcher, logged out, then Home's "login now" → Account_Signin. */
    Account_Signin signinScreen() {
        Activity_Home home = startApp();
        waitFor(() -> !prefs().getString("ResultResponse", "").isEmpty()); // Home's reply, and its notice popup, handled
        click(home, R.id.login_now);
        Account_Signin signin = follow(home, Account_Signin.class);
        drain(signin);
        return signin;
    }

    /** Drops the screens started so far (Home's permission request), so that the next one followed is new. */
    static void drain(Activity screen) {
        // getNextStartedActivity removes one intent per call and returns null once none are left,
        // so the empty loop body is enough. Draining through one screen also drops the intent Home
        // started, because the started list is shared across screens.
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
    }

    /** The launcher, run until it shows a new fingerprint prompt. */
    Account_Splash promptedSplash() {
        // The prompt of an earlier splash in the same test stays current. The new prompt is
        // therefore found by reference inequality against the one saved here.
        Object before = ShadowBiometricPrompt.getCurrentPrompt();
        Account_Splash splash = open(Account_Splash.class);
        // The launcher waits before acting; 3500 ms covers that wait, as it does in startApp.
        advance(3500);
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != before);
        return splash;
    }

    Activity_Home splashToHome(Account_Splash splash) {
        // Queued intents are dropped first, so that waitAndFollow, which waits on
        // peekNextStartedActivity, does not return at once on an old intent.
        drain(splash);
        advance(3500);
        return waitAndFollow(splash, Activity_Home.class);
    }

    @Test
    public void startUpStoresHostAndServerDataThenHomeLoggedOut() {
        Activity_Home home = startApp();
        // The back end listens on the port in backend.port. After start-up, the app keeps this
        // exact URL, trailing slash included, in both SECURED_HOST and new_domain.
        String host = "http://127.0.0.1:" + System.getProperty("backend.port") + "/";
        assertEquals(host, prefs().getString("SECURED_HOST", ""));
        assertEquals(host, prefs().getString("new_domain", ""));
        // Each of these prefs holds a part of the start-up reply as stored text, so contains() on
        // one known entry shows that the part was saved.
        assertTrue(prefs().getString("banners", "").contains("banner1.json"));
        assertTrue(prefs().getString("company_games", "").contains("DISAWAR"));
        assertTrue(prefs().getString("UPIIDs", "").contains("payee1@upi"));
        assertEquals("stand-in-fcm-key", prefs().getString("FCM_KEY", ""));
        assertTrue(prefs().getString("Terms & Conditions", "").contains("18 or older"));
        // user_logged is stored as the string "false", not as a boolean.
        assertEquals("false", prefs().getString("user_logged", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.asklogin).getVisibility());
    }

    @Test
    public void startUpWithAnUnreadableReplyOrWithoutTheServerSaysSo() throws Exception {
        String host = "http://127.0.0.1:" + System.getProperty("backend.port") + "/";
        prefs().edit().putString("SECURED_HOST", host + "app-update.apk?").apply(); // a page that is no JSON
        // Here the reply arrives but cannot be read, which gives Server_Error. After offline() no
        // reply arrives at all, which gives Network_Error.
        open(Account_Splash.class);
        advance(3500);
        waitFor(() -> string(R.string.Server_Error).equals(toast()));

        // offline() overwrites the same pref, so the unreadable host is no longer used.
        offline();
        open(Account_Splash.class);
        advance(3500);
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
    }

    @Test
    public void signedInStartAsksForFingerprintWhenOnAndClosesOnFailureOrError() throws Exception {
        String phone = newPhone();
        // call() sends its arguments as parameters a, b, c and so on. For Signup.php these are
        // name, phone, password, referrer and a device value, and "" is passed when there is no
        // referrer.
        call("Signup.php", "Ravi", phone, "secret123", "", "device");
        // A stored phone and password make the splash treat the user as signed in, and fingerprint
        // "true" makes it ask for the fingerprint first.
        prefs().edit().putString("phone", phone).putString("password", "secret123").putString("fingerprint", "true").apply();
        biometricsAvailable();

        Account_Splash splash = promptedSplash();
        // One failed attempt is enough: the splash finishes and starts nothing, so the user never
        // reaches Home.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        advance(100);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Each round opens a fresh splash, and promptedSplash waits for the prompt that replaces
        // the previous one.
        splash = promptedSplash();
        // A lockout error ends the round the same way the failure above did.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        advance(100);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash = promptedSplash();
        // Only a successful match leads on to Home, which then shows the signed-in state:
        // user_logged is "true" and the login prompt is hidden.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        advance(100);
        Activity_Home home = follow(splash, Activity_Home.class);
        assertEquals("true", prefs().getString("user_logged", ""));
        assertEquals(View.GONE, home.findViewById(R.id.asklogin).getVisibility());
    }

    @Test
    public void startOnAnotherDevicesSessionShowsDevicePopupLeadingToSignin() throws Exception {
        String phone = newPhone();
        call("Signup.php", "Meena", phone, "secret123", "", "device");
        // This second sign-in uses another token, so the back end's session now belongs to a
        // different device than this one.
        call("Signin.php", phone, "secret123", "token-of-another-device");
        prefs().edit().putString("phone", phone).putString("password", "secret123").apply();

        Account_Splash splash = open(Account_Splash.class);
        advance(3500);
        // The Device_m popup shows only after the reply comes back, hence the waitFor. Pressing
        // its yes button leads to Account_Signin.
        waitFor(() -> string(R.string.Device_m).equals(popup()));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        follow(splash, Account_Signin.class);
    }

    @Test
    public void signInRefusesBadInputThenStoresTheAccountAndSyncsSignedIn() throws Exception {
        String referrer = newPhone(), phone = newPhone();
        call("Signup.php", "Kiran", referrer, "secret123", "", "device");
        // Asha names Kiran's phone as referrer, which gives the later refcode check a known value.
        // Her password holds & and #, which split or cut a URL query unless encoded, so a
        // successful sign-in shows the password was sent intact.
        call("Signup.php", "Asha", phone, "pa&ss#12", referrer, "device");
        Account_Signin signin = signinScreen();
        assertTrue(text(signin, R.id.appversion).contains(BuildConfig.VERSION_NAME));

        // The phone is checked before the password: a 5-digit phone is refused even though the
        // password is still empty. Only the well-formed wrong password waits for the server's
        // answer, which is why that toast needs waitFor.
        type(signin, R.id.col1, "98765");
        click(signin, R.id.login);
        assertEquals("Invalid Phone", toast());
        type(signin, R.id.col1, phone);
        type(signin, R.id.col2, "abc");
        click(signin, R.id.login);
        assertEquals("Invalid Password", toast());
        type(signin, R.id.col2, "wrong123");
        click(signin, R.id.login);
        waitFor(() -> "Incorrect Credentials".equals(toast()));

        type(signin, R.id.col2, "pa&ss#12");
        click(signin, R.id.login);
        // On success the account is stored in prefs, and the app goes through the splash again
        // rather than straight to Home.
        Account_Splash splash = waitAndFollow(signin, Account_Splash.class);
        assertEquals(string(R.string.Welcome_back) + " Asha", toast());
        assertEquals(phone, prefs().getString("phone", ""));
        assertEquals("Asha", prefs().getString("name", ""));
        assertEquals("pa&ss#12", prefs().getString("password", ""));
        // refcode holds the referrer's phone exactly as it was given at sign-up.
        assertEquals(referrer, prefs().getString("refcode", ""));
        splashToHome(splash);
        assertEquals("true", prefs().getString("user_logged", ""));
    }

    @Test
    public void signUpRefusesEachMistakeGeneratesAPasswordAndCreatesTheAccount() throws Exception {
        Account_Signin signin = signinScreen();
        click(signin, R.id.signup);
        Account_Signup signup = follow(signin, Account_Signup.class);
        String phone = newPhone();

        // Register stops at the first failing field and sets the error there. Each step fixes one
        // field and so reveals the next rule: name, phone, password strength, a letter, a digit,
        // then a matching repeat.
        click(signup, R.id.register);
        assertEquals(string(R.string.Please_Enter_Username), error(signup, R.id.col1));
        type(signup, R.id.col1, "Deepak");
        type(signup, R.id.col2, "98765");
        click(signup, R.id.register);
        assertEquals(string(R.string.Please_Enter_Valid_Phone_Number), error(signup, R.id.col2));
        type(signup, R.id.col2, phone);
        // "ab12" already has a letter and a digit, so the strength rule it fails is a different
        // rule from those two; the 8 characters below pass it.
        type(signup, R.id.col3, "ab12");
        click(signup, R.id.register);
        assertEquals(string(R.string.Please_Enter_Strong_Password), error(signup, R.id.col3));
        type(signup, R.id.col3, "12345678");
        click(signup, R.id.register);
        assertEquals(string(R.string.Should_have_atleast_one_alphabet), error(signup, R.id.col3));
        type(signup, R.id.col3, "abcdefgh");
        click(signup, R.id.register);
        assertEquals(string(R.string.Should_have_atleast_one_number), error(signup, R.id.col3));
        type(signup, R.id.col3, "abcd1234");
        type(signup, R.id.col4, "abcd12345");
        click(signup, R.id.register);
        assertEquals(string(R.string.Passwords_Do_Not_Match), error(signup, R.id.col4));

        // Generate fills in 10 characters: a digit, a letter, then 8 more from letters, digits, _
        // and -, as in "4kQ9_x-T2a". It also clears the repeat field.
        click(signup, R.id.generate);
        String password = text(signup, R.id.col3);
        assertTrue(password, password.matches("[0-9][A-Za-z][0-9A-Za-z_-]{8}"));
        assertEquals("", text(signup, R.id.col4));
        type(signup, R.id.col4, password);
        type(signup, R.id.col5, phone);
        click(signup, R.id.register);
        // The referral is checked after the password rules, and the user's own phone is refused.
        assertEquals("Referral Cannot Be Yourself", error(signup, R.id.col5));
        type(signup, R.id.col5, "");
        click(signup, R.id.register);
        // With every field valid, an unchecked terms box is the last refusal, and it comes as a
        // popup rather than a field error.
        assertEquals("Accept Terms & Conditions", popup());
        ShadowDialog.getLatestDialog().dismiss();

        ((CheckBox) signup.findViewById(R.id.checkBox)).setChecked(true);
        click(signup, R.id.register);
        signin = waitAndFollow(signup, Account_Signin.class);
        // A direct Signin.php call with the generated password gets something other than an empty
        // JSON array back, so the account exists with that password.
        assertNotEquals("[]", call("Signin.php", phone, password, ""));

        click(signin, R.id.signup);
        signup = follow(signin, Account_Signup.class);
        type(signup, R.id.col1, "Deepak");
        type(signup, R.id.col2, phone);
        type(signup, R.id.col3, password);
        type(signup, R.id.col4, password);
        ((CheckBox) signup.findViewById(R.id.checkBox)).setChecked(true);
        // The same phone a second time passes every local check and is refused by the back end,
        // whose answer appears as a popup once the reply arrives.
        click(signup, R.id.register);
        waitFor(() -> "This phone number is already registered".equals(popup()));
    }

    @Test
    public void termsAndPrivacyShowTheirContentPagesAndBackReturnsToSignUp() {
        Account_Signin signin = signinScreen();
        click(signin, R.id.signup);
        Account_Signup signup = follow(signin, Account_Signup.class);

        click(signup, R.id.cnt2);
        Info_Terms terms = follow(signup, Info_Terms.class);
        assertEquals("Terms & Conditions", text(terms, R.id.title));
        assertTrue(text(terms, R.id.cntnt).contains("You must be 18 or older."));
        // Terms is left through its back view and Privacy through the system back. Either one
        // finishes only itself, so sign-up stays open.
        click(terms, R.id.back);
        assertTrue(terms.isFinishing());

        click(signup, R.id.cnt4);
        Info_Privacy privacy = follow(signup, Info_Privacy.class);
        assertEquals("Privacy Policy", text(privacy, R.id.title));
        assertTrue(text(privacy, R.id.cntnt).contains("We keep your phone number"));
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
        assertFalse(signup.isFinishing());
    }

    @Test
    public void recoverRefusesBadInputAndShowsThePasswordOrTheServersRefusal() throws Exception {
        String phone = newPhone();
        call("Signup.php", "Farah", phone, "secret123", "", "device");
        Account_Signin signin = signinScreen();
        click(signin, R.id.recover);
        Account_Recover recover = follow(signin, Account_Recover.class);

        // The empty name and then the short phone are refused on the fields themselves.
        click(recover, R.id.recover);
        assertEquals(string(R.string.Please_Enter_Username), error(recover, R.id.col1));
        type(recover, R.id.col1, "Farah");
        type(recover, R.id.col2, "98765");
        click(recover, R.id.recover);
        assertEquals(string(R.string.Please_Enter_Valid_Phone_Number), error(recover, R.id.col2));

        // A right phone with the wrong name gets a refusal popup from the back end. Its yes button
        // is pressed before the next try.
        type(recover, R.id.col1, "Someone");
        type(recover, R.id.col2, phone);
        click(recover, R.id.recover);
        waitFor(() -> "No account found with this username and phone number".equals(popup()));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

        type(recover, R.id.col1, "Farah");
        click(recover, R.id.recover);
        // A match swaps the request form for the result part, which shows the account's current
        // password.
        waitFor(() -> recover.findViewById(R.id.passwordpart).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recover.findViewById(R.id.sendpart).getVisibility());
        assertEquals("secret123", text(recover, R.id.password));
    }

    @Test
    public void changePasswordChecksEachRuleAsksForFingerprintAndStoresTheNewOne() throws Exception {
        String phone = newPhone();
        // home() signs up with "secret123", so that is the current password on this account.
        Activity_Home home = home(phone, "Gopal");
        click(home, R.id.settings);
        Setting setting = follow(home, Setting.class);
        // Biometrics are made available before the change is confirmed, because saving goes
        // through a fingerprint prompt.
        biometricsAvailable();
        click(setting, R.id.changepassword);
        Account_Update update = follow(setting, Account_Update.class);

        click(update, R.id.changepassword);
        assertEquals(string(R.string.Enter_Current_Password), error(update, R.id.col1));
        type(update, R.id.col1, "secret124");
        click(update, R.id.changepassword);
        // An empty current password gives a field error, and a wrong one gives a popup. The popup
        // is dismissed so that popup() reads later popups as new.
        assertEquals("Incorrect Current Password", popup());
        ShadowDialog.getLatestDialog().dismiss();
        type(update, R.id.col1, "secret123");
        // The rules for the new password match sign-up's and come in the same order.
        type(update, R.id.col2, "ab12");
        click(update, R.id.changepassword);
        assertEquals(string(R.string.Enter_Strong_Password), error(update, R.id.col2));
        type(update, R.id.col2, "12345678");
        click(update, R.id.changepassword);
        assertEquals(string(R.string.Should_have_atleast_one_alphabet), error(update, R.id.col2));
        type(update, R.id.col2, "abcdefgh");
        click(update, R.id.changepassword);
        assertEquals(string(R.string.Should_have_atleast_one_number), error(update, R.id.col2));
        // Generate fills in the new password here too and clears the repeat, so the next click
        // fails on the mismatch.
        click(update, R.id.generate);
        assertTrue(text(update, R.id.col2).matches("[0-9][A-Za-z][0-9A-Za-z_-]{8}"));
        assertEquals("", text(update, R.id.col3));
        click(update, R.id.changepassword);
        assertEquals(string(R.string.Passwords_Do_Not_Match), error(update, R.id.col3));

        // & and # check again that the value is sent encoded.
        type(update, R.id.col2, "n&w#pass9");
        type(update, R.id.col3, "n&w#pass9");
        // Saving first shows a new fingerprint prompt, found by comparing it with the prompt that
        // was current before the click.
        Object before = ShadowBiometricPrompt.getCurrentPrompt();
        click(update, R.id.changepassword);
        assertNotSame(before, ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(() -> string(R.string.Password_Updated).equals(toast()));
        assertEquals("n&w#pass9", prefs().getString("password", ""));
        // After 500 ms the screen moves on to Home, and the back end now accepts the new password.
        advance(500);
        follow(update, Activity_Home.class);
        assertNotEquals("[]", call("Signin.php", phone, "n&w#pass9", ""));
    }

    @Test
    public void changePasswordWithoutTheServerSaysSoOnceAndLetsTheUserTryAgain() throws Exception {
        // Only the host changes here. The request fails, the button shows its own text again, and
        // the stored password stays the old one.
        Activity_Home home = home(newPhone(), "Hari");
        click(home, R.id.settings);
        Setting setting = follow(home, Setting.class);
        biometricsAvailable();
        click(setting, R.id.changepassword);
        Account_Update update = follow(setting, Account_Update.class);
        type(update, R.id.col1, "secret123");
        type(update, R.id.col2, "newpass99");
        type(update, R.id.col3, "newpass99");
        // The count is taken before going offline. An equal count after the failure shows that no
        // new queue was started for this request.
        long dispatchers = dispatchers();
        offline();
        click(update, R.id.changepassword);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
        assertEquals("Change Password", text(update, R.id.changepassword));
        assertEquals("secret123", prefs().getString("password", ""));
        assertEquals(dispatchers, dispatchers()); // the screen's own request queue, no new one
    }

    static long dispatchers() {
        // Each Volley RequestQueue runs its own NetworkDispatcher threads while it is started.
        // Counting those threads among all live threads therefore counts the queues that are
        // running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void logOutFromSettingsOrSideMenuClearsPrefsAndRestartsLoggedOut() throws Exception {
        Activity_Home home = home(newPhone(), "Isha");
        // The side menu entry clears the stored phone at once and starts the splash. Its intent is
        // drained so that the second round starts with no leftovers.
        click(home, R.id.nav13);
        assertEquals("", prefs().getString("phone", ""));
        assertEquals(Account_Splash.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drain(home);

        // A second account in the same test logs out from Settings this time and reaches Home with
        // user_logged "false".
        home = home(newPhone(), "Isha");
        click(home, R.id.settings);
        Setting setting = follow(home, Setting.class);
        click(setting, R.id.log_out);
        assertEquals("", prefs().getString("phone", ""));
        splashToHome(follow(setting, Account_Splash.class));
        assertEquals("false", prefs().getString("user_logged", ""));
    }
}
