package com.online.galiking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.online.galiking.Activities.Activity_Home;
import com.online.galiking.Activities.PlayChoice;
import com.online.galiking.Activities.PlayGame;
import com.online.galiking.Activities.PlayJodi;
import com.online.galiking.Activities.PlayNtoN;
import com.online.galiking.Activities.PlayOther;
import com.online.galiking.Activities.ScreenBidsPlaced;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Play jobs: game list, bet type, Jodi, N-to-N, Cross and Harup bids, deleting bids. */
public class PlayJobsTest extends AppTestBase {

    static final int[] BOX = {R.id.e0, R.id.e1, R.id.e2, R.id.e3, R.id.e4};
    String phone;

    /** A player with this balance and these bids on DISAWAR (type, subtype, numbers, amounts each), on the home screen. */
    Activity_Home player(long balance, String... bids) throws Exception {
        phone = newPhone();
        call("Signup.php", "Player", phone, "secret123", "", "device");
        call("Deposit.php", phone, "GPay", "" + balance, "galiking1@upi");
        for (int i = 0; i < bids.length; i += 4)
            call("placeBid.php", phone, "1", bids[i], bids[i + 1], bids[i + 2], bids[i + 3]);
        festivalSeen();
        return signedIn(phone, "Player");
    }

    /** The home screen's festival greeting already shown, so that home stays on top. */
    void festivalSeen() {
        prefs().edit().putString("Wish", "Happy Festival Season").apply();
    }

    PlayGame games(Activity_Home home) {
        while (shadowOf(home).getNextStartedActivity() != null) ; // the notification permission request
        click(home, R.id.play);
        PlayGame list = follow(home, PlayGame.class);
        waitFor(() -> list.findViewById(R.id.loading1).getVisibility() == View.GONE);
        return list;
    }

    View game(PlayGame list, String name) {
        ViewGroup rows = list.findViewById(R.id.ntcontainer);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.gamename).equals(name)) return rows.getChildAt(i);
        throw new AssertionError("no game " + name);
    }

    /** The bet type screen of DISAWAR, reached from home through the game list. */
    PlayChoice choice(long balance, String... bids) throws Exception {
        PlayGame list = games(player(balance, bids));
        game(list, "DISAWAR").findViewById(R.id.playbutton).performClick();
        return follow(list, PlayChoice.class);
    }

    /** The play screen a button of the bet type screen opens, with the player's bids listed. */
    <T extends Activity> T play(PlayChoice choice, int button, Class<T> screen) {
        click(choice, button);
        T play = follow(choice, screen);
        waitFor(() -> !text(play, R.id.loading).equals("Loading..."));
        return play;
    }

    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static TextView box(Activity jodi, int n) {
        return ((ViewGroup) jodi.findViewById(R.id.jodiinflator)).getChildAt(n / 5).findViewById(BOX[n % 5]);
    }

    static String s(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String dialog() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title);
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    /** The player's bids of one kind on DISAWAR as the back end holds them: "number:amount ...". */
    String bids(String kind) throws Exception {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : JsonParser.parseString(call("findBids.php", phone, "1", kind)).getAsJsonArray())
            b.append(b.length() == 0 ? "" : " ").append(e.getAsJsonObject().get("number").getAsString()).append(':')
                    .append(e.getAsJsonObject().get("amount").getAsString());
        return b.toString();
    }

    ScreenBidsPlaced placed(Activity play, int button) {
        click(play, button);
        assertEquals(s(R.string.Placing_Bids), toast());
        assertEquals(View.GONE, play.findViewById(button).getVisibility());
        return waitAndFollow(play, ScreenBidsPlaced.class);
    }

    @Test
    public void gameListOpensAnOpenGameAndRefusesAClosedOne() throws Exception {
        PlayGame list = games(player(100));
        assertEquals(5, ((ViewGroup) list.findViewById(R.id.ntcontainer)).getChildCount());
        View open = game(list, "DISAWAR");
        assertEquals("12:00:01 AM - 11:59:58 PM", text(open, R.id.gametime));
        assertEquals(s(R.string.PLAY_GAME), text(open, R.id.play));

        game(list, "GAZIYABAD").findViewById(R.id.playbutton).performClick();
        assertEquals("Game Will Open Again at 12:00:01 AM", toast());
        assertNull(shadowOf(list).peekNextStartedActivity());

        open.findViewById(R.id.playbutton).performClick();
        follow(list, PlayChoice.class);
        assertEquals("1 00:00:01 23:59:58 DISAWAR", prefs().getString("gameid", "") + " " + prefs().getString("PlayStartTime", "")
                + " " + prefs().getString("PlayEndTime", "") + " " + prefs().getString("gamename", ""));
    }

    @Test
    public void gameListWithoutGamesIsAHoliday() throws Exception {
        backendData(data -> data.add("games", new JsonArray()));
        festivalSeen();
        PlayGame list = games(startApp());
        assertEquals(View.VISIBLE, list.findViewById(R.id.loading2).getVisibility());
        assertEquals(s(R.string.Today_Is_Holiday), text(list, R.id.loading2));
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.ntcontainer)).getChildCount());
    }

    @Test
    public void betTypeShowsGameCountdownAndBalanceAndOpensEachPlayUntilTheGameEnds() throws Exception {
        PlayChoice choice = choice(500);
        assertEquals("DISAWAR", text(choice, R.id.gamename));
        waitFor(() -> "500".equals(prefs().getString("Balance", "")));
        type(choice, R.id.timeleft, "");
        advance(1000);
        assertTrue(text(choice, R.id.timeleft), text(choice, R.id.timeleft).matches("(\\d\\dh:)?(\\d\\dm:)?\\d\\ds"));
        assertEquals("₹500", text(choice, R.id.bal));

        Class<?>[] screens = {PlayJodi.class, PlayOther.class, PlayNtoN.class};
        int[] buttons = {R.id.play, R.id.play2, R.id.play3};
        for (int i = 0; i < 3; i++) {
            click(choice, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
        }
        prefs().edit().putString("PlayEndTime", "00:00:02").commit();
        advance(1000);
        follow(choice, PlayGame.class);
    }

    @Test
    public void jodiBidIsPlacedAndListed() throws Exception {
        PlayJodi jodi = play(choice(1000), R.id.play, PlayJodi.class);
        assertEquals("00 99", text(box(jodi, 0).getParent(), R.id.t0) + " " + text(box(jodi, 99).getParent(), R.id.t4));
        box(jodi, 5).setText("20");
        box(jodi, 42).setText("30");
        advance(1000);
        assertEquals("50", text(jodi, R.id.total));

        ScreenBidsPlaced done = placed(jodi, R.id.play);
        assertEquals("05:20 42:30", bids("1"));
        click(done, R.id.btn_home);
        jodi = play(follow(done, PlayChoice.class), R.id.play, PlayJodi.class);
        ViewGroup rows = jodi.findViewById(R.id.ntcontainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("05 20", text(rows.getChildAt(0), R.id.cnt2) + " " + text(rows.getChildAt(0), R.id.cnt3));
        assertEquals(View.GONE, jodi.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void jodiRefusesLowAmountsEmptyBoardTooLittleBalanceTooManyNumbersAndBackEndRefusals() throws Exception {
        PlayJodi jodi = play(choice(1010, "jodi", "", "77", "10"), R.id.play, PlayJodi.class);
        box(jodi, 7).setText("5");
        click(jodi, R.id.play);
        assertEquals("Minimum Bid Amount Should be 10 at 07", toast());
        box(jodi, 7).setText("");
        click(jodi, R.id.play);
        assertEquals(s(R.string.No_Numbers_are_Selected), toast());
        box(jodi, 1).setText("1001");
        click(jodi, R.id.play);
        assertEquals(s(R.string.Insufficient_Points), dialog());
        for (int i = 0; i < 100; i++) box(jodi, i).setText("10");
        click(jodi, R.id.play);
        assertEquals(s(R.string.Max_Jodi_Reached), dialog());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message).contains("upto 100 numbers for a game. Your current count is 101."));

        call("placeBid.php", phone, "1", "jodi", "", "88", "995");
        for (int i = 1; i < 100; i++) box(jodi, i).setText("");
        click(jodi, R.id.play);
        waitFor(() -> "Insufficient Balance".equals(toast()));
        assertEquals(View.VISIBLE, jodi.findViewById(R.id.play).getVisibility());
    }
}
