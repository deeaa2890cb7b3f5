/*
 * Robolectric tests that drive the betting flow: from home to the game list (PlayGame), then the
 * DISAWAR bet type screen (PlayChoice), then the Jodi, N-to-N and Cross/Harup play screens. They
 * check the toasts, dialogs and screen changes each input produces and read back what the back end
 * stored. The helpers chain in that order: games() opens the list for a seeded player, choice()
 * taps DISAWAR, play() opens a play screen and waits for its bid list, placed() presses a play
 * button and lands on ScreenBidsPlaced, and bids() queries findBids.php. The play screens run
 * one-second ticks, so tests move time with advance(1000) before asserting totals, countdowns or
 * redirects.
 */
package com.online.galiking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.online.galiking.Activities.Activity_Home;
import com.online.galiking.Activities.PlayChoice;
import com.online.galiking.Activities.PlayGame;
import com.online.galiking.Activities.PlayJodi;
import com.online.galiking.Activities.PlayNtoN;
import com.online.galiking.Activities.PlayOther;
import com.online.galiking.Activities.ScreenBidsPlaced;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;
import java.util.stream.StreamSupport;


/** Play jobs: game list, bet type, Jodi, N-to-N, Cross and Harup bids, deleting bids. */
public class PlayJobsTest extends AppTestBase {

    /**
     * Column ids of one Jodi grid row: the grid holds rows of five boxes, so box(n) takes row n /
     * 5 and column BOX[n % 5].
     */
    static final int[] BOX = {R.id.e0, R.id.e1, R.id.e2, R.id.e3, R.id.e4};
    /**
     * JUnit builds a new instance for each test, so each test seeds and queries its own player
     * through this number.
     */
    String phone = newPhone();

    /** Opens the screen with the window focus a screen in front has: the play screens' 1 s ticks need it. */
    @Override
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass binds the intent to the requested screen, and the focus change after setup lets
        // the screen's tick loop run while advance() moves the clock.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().windowFocusChanged(true).get();
    }

    /** The game list opened from home, for a {@link #player} with this balance and bids. */
    PlayGame games(long balance, String... bids) throws Exception {
        // The bids are passed to player() in the same argument order placeBid.php takes below:
        // game id, kind, sub kind, numbers, amounts.
        Activity_Home home = player(phone, balance, bids);
        // the banner pages also hold a "play": take the one beside nav_add
        ((View) home.findViewById(R.id.nav_add).getParent()).findViewById(R.id.play).performClick();
        // loading1 hides once the game list request has finished, so rows are only read after
        // that.
        PlayGame list = follow(home, PlayGame.class);
        waitFor(() -> shown(list, R.id.loading1) == View.GONE);
        return list;
    }

    /**
     * Matches the gamename text exactly and throws an AssertionError naming the game, so a renamed
     * or missing game fails the test clearly.
     */
    View game(PlayGame list, String name) {
        for (int i = 0; i < rows(list).getChildCount(); i++)
            if (texts(rows(list).getChildAt(i), R.id.gamename).equals(name)) return rows(list).getChildAt(i);
        throw new AssertionError("no game " + name);
    }

    /** The bet type screen of DISAWAR, reached from home through the game list. */
    PlayChoice choice(long balance, String... bids) throws Exception {
        PlayGame list = games(balance, bids);
        game(list, "DISAWAR").findViewById(R.id.playbutton).performClick();
        return follow(list, PlayChoice.class);
    }

    /** The play screen a button of the bet type screen opens, with the player's bids loaded. */
    <T extends Activity> T play(PlayChoice choice, int button, Class<T> screen) {
        click(choice, button);
        T play = follow(choice, screen);
        // The play screens keep "Loading..." in this view until the player's existing bids arrive,
        // so rows and totals are read only after that.
        waitFor(() -> !texts(play, R.id.loading).equals("Loading..."));
        return play;
    }

    static TextView box(Activity jodi, int n) {
        // Example: n = 42 gives row 8 and column id e2, the box for number 42; n = 5 gives row 1,
        // column e0.
        return ((ViewGroup) jodi.findViewById(R.id.jodiinflator)).getChildAt(n / 5).findViewById(BOX[n % 5]);
    }

    static ViewGroup rows(Activity screen) {
        return screen.findViewById(R.id.ntcontainer);
    }

    static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    static String dialog(int id) {
        // Reads from the decor view because dialog content is not part of any activity's view
        // tree.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    /** Clicks the button and gives what refuses the bid: the new toast's text, else the new dialog's title. */
    String refusal(Activity screen, int button) {
        // Both shadows are cleared so a toast or dialog left by an earlier step can't be taken for
        // this click's refusal.
        ShadowToast.reset();
        ShadowDialog.reset();
        click(screen, button);
        // A click that shows neither gives a null latest dialog here, so a step expected to refuse
        // but accepted fails with an exception.
        return ShadowToast.shownToastCount() > 0 ? toast() : dialog(R.id.title);
    }

    /** The player's bids of one kind on DISAWAR as the back end holds them, sorted: "number:amount ...". */
    String bids(String kind) throws Exception {
        // Game id "1" is DISAWAR; kind "1", "2" and "3" are read back after Jodi, Cross/Harup and
        // N-to-N bids. The sort is by string, so "07:30" comes before "3:20", and an empty array
        // gives "".
        return StreamSupport.stream(JsonParser.parseString(call("findBids.php", phone, "1", kind)).getAsJsonArray().spliterator(), false)
                .map(e -> e.getAsJsonObject().get("number").getAsString() + ":" + e.getAsJsonObject().get("amount").getAsString())
                .sorted().collect(Collectors.joining(" "));
    }

    ScreenBidsPlaced placed(Activity play, int button) {
        press(play, button);
        // The button stays hidden while the request is pending; a refusal brings it back, which
        // the refusal tests check.
        assertEquals(string(R.string.Placing_Bids), toast());
        assertEquals(View.GONE, play.findViewById(button).getVisibility());
        return waitAndFollow(play, ScreenBidsPlaced.class);
    }

    @Test
    public void gameListOpensAnOpenGameRefusesAClosedOneAndWithoutGamesIsAHoliday() throws Exception {
        PlayGame list = games(100);
        // The seeded back end has five games; DISAWAR runs all day, GAZIYABAD is closed at the
        // test's time.
        assertEquals(5, rows(list).getChildCount());
        View open = game(list, "DISAWAR");
        assertEquals("12:00 AM - 11:59 PM " + string(R.string.PLAY_GAME), texts(open, R.id.gametime, R.id.play));

        game(list, "GAZIYABAD").findViewById(R.id.playbutton).performClick();
        assertEquals("Game Will Open Again at 12:00 AM", toast());
        // A closed game only toasts: no screen is started.
        assertNull(shadowOf(list).peekNextStartedActivity());

        open.findViewById(R.id.playbutton).performClick();
        PlayChoice choice = follow(list, PlayChoice.class);
        String[] stored = {"gameid", "PlayStartTime", "PlayEndTime", "gamename"};
        for (int i = 0; i < 4; i++) stored[i] = prefs().getString(stored[i], "");
        // Tapping an open game stores its id, play window and name; the window sits one second
        // inside the listed 12:00 AM–11:59 PM.
        assertEquals("1 00:00:01 23:59:58 DISAWAR", String.join(" ", stored));

        // With no games on the back end, returning to the list shows the holiday text in loading2
        // and no rows.
        backendData(data -> data.add("games", new JsonArray()));
        choice.onBackPressed();
        PlayGame none = follow(choice, PlayGame.class);
        waitFor(() -> shown(none, R.id.loading1) == View.GONE);
        assertEquals(View.VISIBLE, shown(none, R.id.loading2));
        assertEquals(string(R.string.Today_Is_Holiday), texts(none, R.id.loading2));
        assertEquals(0, rows(none).getChildCount());
    }

    @Test
    public void betTypeShowsCountdownAndBalanceOpensEachPlayAndLeavesWhenTheGameEnds() throws Exception {
        PlayChoice choice = choice(500);
        assertEquals("DISAWAR", texts(choice, R.id.gamename));
        // timeleft is blanked so the matched text can only come from a tick; the pattern allows
        // the hours and minutes parts to be left out.
        type(choice, R.id.timeleft, "");
        advance(1000);
        assertTrue(texts(choice, R.id.timeleft, R.id.bal).matches("(\\d\\dh:)?(\\d\\dm:)?\\d\\ds ₹500"));

        Class<?>[] screens = {PlayJodi.class, PlayOther.class, PlayNtoN.class};
        int[] buttons = {R.id.play, R.id.play2, R.id.play3};
        for (int i = 0; i < 3; i++) {
            click(choice, buttons[i]);
            // getNextStartedActivity removes the intent it returns, so each loop pass sees the
            // screen its own button started.
            assertEquals(screens[i].getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
        }
        // Moving the end time into the past makes the next tick leave for the game list.
        prefs().edit().putString("PlayEndTime", "00:00:02").commit();
        advance(1000);
        follow(choice, PlayGame.class);
    }

    @Test
    public void jodiBidIsPlaced() throws Exception {
        PlayJodi jodi = play(choice(1000), R.id.play, PlayJodi.class);
        // The first box is labelled 00 and the last one (row 19, column 4) is labelled 99, so box
        // n bets on number n.
        assertEquals("00 99", texts(box(jodi, 0).getParent(), R.id.t0) + " " + texts(box(jodi, 99).getParent(), R.id.t4));
        box(jodi, 5).setText("20");
        box(jodi, 42).setText("30");
        advance(1000);
        // The total updates on a tick: 20 on 05 plus 30 on 42 gives 50.
        assertEquals("50", texts(jodi, R.id.total));

        ScreenBidsPlaced done = placed(jodi, R.id.play);
        assertEquals("05:20 42:30", bids("1"));
        click(done, R.id.btn_home);
        follow(done, PlayChoice.class);
    }

    @Test
    public void jodiChecksAmountsBalanceAndBoxesAndShowsPlayAfterABackEndRefusal() throws Exception {
        // Balance 1010 with an existing jodi bid of 10 on 77; the 77 bid counts toward the
        // 100-number limit.
        PlayJodi jodi = play(choice(1010, "1", "jodi", "", "77", "10"), R.id.play, PlayJodi.class);
        box(jodi, 7).setText("5");
        // Amounts under 10 are refused and the message names the box's number.
        assertEquals("Minimum Bid Amount Should be 10 at 07", refusal(jodi, R.id.play));
        box(jodi, 7).setText("");
        assertEquals(string(R.string.No_Numbers_are_Selected), refusal(jodi, R.id.play));
        box(jodi, 1).setText("1001");
        assertEquals(string(R.string.Insufficient_Points), refusal(jodi, R.id.play));
        for (int i = 0; i < 100; i++) box(jodi, i).setText("10");
        // All 100 boxes plus the existing 77 bid make 101 numbers, over the limit of 100 the
        // dialog message states.
        assertEquals(string(R.string.Max_Jodi_Reached), refusal(jodi, R.id.play));
        assertTrue(dialog(R.id.message).contains("upto 100 numbers for a game. Your current count is 101"));

        // Spends the balance directly on the back end, so the screen's own balance check still
        // passes and only the server refuses.
        call("placeBid.php", phone, "1", "jodi", "", "88", "995");
        for (int i = 1; i < 100; i++) box(jodi, i).setText("");
        click(jodi, R.id.play);
        waitFor(() -> "Insufficient Balance".equals(toast()));
        // After the back end refuses, the play button is shown again so the player can retry.
        assertEquals(View.VISIBLE, shown(jodi, R.id.play));
    }

    @Test
    public void ntonRangeIsListedTrimmedAndPlaced() throws Exception {
        PlayNtoN nton = play(choice(1000), R.id.play3, PlayNtoN.class);
        type(nton, R.id.frm, "10");
        type(nton, R.id.to, "14");
        type(nton, R.id.amt, "20");
        click(nton, R.id.add);
        RecyclerView list = nton.findViewById(R.id.recycler);
        advance(1000);
        // Numbers 10 to 14 inclusive make five rows at 20 each, so the total is 5 × 20 = 100.
        assertEquals("100", texts(nton, R.id.total));
        assertEquals(5, list.getChildCount());
        assertEquals("10 20", texts(list.getChildAt(0), R.id.cnt1, R.id.cnt2));
        View remove = list.getChildAt(0).findViewById(R.id.l3);
        remove.performClick();
        // Only the row for 10 goes, so the total drops by 20 to 80.
        remove.performClick(); // a second tap before the rows are bound again removes nothing more
        advance(1000);
        assertEquals("80", texts(nton, R.id.total));

        placed(nton, R.id.play);
        // The bids stored under kind "3" are the four numbers left in the list.
        assertEquals("11:20 12:20 13:20 14:20", bids("3"));
    }

    @Test
    public void ntonChecksFieldsAmountRangeBoxesAndBalanceAndRemovesAll() throws Exception {
        PlayNtoN nton = play(choice(1010, "1", "jodi", "nton", "50", "10"), R.id.play3, PlayNtoN.class);
        // Each step is from, to, amount, then the expected refusal; the add checks are met in this
        // order.
        String[][] steps = {{"", "", "", string(R.string.Please_enter_first_number)}, {"0", "", "", string(R.string.Please_enter_last_number)},
                {"0", "99", "", string(R.string.Please_enter_amount)}, {"0", "99", "5", "Min amount 10"},
                {"20", "20", "10", string(R.string.First_number_should_be_lesser_than_last_number)}};
        for (String[] step : steps) {
            type(nton, R.id.frm, step[0]);
            type(nton, R.id.to, step[1]);
            type(nton, R.id.amt, step[2]);
            assertEquals(step[3], refusal(nton, R.id.add));
        }
        assertEquals(string(R.string.Add_some_numbers_before_bidding), refusal(nton, R.id.play));
        type(nton, R.id.frm, "0");
        type(nton, R.id.to, "99");
        click(nton, R.id.add);
        // Range 0–99 at the amount 10 still typed is 100 numbers, which with the existing nton bid
        // passes the limit.
        assertEquals(string(R.string.Max_Jodi_Reached), refusal(nton, R.id.play));
        type(nton, R.id.to, "2");
        type(nton, R.id.amt, "400");
        click(nton, R.id.add);
        // Adding 0–2 at 400 costs 1200 on top of the 0–99 rows, more than the balance.
        assertEquals(string(R.string.Insufficient_Points), refusal(nton, R.id.play));

        click(nton, R.id.remove_all);
        // Remove all restarts the screen, so the new instance is followed and its empty list shows
        // loading2.
        nton = follow(nton, PlayNtoN.class);
        advance(1000);
        assertEquals("0", texts(nton, R.id.total));
        assertEquals(View.VISIBLE, shown(nton, R.id.loading2));
    }

    @Test
    public void crossPairsAndHarupDigitsArePreviewedPlacedAndListed() throws Exception {
        PlayOther other = play(choice(1000), R.id.play2, PlayOther.class);
        type(other, R.id.bx1, "112");
        type(other, R.id.bx33, "10");
        click(other, R.id.checkBox);
        advance(1000);
        // Digits 1, 1 and 2 give only the pairs 12 and 21 in the preview, so pv2 stays hidden and
        // the total is 2 × 10 = 20.
        assertEquals("Crossing : 12 x 12 12 21 20", texts(other, R.id.help, R.id.pv0, R.id.pv1, R.id.total));
        assertEquals(View.GONE, shown(other, R.id.pv2));
        ScreenBidsPlaced done = placed(other, R.id.play1);
        assertEquals("12:10 21:10", bids("2"));

        click(done, R.id.btn_home);
        other = play(follow(done, PlayChoice.class), R.id.play2, PlayOther.class);
        // Reopened, the screen lists the stored cross bid as a jodi row.
        assertEquals("jodi (cross) 12 10", texts(rows(other).getChildAt(0), R.id.cnt1, R.id.cnt2, R.id.cnt3));
        click(other, R.id.radia_id1);
        // The radio button switches to Harup: the cross panel and its play button hide, and play2
        // places the Harup bids.
        assertEquals(View.GONE, shown(other, R.id.cross));
        assertEquals(View.GONE, shown(other, R.id.play1));
        type(other, R.id.ha3, "20");
        type(other, R.id.hb7, "30");
        advance(1000);
        assertEquals("50", texts(other, R.id.total));
        placed(other, R.id.play2);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null); // the other of the Andar and Bahar replies opens it again
        // Harup digits are stored under kind "2" too: Andar 3 as "3" and Bahar 7 as "07".
        assertEquals("07:30 12:10 21:10 3:20", bids("2"));
    }

    @Test
    public void crossAndHarupCheckTheirInputAndShowTheirOwnPlayAfterABackEndRefusal() throws Exception {
        PlayOther other = play(choice(1020, "1", "jodi", "cross", "55", "10", "1", "harup", "Andar", "5", "10"), R.id.play2, PlayOther.class);
        // Each step is the digits, the amount, then the expected refusal of the Cross play button.
        String[][] cross = {{"12", "", string(R.string.Amount_is_not_entered)}, {"12", "5", string(R.string.Minmum_Should) + " 10"},
                {"", "10", string(R.string.No_numbere_are_selected)}, {"0123456789", "10", string(R.string.Max_Jodi_Reached)},
                {"12", "1000", string(R.string.Insufficient_Points)}};
        for (String[] step : cross) {
            type(other, R.id.bx1, step[0]);
            type(other, R.id.bx33, step[1]);
            assertEquals(step[2], refusal(other, R.id.play1));
        }
        click(other, R.id.radia_id1);
        int[] harup = new int[20]; // ha0-ha9 (Andar), hb0-hb9 (Bahar)
        // The twenty Harup boxes are found by name: index 0–9 gives ha0–ha9, 10–19 gives hb0–hb9.
        for (int i = 0; i < 20; i++) harup[i] = other.getResources().getIdentifier((i < 10 ? "ha" : "hb") + i % 10, "id", other.getPackageName());
        // Step "12" fills hb2, so the minimum message names "B 2"; step "all" fills every box,
        // passing the Harup limit.
        String[][] steps = {{"12", "3", string(R.string.Minmum_Should) + " 5 at B 2"}, {"12", "", string(R.string.Please_Enter_Values)},
                {"1", "5000", string(R.string.Insufficient_Points)}, {"all", "5", string(R.string.Max_Harup_Reached)}};
        for (String[] step : steps) {
            for (int i = 0; i < 20; i++) type(other, harup[i], step[0].equals("all") || step[0].equals("" + i) ? step[1] : "");
            assertEquals(step[2], refusal(other, R.id.play2));
        }

        call("placeBid.php", phone, "1", "harup", "Bahar", "09", "995");
        for (int i = 0; i < 20; i++) type(other, harup[i], i == 1 ? "10" : "");
        click(other, R.id.play2);
        waitFor(() -> "Insufficient Balance".equals(toast()));
        assertEquals(View.VISIBLE, shown(other, R.id.play2));
        // After the refusal only the Harup play button comes back; the Cross one stays hidden in
        // Harup mode.
        assertEquals(View.GONE, shown(other, R.id.play1));
    }

    @Test
    public void playScreensThatCannotReachTheBackEndSaySoOnceAndShowPlayAgain() throws Exception {
        PlayChoice choice = choice(1000);
        Activity[] screens = {play(choice, R.id.play, PlayJodi.class), play(choice, R.id.play3, PlayNtoN.class), play(choice, R.id.play2, PlayOther.class)};
        int[] plays = {R.id.play, R.id.play, R.id.play1}, opens = {R.id.play, R.id.play3, R.id.play2};
        box(screens[0], 5).setText("20");
        type(screens[1], R.id.frm, "10");
        type(screens[1], R.id.to, "12");
        type(screens[1], R.id.amt, "20");
        click(screens[1], R.id.add);
        type(screens[2], R.id.bx1, "12");
        type(screens[2], R.id.bx33, "10");
        // The inputs are set first so that each press passes the screen's own checks and reaches
        // the network.
        offline();
        for (int i = 0; i < 3; i++) {
            Activity play = screens[i];
            int button = plays[i];
            ShadowToast.reset();
            press(play, button);
            assertEquals(View.GONE, shown(play, button));
            waitFor(() -> shown(play, button) == View.VISIBLE);
            // Each failed placement toasts Network_Error once and brings the play button back.
            assertEquals(string(R.string.Network_Error), toast());
        }
        // the balance, the bid lists and the game list: each failed request reported, not sent again at once
        ShadowToast.reset();
        screens[2].onBackPressed();
        choice = follow(screens[2], PlayChoice.class);
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
        // Reopening each play screen offline fails its bid list request, and each failure is
        // toasted.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            click(choice, opens[i]);
            follow(choice, screens[i].getClass());
            waitFor(() -> string(R.string.Network_Error).equals(toast()));
        }
        ShadowToast.reset();
        choice.onBackPressed();
        PlayGame list = follow(choice, PlayGame.class);
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
        // The list's spinner is hidden even when its request fails.
        assertEquals(View.GONE, shown(list, R.id.loading1));
    }

    @Test
    public void playScreensTickNoMoreOnceDestroyed() throws Exception {
        PlayChoice choice = choice(1000);
        Activity[] screens = {choice, play(choice, R.id.play, PlayJodi.class), play(choice, R.id.play3, PlayNtoN.class), play(choice, R.id.play2, PlayOther.class)};
        // Destroying each screen must stop its tick; the end time moved into the past would
        // otherwise send each one to the game list on the next tick.
        for (Activity screen : screens) new Instrumentation().callActivityOnDestroy(screen);
        prefs().edit().putString("PlayEndTime", "00:00:02").commit();
        advance(1000);
        for (Activity screen : screens) assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void bidsAreListedAndDeletedOneTickedOrAllAfterConfirmationAndRefunded() throws Exception {
        // Four jodi bids of 10 each, so the player starts with 1000 − 40 = 960 available.
        PlayJodi jodi = play(choice(1000, "1", "jodi", "", "01 02 03 04", "10 10 10 10"), R.id.play, PlayJodi.class);
        assertEquals(4, rows(jodi).getChildCount());
        assertEquals("01 10", texts(rows(jodi).getChildAt(0), R.id.cnt2, R.id.cnt3));
        assertEquals(View.GONE, shown(jodi, R.id.loading));
        rows(jodi).getChildAt(0).findViewById(R.id.l3).performClick();
        assertEquals(string(R.string.Delete_Bid), dialog(R.id.title));
        confirm();
        assertEquals(string(R.string.Deleted), toast());
        // A deletion returns to the bet type screen once the back end replies.
        PlayChoice choice = waitAndFollow(jodi, PlayChoice.class);
        assertEquals("02:10 03:10 04:10", bids("1"));
        // One refunded bid: 960 + 10 = 970.
        assertEquals("970", prefs().getString("Balance", ""));

        jodi = play(choice, R.id.play, PlayJodi.class);
        rows(jodi).getChildAt(0).findViewById(R.id.chk).performClick();
        advance(1000);
        // The delete-all button only shows after a bid is ticked, and only after a tick has run.
        assertEquals(View.VISIBLE, shown(jodi, R.id.delete_all));
        assertEquals(string(R.string.Delete_Selected_Bids), refusal(jodi, R.id.delete_all));
        confirm();
        choice = waitAndFollow(jodi, PlayChoice.class);
        assertEquals("03:10 04:10", bids("1"));

        jodi = play(choice, R.id.play, PlayJodi.class);
        // The header check box selects every remaining bid.
        click(jodi, R.id.chk);
        click(jodi, R.id.delete_all);
        confirm();
        choice = waitAndFollow(jodi, PlayChoice.class);
        assertEquals("", bids("1"));
        advance(1000);
        // All four bids refunded brings the balance back to 960 + 40 = 1000.
        assertEquals("₹1000", texts(choice, R.id.bal));
    }

    @Test
    public void deletingABidWhenTheBackEndCantBeReachedSaysSo() throws Exception {
        PlayJodi jodi = play(choice(1000, "1", "jodi", "", "01", "10"), R.id.play, PlayJodi.class);
        offline();
        rows(jodi).getChildAt(0).findViewById(R.id.l3).performClick();
        confirm();
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
    }

    @Test
    public void selectAllAfterTickingThenUntickingABidKeepsThatBidOnEachPlayScreen() throws Exception {
        // Two bids each of jodi, nton and cross kinds, so each play screen lists two rows.
        PlayChoice choice = choice(1000, "1", "jodi", "", "01 02", "10 10", "1", "jodi", "nton", "11 12", "10 10",
                "1", "jodi", "cross", "21 22", "10 10");
        choice = deleteAllButFirst(play(choice, R.id.play, PlayJodi.class));
        choice = deleteAllButFirst(play(choice, R.id.play3, PlayNtoN.class));
        deleteAllButFirst(play(choice, R.id.play2, PlayOther.class));
        // Only the first bid of each kind survives, so each screen's select-all honoured the later
        // untick.
        assertEquals("01:10 11:10 21:10", bids("1") + " " + bids("3") + " " + bids("2"));
    }

    /** Ticks the first bid, selects all with the header box, unticks the first bid and deletes the selected ones. */
    PlayChoice deleteAllButFirst(Activity play) {
        // The first row's check box is found once and used twice, so the later untick hits the
        // same row.
        View first = rows(play).getChildAt(0).findViewById(R.id.chk);
        first.performClick();
        // Select-all after a manual tick must still leave a later untick of that row in effect.
        click(play, R.id.chk);
        first.performClick();
        click(play, R.id.delete_all);
        confirm();
        return waitAndFollow(play, PlayChoice.class);
    }
}
