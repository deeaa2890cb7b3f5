package com.online.galiking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.online.galiking.Activities.*;
import com.online.galiking.Interfaces.FirebaseMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** Home dashboard, banners, logged-out home, theme and language, menus, win and festival screens, notices, push, app update. */
public class HomeJobsTest extends AppTestBase {

    /**
     * Store listing prefix; the rating and nav11 links are expected to append the signed-in phone
     * as the referrer, as in STORE + phone.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.online.galiking&referrer=";

    /** AppCompat recreates the screens it holds when the night mode changes: finished ones, never destroyed here, would be too. */
    static void forgetFinishedScreens() throws Exception {
        // sActivityDelegates is a private static field read by name, so this throws
        // NoSuchFieldException when AppCompatDelegate has no such field; clearing it leaves
        // nothing for a later night-mode change to recreate.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Waits until {@code from} has started {@code screen} (not only asked for a permission), then opens it. */
    <T extends Activity> T await(Activity from, Class<T> screen) {
        // Only an intent whose component names the wanted class ends the wait. Peeking leaves that
        // intent queued instead of taking it off.
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
        });
        return follow(from, screen);
    }

    /** Opens the home screen {@code from} started once its dashboard is filled in, from this minute's copy or a new Home.php reply. */
    Activity_Home backHome(Activity from) {
        // Balance is dropped first so the wait below passes only once the new home has written a
        // fresh value, not on the one left by the previous screen.
        prefs().edit().remove("Balance").commit();
        Activity_Home home = follow(from, Activity_Home.class);
        waitFor(() -> prefs().contains("Balance"));
        return home;
    }

    /**
     * Resolves an R.id constant from its field name, so tests can build ids such as "lrname" +
     * "1"; an unknown name throws NoSuchFieldException.
     */
    static int id(String name) throws Exception {
        return R.id.class.getField(name).getInt(null);
    }

    static Intent next(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls
        // check successive started screens and fail once none is left.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    static void opened(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), next(from).getComponent().getClassName());
    }

    static View find(Object in, int id) {
        // Dispatches on the container's type: anything neither Activity nor Dialog is cast to
        // View, and a missing id yields null, which read and vis then dereference.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    /** The texts of these views, joined by " | ". */
    static String read(Object in, int... ids) {
        StringBuilder s = new StringBuilder();
        // The separator is added only once the builder holds text, so texts "A" and "B" give "A |
        // B", while an empty first text adds no separator before the next.
        for (int id : ids) s.append(s.length() > 0 ? " | " : "").append(((TextView) find(in, id)).getText());
        return s.toString();
    }

    /** V, I or G for each view. */
    static String vis(Object in, int... ids) {
        StringBuilder s = new StringBuilder();
        // VISIBLE is 0, INVISIBLE 4 and GONE 8, so dividing by 4 indexes "VIG": a gone view gives
        // 8 / 4 = 2, which reads as G.
        for (int id : ids) s.append("VIG".charAt(find(in, id).getVisibility() / 4));
        return s.toString();
    }

    String pref(String key) { return prefs().getString(key, ""); }

    /**
     * Consumes the next started intent and returns its data URI; the tests use it for browser,
     * chat, store and install links.
     */
    static String link(Activity from) { return next(from).getDataString(); }

    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    static List<Dialog> dialogs() { return ShadowDialog.getShownDialogs(); }

    static String clip() {
        // Reads the first item of the primary clip; with nothing copied, getPrimaryClip returns
        // null and the chain throws instead of returning.
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String sent(Intent chooser) {
        // Shares here go through a chooser, so the text lies on the wrapped EXTRA_INTENT, not on
        // the chooser intent itself.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static String shareEnd(String phone) {
        // Expected tail of each referral share: the phone as referral code, then the APK path on
        // the local backend, whose port comes from the backend.port system property.
        return phone + " and win like me.\n\nhttp://127.0.0.1:" + System.getProperty("backend.port") + "/apk/app-update.apk";
    }

    static JsonObject json(String... pairs) {
        JsonObject o = new JsonObject();
        // Arguments are read as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    /** The index of the one active dot, every other dot inactive. */
    static int dot(Activity home) {
        ViewGroup dots = home.findViewById(R.id.bannerDotsLL);
        // Each dot is identified by the resource its drawable was created from. A dot that is not
        // active must be the inactive drawable. The index of the last active dot is returned, or
        // -1 when there is none.
        int active = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            if (res == R.drawable.active_dots) active = i;
            else assertEquals(R.drawable.inactive_dots, res);
        }
        return active;
    }

    static View page(ViewPager pager, String text) {
        // Only the pages the ViewPager currently holds as child views are searched, matched on
        // their txt text.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (read(pager.getChildAt(i), R.id.txt).equals(text)) return pager.getChildAt(i);
        throw new AssertionError("no banner " + text);
    }

    @Test
    public void dashboardPopupsResultsAndBalanceKeptForTheMinuteUntilReSynced() throws Exception {
        // Two games get result times, a sixth game is cloned from the second under gameid 6, and
        // the results object under "0" gains scores for games 1 and 3. These appear as the second
        // numbers 12 and 34 in the table below.
        backendData(json -> {
            JsonArray games = json.getAsJsonArray("games");
            games.get(0).getAsJsonObject().addProperty("resultTime", "05:00:00");
            games.get(2).getAsJsonObject().addProperty("resultTime", "18:00:00");
            JsonObject sixth = games.get(1).getAsJsonObject().deepCopy();
            sixth.addProperty("gameid", "6");
            sixth.addProperty("GameName", "SHREE GANESH");
            games.add(sixth);
            json.getAsJsonObject("results").getAsJsonObject("0").addProperty("1", "12");
            json.getAsJsonObject("results").getAsJsonObject("0").addProperty("3", "34");
        });
        String phone = newPhone();
        Activity_Home home = home(phone, "Dash User");
        assertEquals("News | Games are open. Results are declared after each game closes. | You're Using GK 1.0.29 (29) | 3",
                read(home, R.id.marqh, R.id.marqueue, R.id.appversion, R.id.belltxt));
        // released results latest first, then pending ones, five rows
        String table = "";
        // The first row's ids have an empty suffix and the others 1 to 4, resolved by name through
        // id.
        for (String row : new String[]{"", "1", "2", "3", "4"})
            table += read(home, id("lrname" + row), id("lrtime" + row), id("lrscore" + row)) + "; ";
        assertEquals("FARIDABAD | 6:00 PM | 91 - 34; DISAWAR | 5:00 AM | 45 - 12; GAZIYABAD | 12:30 AM | 62 - 27; GALI | 11:59 PM | 08 - XX; "
                + "DELHI BAZAR | 11:59 PM | 33 - XX; ", table);
        // the update log, the newest notice, balance 0 is low, the disclaimer
        List<Dialog> shown = dialogs();
        // Dialogs are checked in shown order: the bottom sheet first, then the notice, the
        // low-balance prompt at index 2 and the disclaimer last.
        assertEquals(4, shown.size());
        assertTrue(shown.get(0) instanceof BottomSheetDialog);
        assertEquals("Version 1.0.29\nFaster results and a new passbook filter.", read(shown.get(0), R.id.cntnt));
        assertEquals("Games open | Today's games are open for bids.", read(shown.get(1), R.id.title, R.id.content));
        assertEquals("Information | Play responsibly. Bids cannot be changed after a game closes.", read(shown.get(3), R.id.title, R.id.content));
        // Confirming the low-balance prompt must start the UPI deposit screen.
        shown.get(2).findViewById(R.id.yes).performClick();
        opened(home, Amount_Pay_UPI.class);

        // a dashboard of this minute is used as it is (laid on the next minute too, should the clock turn)
        DateTimeFormatter minute = DateTimeFormatter.ofPattern("yyyyMMddHHmm'_Dashboard'");
        // The key is the current time as yyyyMMddHHmm followed by _Dashboard. Writing the same
        // JSON under this minute and the next keeps a cached copy found even if the minute turns
        // before home reads it.
        String nextMinute = LocalDateTime.now().plusMinutes(1).format(minute);
        prefs().edit().putString(LocalDateTime.now().format(minute), "{Balance:'777'}").putString(nextMinute, "{Balance:'777'}").commit();
        click(home, R.id.nav1);
        home = follow(home, Activity_Home.class);
        advance(1000);
        // ₹777 can only come from the cached JSON. The dialog count staying at four shows that the
        // reopened home raised no popups.
        assertEquals("₹777", read(home, R.id.bal));
        assertEquals(4, dialogs().size());

        // swipe and refresh re-sync through the splash
        prefs().edit().remove(nextMinute).putString("user_synched", "2024/01/01 10:00:00").commit();
        // The swipe gesture is bypassed: the private mListener field is read by reflection and its
        // onRefresh called directly. This must open the splash and reset user_synched.
        Field swipe = SwipeRefreshLayout.class.getDeclaredField("mListener");
        swipe.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) swipe.get(home.findViewById(R.id.swiperefresh))).onRefresh();
        opened(home, Account_Splash.class);
        assertEquals("0000/00/00 00:00:00", pref("user_synched"));
        // A deposit of 500 is made on the backend, so the re-sync after the refresh button has a
        // new balance to bring back.
        call("Deposit.php", phone, "GPay", "500", "payee1@upi");
        click(home, R.id.refresh);
        Account_Splash splash = follow(home, Account_Splash.class);
        // Moves the clock 3500 ms so the splash can go on to home; the balance pref is then
        // awaited before the displayed text is read.
        advance(3500);
        home = await(splash, Activity_Home.class);
        waitFor(() -> pref("Balance").equals("500"));
        advance(1000);
        assertEquals("₹500", read(home, R.id.bal));
        // the disclaimer again, but 500 is no low balance
        assertEquals("Information", read(dialog(), R.id.title));
        assertEquals(5, dialogs().size());

        click(home, R.id.visitwebsite);
        assertEquals("https://example.com/", link(home));
        // Back asks for confirmation with the exit strings, and the yes button finishes home.
        home.onBackPressed();
        assertEquals(string(R.string.Exit_App) + " | " + string(R.string.Exit_App_Confirm), read(dialog(), R.id.title, R.id.message));
        dialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void bannersRotateEveryTenSecondsFromTheSwipedPageAndOpenTheirLinks() throws Exception {
        backendData(json -> {
            JsonArray banners = json.getAsJsonArray("banners");
            // The second banner becomes a video whose onclick names a screen class. A third banner
            // links to a URL with placeholders: $$ is expected to become the user's name and $ the
            // phone, giving user=Banner User&code=<phone>.
            banners.set(1, json("text", "Watch the draw", "onclick", "Activity_Update.class", "image", "draw.mp4"));
            banners.add(json("text", "Refer friends", "onclick", "https://example.com/refer?user=$$&code=$", "image", "refer.png"));
        });
        String phone = newPhone();
        Activity_Home home = home(phone, "Banner User");
        ViewPager pager = home.findViewById(R.id.bannerViewpager);
        // Three banners give three dots, and the first page starts active.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.bannerDotsLL)).getChildCount());
        assertEquals(0, dot(home));
        // Each 10000 ms step moves the pager one page on, and the active dot follows it.
        advance(10000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, dot(home));
        View video = page(pager, "Watch the draw");
        int[] parts = {R.id.txt, R.id.gson, R.id.video, R.id.play};
        // parts lists txt, gson, video and play. The welcome banner shows txt and gson, the video
        // banner only video and play, and the link banner only its text.
        assertEquals("VVGG", vis(page(pager, "Welcome to Online Games"), parts));
        assertEquals("GGVV", vis(video, parts));
        assertEquals("Watch the draw", read(video, R.id.vidtxt));
        assertEquals("VGGG", vis(page(pager, "Refer friends"), parts));

        // Setting the page by hand restarts the count from there. The next tick goes to 1 and the
        // one after to 2; from the last page the rotation wraps back to 0.
        pager.setCurrentItem(0);
        assertEquals(0, dot(home));
        advance(10000);
        assertEquals(1, pager.getCurrentItem());
        advance(10000);
        assertEquals(2, dot(home));
        page(pager, "Refer friends").performClick();
        assertEquals("https://example.com/refer?user=Banner User&code=" + phone, link(home));
        advance(10000);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, dot(home));

        // playing a video stops the rotation
        video.findViewById(R.id.play).performClick();
        assertEquals("Loading...", toast());
        // While the video plays, the preview image and play button are gone, and after 20000 ms
        // more the pager is still on page 0.
        assertEquals("GG", vis(video, R.id.img, R.id.play));
        advance(20000);
        assertEquals(0, pager.getCurrentItem());

        page(pager, "Welcome to Online Games").performClick();
        opened(home, HistoryTopReferrers.class);
        // A video banner whose onclick names Activity_Update.class opens that screen. With no
        // newer version, it reports the latest version, and confirming returns home.
        video.performClick();
        Activity_Update update = follow(home, Activity_Update.class);
        assertEquals("Latest Version", read(dialog(), R.id.title));
        dialog().findViewById(R.id.yes).performClick();
        opened(update, Activity_Home.class);
    }

    @Test
    public void videoBannerWithoutTextShowsItsPreviewAndPlayButton() throws Exception {
        backendData(json -> {
            JsonArray one = new JsonArray();
            // A lone banner with no text key and an empty onclick.
            one.add(json("onclick", "", "image", "draw.mp4"));
            json.add("banners", one);
        });
        Activity_Home home = home(newPhone(), "Video User");
        View page = ((ViewPager) home.findViewById(R.id.bannerViewpager)).getChildAt(0);
        assertEquals("GVV", vis(page, R.id.txt, R.id.video, R.id.play));
    }

    @Test
    public void loggedOutHomeAsksToLoginAndRefusesTheMenu() {
        prefs().edit().putString("Wish", "Happy Festival Season").apply();
        Activity_Home home = startApp();
        // Waits for the results reply to be stored before the layout is read.
        waitFor(() -> !pref("ResultResponse").isEmpty());
        assertEquals("VVI", vis(home, R.id.asklogin, R.id.bottombar2, R.id.bottombar));
        // Nine ids on home plus the play button beside nav_add give ten letters, all G for a
        // signed-out user.
        assertEquals("GGGGGGGGGG", vis(home, R.id.nav_add, R.id.nav_with, R.id.viewall, R.id.sidebar, R.id.nav13, R.id.notifications,
                R.id.bal, R.id.chatting, R.id.referearns) + vis(home.findViewById(R.id.nav_add).getParent(), R.id.play));
        // the update log and the notice only: no low-balance or disclaimer popup
        assertEquals(2, dialogs().size());
        // The menu icon only toasts when logged out; both login buttons lead to sign-in.
        click(home, R.id.top_ic);
        assertEquals("Login to access menu", toast());
        click(home, R.id.login_now);
        opened(home, Account_Signin.class);
        click(home, R.id.login);
        opened(home, Account_Signin.class);
    }

    @Test
    public void themeAndLanguageRadiosRestartHomeWithThemHindiGameNames() throws Exception {
        Activity_Home home = home(newPhone(), "Theme User");
        // Parallel arrays, one column per radio: the night mode expected after the restart (-1 is
        // AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM), the theme and language prefs joined, and
        // the first two result names. The names are checked only when non-empty. The Hindi radio
        // at index 3 stores "0" + "1" and shows the names in Hindi.
        int[] radios = {R.id.uimode_id2, R.id.uimode_id3, R.id.uimode_id1, R.id.language_id2, R.id.language_id1};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES, -1, -1, -1};
        String[] stored = {"1", "2", "0", "01", "00"}, names = {"GAZIYABAD | DISAWAR", "", "", "गाजियाबाद | दिसावर", "GAZIYABAD | DISAWAR"};
        for (int i = 0; i < 5; i++) {
            click(home, radios[i]);
            assertEquals(stored[i], pref("App_Theme_M") + pref("App_Language"));
            // Called before each restarted home is followed, since a theme click changes the night
            // mode.
            forgetFinishedScreens();
            home = follow(home, Activity_Home.class);
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
            assertTrue(((RadioButton) home.findViewById(radios[i])).isChecked());
            if (!names[i].isEmpty()) assertEquals(names[i], read(home, R.id.lrname, R.id.lrname1));
        }
        // Only the last toast is checked, the one left by the final language click.
        assertEquals(string(R.string.Language_will_be_updated_shortly), toast());
    }

    @Test
    public void sideMenuAndBottomBarOpenTheirScreensContactShareAndClose() throws Exception {
        String phone = newPhone();
        Activity_Home home = home(phone, "Menu User");
        // Pairs of a view id name and an activity simple name. Each click must start the named
        // screen from the Activities package, resolved through Class.forName.
        String[] links = ("nav1 Activity_Home nav2 HistoryPassbook nav3 Amount_Pay_UPI nav4 HistoryWinners home Activity_Home passbook HistoryPassbook "
                + "addpoints Amount_Pay_UPI bal Amount_Pay_UPI withdraw Amount_Withdraw sharing Amount_Share winners HistoryWinners "
                + "referrers HistoryTopReferrers bidchart ChartPlay resultchart ChartResult referearn Info_ReferEarn referearns Info_ReferEarn "
                + "gamerate Info_GameRates gamerates Info_GameRates howtoplay Info_HowtoPlay helpdesk Info_HowtoPlay settings Setting "
                + "notifications HistoryNotification contactus Chat chatting Chat viewall ChartResult nav_add Amount_Pay_UPI nav_with Amount_Withdraw").split(" ");
        for (int i = 0; i < links.length; i += 2) {
            click(home, id(links[i]));
            opened(home, Class.forName("com.online.galiking.Activities." + links[i + 1]));
        }
        ((View) home.findViewById(R.id.nav_add).getParent()).findViewById(R.id.play).performClick();
        opened(home, PlayGame.class);

        // With enablechat set to N, contactus opens a WhatsApp link. Once comp_whatsapp holds
        // galikingsupport, the same button opens a Telegram resolve link for that name.
        prefs().edit().putString("enablechat", "N").commit();
        click(home, R.id.contactus);
        assertEquals("https://wa.me/919999999999?text=Hi", link(home));
        prefs().edit().putString("comp_whatsapp", "galikingsupport").commit();
        click(home, R.id.contactus);
        assertEquals("tg://resolve?domain=galikingsupport", link(home));
        click(home, R.id.ratings);
        assertEquals(STORE + phone, link(home));
        click(home, R.id.nav11);
        assertEquals(STORE + phone, link(home));

        click(home, R.id.nav1);
        // nav1 restarts home, and backHome waits for its dashboard before the share is tried.
        home = backHome(home);
        click(home, R.id.nav12);
        // nav12 copies the phone as referral code and shares sharetext followed by the APK file
        // name.
        assertEquals(phone, clip());
        assertEquals(string(R.string.Referral_Code_Copied_Succesfully), toast());
        assertEquals(pref("sharetext") + "\n\napp-update.apk", sent(next(home)));
        assertFalse(home.isFinishing());
        // nav14 finishes home. nav13 signs out: it opens the splash and removes the stored phone.
        click(home, R.id.nav14);
        assertTrue(home.isFinishing());
        click(home, R.id.nav13);
        opened(home, Account_Splash.class);
        assertFalse(prefs().contains("phone"));
    }

    @Test
    public void winScreenOncePerGameThenFestivalOncePerTitleBothShare() throws Exception {
        String phone = newPhone();
        // await waits for home, reached after sign-in, to start the win screen.
        ScreenYouWin win = await(signedIn(phone, "Ramesh Kumar"), ScreenYouWin.class);
        assertEquals("You Won - ₹4500 | From the game you played on DISAWAR with ₹50 today.", read(win, R.id.earned, R.id.desc));
        click(win, R.id.invite);
        assertEquals(phone, clip());
        assertEquals(string(R.string.Referral_Code_Copied_Succesfully), toast());
        // The invite copies the referral code and shares a text built from the amount won and
        // shareEnd.
        assertEquals("I won ₹4500 from this awesome app. Install this app, Register with applying my referral code : " + shareEnd(phone), sent(next(win)));

        // back home, the same win is not shown again: the pass goes on to the festival greeting
        win.onBackPressed();
        ScreenFestival festival = await(follow(win, Activity_Home.class), ScreenFestival.class);
        // GAME:DISAWAR set to true records the win as shown, which is what keeps the win screen
        // from showing again on this return.
        assertEquals("true", pref("GAME:DISAWAR"));
        assertEquals("Happy Festival Season | Best wishes from Online Games. Invite your friends to celebrate with you.", read(festival, R.id.title, R.id.desc));
        assertEquals("V", vis(festival, R.id.invite));
        click(festival, R.id.invite);
        // The festival toast is compared to a literal text, and its share is a plain ACTION_SEND
        // rather than a chooser.
        assertEquals("Referral Code Copied Succesfully", toast());
        Intent send = next(festival);
        assertEquals(Intent.ACTION_SEND + " Happy Festival Season from Online Games, Install this app, Register with applying my referral code : "
                + shareEnd(phone), send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));

        // back home, greeted once
        festival.onBackPressed();
        Activity_Home home = follow(festival, Activity_Home.class);
        // dialogopen is awaited as the sign that home has run its popup pass. Every intent started
        // since is then drained, and none may be the festival screen.
        waitFor(() -> pref("dialogopen").equals("true"));
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; )
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(ScreenFestival.class.getName()));
    }

    /** Whether a task still waiting on the main thread holds {@code screen}. */
    static boolean held(Activity screen) throws Exception {
        // Walks the main looper's pending messages through the private mMessages head and each
        // Message.next link. For each Runnable callback, only its own declared fields are compared
        // by identity, so a screen held one reference deeper is not found.
        Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
            for (Field f : m.getCallback() == null ? new Field[0] : m.getCallback().getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.get(m.getCallback()) == screen) return true;
            }
        return false;
    }

    @Test
    public void homeWinFestivalAndSuccessScreensEndTheirTimersWithThem() throws Exception {
        Activity_Home home = home(newPhone(), "Timer User");
        // Home plus three screens opened on their own. Each is destroyed, then 500000 ms of clock
        // time runs, so a timer that keeps re-posting would still be queued and be reported by
        // class name.
        List<Activity> screens = List.of(home, open(ScreenYouWin.class), open(ScreenFestival.class), open(ScreenSuccess.class));
        for (Activity screen : screens) new Instrumentation().callActivityOnDestroy(screen);
        advance(500000);
        String held = "";
        for (Activity screen : screens) if (held(screen)) held += screen.getClass().getSimpleName() + " ";
        assertEquals("", held);
    }

    @Test
    public void notificationsByDateThenTimeClearTheBellOrShowNone() throws Exception {
        // The extra notice is dated today at 23:59, so it is the newest and the bell counts 4.
        backendData(json -> json.getAsJsonArray("notifications").add(json("title", "Game Won on GALI", "message", "You won 900.", "daysAgo", "0", "add_time", "23:59:00")));
        Activity_Home home = home(newPhone(), "Notice User");
        assertEquals("4", read(home, R.id.belltxt));
        // the newest notice is a win: no popup, only the update log, low balance and disclaimer
        assertEquals(3, dialogs().size());

        click(home, R.id.notifications);
        HistoryNotification list = follow(home, HistoryNotification.class);
        ViewGroup rows = list.findViewById(R.id.ntcontainer);
        assertEquals(4, rows.getChildCount());
        assertEquals("G", vis(list, R.id.loading1));
        // Expected order is newest first, by date and then time. Times show in 12-hour form, so
        // 23:59:00 reads 11:59 PM.
        String[] titles = {"Game Won on GALI", "Games open", "Results", "Welcome"}, times = {"11:59 PM", "12:05 AM", "8:30 AM", "9:00 AM"};
        for (int i = 0; i < 4; i++) {
            // Each title's add_date is cut from the stored NotificationResponse JSON. The regex
            // takes the add_date after the title within the same object, since [^}]* cannot cross
            // a closing brace.
            LocalDate d = LocalDate.parse(pref("NotificationResponse").replaceAll(".*\"" + titles[i] + "\",[^}]*\"add_date\":\"([0-9-]+)\".*", "$1"));
            // Builds the expected day label: short English weekday, comma, two-digit day, the
            // first three letters of the full month name, then the year; day 5 becomes 05.
            String day = d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + String.format(", %02d/", d.getDayOfMonth())
                    + d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH).substring(0, 3) + "/" + d.getYear();
            assertEquals(titles[i] + " | " + day + " at " + times[i], read(rows.getChildAt(i), R.id.title, R.id.time));
        }
        assertEquals("Today's games are open for bids.", read(rows.getChildAt(1), R.id.desc));

        list.onBackPressed();
        home = backHome(list);
        // Opening the list clears the bell, so the count view is gone on return.
        assertEquals("G", vis(home, R.id.belltxt));
        // An empty stored list makes the screen show its empty-state content, hide the scroller
        // and add no rows.
        prefs().edit().putString("NotificationResponse", "[]").commit();
        click(home, R.id.notifications);
        list = follow(home, HistoryNotification.class);
        assertEquals("VG", vis(list, R.id.content, R.id.scroller));
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.ntcontainer)).getChildCount());
    }

    @Test
    public void pushNotificationPostedOnChannel01DataOnlyNothing() {
        startApp();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        FirebaseMessageReceiver receiver = Robolectric.buildService(FirebaseMessageReceiver.class).create().get();
        Bundle message = new Bundle(), data = new Bundle();
        // gcm.n.e set to 1 makes RemoteMessage treat the bundle as a notification message, taking
        // its title and body from the gcm.notification keys. The bold tags in the body are
        // expected to be stripped.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.notification.title", "Result declared");
        message.putString("gcm.notification.body", "<b>GALI</b> result is 08");
        receiver.onMessageReceived(new RemoteMessage(message));
        // The notice is awaited rather than checked at once.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("channel-01", posted.getChannelId());
        assertEquals("Result declared | GALI result is 08", posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Tapping the notice must open the notification list.
        assertEquals(HistoryNotification.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // the icon is loaded by now, so a notice posted for the next message would show at once
        manager.cancelAll();
        data.putString("result", "08");
        // A data-only message, with no notification keys, must post nothing within the following
        // second.
        receiver.onMessageReceived(new RemoteMessage(data));
        advance(1000);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void newerVersionOpensUpdateWhichDownloadsAndOffersTheInstall() throws Exception {
        // appVersion 30 is above the version code 29 shown in the dashboard's version line, so
        // home toasts and sends the user to the update screen.
        backendData(json -> json.getAsJsonObject("content").addProperty("appVersion", "30"));
        prefs().edit().putString("Wish", "Happy Festival Season").apply();
        Activity_Home home = signedIn(newPhone(), "Update User");
        assertEquals(string(R.string.Please_Update_App_to_Latest_Version), toast());
        Activity_Update update = follow(home, Activity_Update.class);
        while (shadowOf(update).getNextStartedActivity() != null) ; // the notification permission request

        // The first click downloads the APK and then starts a view intent on a content URI from
        // the app's provider, with read permission granted so the installer can open the file.
        click(update, R.id.downloadll);
        waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = next(update);
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive content://com.online.galiking.provider/app_data/files/app-update.apk",
                install.getAction() + " " + install.getType() + " " + install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Install APK", read(update, R.id.download1));
        assertEquals("Downloaded Succesfully", toast());

        // downloaded already: the install is offered at once
        click(update, R.id.downloadll);
        assertEquals(install.getDataString(), link(update));
        // download2 opens the APK on the backend's assets path in the browser instead.
        click(update, R.id.download2);
        assertEquals("http://127.0.0.1:" + System.getProperty("backend.port") + "/assets/app-update.apk", link(update));

        // With appFile naming missing.apk, a download click ends in the Update from Website toast;
        // back then finishes the screen.
        prefs().edit().putString("appFile", "missing.apk").commit();
        click(update, R.id.downloadll);
        waitFor(() -> "Update from Website".equals(toast()));
        update.onBackPressed();
        assertTrue(update.isFinishing());
    }
}
