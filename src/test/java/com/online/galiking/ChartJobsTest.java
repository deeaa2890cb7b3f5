/*
 * Drives the home screen into the bid chart (ChartPlay) and the result chart (ChartResult) under
 * Robolectric, and checks their totals, each cell's bid list, the date range and the game filter
 * against the player's bids and the back end's results. Each test builds a player through
 * AppTestBase, taps a button, follows the started screen and waits for its data before asserting.
 * pickDate and cellBids open a dialog and act on it or return its content. months, row and day
 * work out expected values from today's date, so the assertions hold whether or not the range
 * crosses a month boundary.
 */
package com.online.galiking;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.online.galiking.Activities.Activity_Helper;
import com.online.galiking.Activities.Activity_Home;
import com.online.galiking.Activities.ChartPlay;
import com.online.galiking.Activities.ChartResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The bid chart and the result chart. */
public class ChartJobsTest extends AppTestBase {

    /** Picks the day {@code daysAgo} in the date dialog that a tap on the field opens. */
    void pickDate(Activity screen, int field, int daysAgo) {
        click(screen, field);
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero while LocalDate's getMonthValue runs 1 to 12,
        // so March (3) is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the OK button posted, so the screen has reacted to the new
        // date before the caller follows or reads it.
        advance(0);
    }

    /** Taps a chart cell and gives the list of bids its bottom sheet shows. */
    RecyclerView cellBids(View cell) {
        cell.performClick();
        advance(0);
        // The latest dialog is the bottom sheet this click opened, so nothing else may open a
        // dialog in between.
        return ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
    }

    @Test
    public void bidChartTotalsTheChosenGameAndDateAndListsACellsBidsOfThatGame() throws Exception {
        Activity_Home home = player(newPhone(), 1000, "1", "jodi", "", "05 42", "20 10", "1", "jodi", "cross", "05", "30",
                "1", "harup", "Andar", "3", "15", "1", "harup", "Bahar", "07", "25", "2", "jodi", "", "05", "40");
        click(home, R.id.bidchart);
        ChartPlay chart = follow(home, ChartPlay.class);
        Spinner game = chart.findViewById(R.id.placename);
        waitFor(() -> game.getAdapter() != null);
        ViewGroup grid = chart.findViewById(R.id.jodiinflator);
        assertEquals("DISAWAR " + Activity_Helper.indate(LocalDate.now().toString()), game.getSelectedItem() + " " + texts(chart, R.id.from));
        // Cell 05 of the first row holds the game-1 bids 20 (from "05 42") and 30 (the cross on
        // 05), which makes 50; l2 is that row's total, also 50.
        assertEquals("50 50", texts(grid.getChildAt(0), R.id.c5, R.id.l2));
        assertEquals("10 10", texts(grid.getChildAt(4), R.id.c2, R.id.l2));
        // The game-1 jodi amounts 20, 10 and 30 sum to the 60 in tj, the harup amounts 15 and 25
        // sum to the 40 in th, and tp is their 100.
        assertEquals("15 15 25 25 60 40 100", texts(chart, R.id.a3, R.id.a10, R.id.b7, R.id.b10, R.id.tj, R.id.th, R.id.tp));

        // Cell 05 lists its two bids; child 1 is the cross bid of 30.
        RecyclerView list = cellBids(grid.getChildAt(0).findViewById(R.id.c5));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("jodi\ncross 05\n₹30", texts(list.getChildAt(1), R.id.cnt2, R.id.cnt3));
        // Bahar 07 has the single harup bid of 25.
        assertEquals(1, cellBids(chart.findViewById(R.id.b7)).getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().dismiss();

        // Choosing the second game in the spinner recomputes the grid in the same screen; only the
        // game-2 jodi bid of 40 on 05 remains.
        game.setSelection(1);
        advance(0);
        assertEquals("40 0 40 0 40", texts(grid.getChildAt(0), R.id.c5) + " " + texts(chart, R.id.a3, R.id.tj, R.id.th, R.id.tp));
        assertEquals(1, cellBids(grid.getChildAt(0).findViewById(R.id.c5)).getAdapter().getItemCount());
        // A cell with no bids opens an empty list, and the sheet's loading view stays visible.
        assertEquals(0, cellBids(chart.findViewById(R.id.a3)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.loading).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        pickDate(chart, R.id.from, 1);
        // A new date starts a fresh ChartPlay, which has to be followed and waited on again; there
        // are no bids yesterday, so the totals are 0.
        ChartPlay yesterday = follow(chart, ChartPlay.class);
        waitFor(() -> ((Spinner) yesterday.findViewById(R.id.placename)).getAdapter() != null);
        assertEquals(Activity_Helper.indate(LocalDate.now().minusDays(1).toString()) + " 0 0", texts(yesterday, R.id.from, R.id.tp, R.id.a3));
    }

    @Test
    public void resultChartShowsMonthsAndDaysOfTheDefaultOrChosenRangeForTheChosenGames() throws Exception {
        // Drops game 5's result under key "2", so the day-2 row checked at the end shows "-" in
        // that game's column.
        backendData(data -> data.getAsJsonObject("results").getAsJsonObject("2").remove("5"));
        Activity_Home home = player(newPhone(), 100);
        click(home, R.id.viewall);
        ChartResult chart = follow(home, ChartResult.class);
        waitFor(() -> chart.findViewById(R.id.loading1).getVisibility() == View.GONE);
        ViewGroup table = chart.findViewById(R.id.ntcontainer);
        // Six days ago through today is 7 day rows, plus one header for each month they fall in.
        assertEquals(7 + months(6, 0), table.getChildCount()); // a month header, then a row a day
        View head = table.getChildAt(0);
        LocalDate first = LocalDate.now().minusDays(6);
        assertEquals(Activity_Helper.in_month(String.format("%02d", first.getMonthValue())) + " - " + first.getYear()
                + " DISAWAR GALI FARIDABAD GAZIYABAD", texts(head, R.id.heading, R.id.cnt0, R.id.cnt1, R.id.cnt2, R.id.cnt3));
        // Only four games are shown by default, so the fifth column is hidden.
        assertEquals(View.GONE, head.findViewById(R.id.cnt4).getVisibility());
        assertEquals(Activity_Helper.indate(first.toString()) + " " + Activity_Helper.indate(LocalDate.now().toString()), texts(chart, R.id.from, R.id.to));
        assertEquals(day(1) + " 45 08 91 62", row(table, 1));

        pickDate(chart, R.id.from, 3);
        pickDate(chart, R.id.to, 2);
        click(chart, R.id.search);
        // Three days ago through two days ago is 2 day rows, plus the month headers.
        waitFor(() -> table.getChildCount() == 2 + months(3, 2));
        click(chart, R.id.filter);
        Dialog sheet = ShadowDialog.getLatestDialog();
        CheckBox box0 = sheet.findViewById(R.id.chk0), box4 = sheet.findViewById(R.id.chk4);
        assertEquals("DISAWAR true DELHI BAZAR false", box0.getText() + " " + box0.isChecked() + " " + box4.getText() + " " + box4.isChecked());
        // There is no sixth game, so its box is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.chk5).getVisibility());
        box0.performClick();
        box4.performClick();
        sheet.findViewById(R.id.submit).performClick();
        // Unticking DISAWAR and ticking DELHI BAZAR leaves games 2 to 5, stored as "2;3;4;5;".
        assertEquals("2;3;4;5;", prefs().getString("gamestodisplay", ""));
        assertEquals(day(3) + " 38 65 11 94", row(table, 3));
        assertEquals(day(2) + " 70 24 89 -", row(table, 2));
    }

    @Test
    public void chartsSayWhenTheBackEndCantBeReached() throws Exception {
        Activity_Home home = player(newPhone(), 100);
        offline();
        click(home, R.id.viewall);
        ChartResult chart = follow(home, ChartResult.class);
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
        assertEquals(View.GONE, chart.findViewById(R.id.loading1).getVisibility());
        // Clears the first toast so the next wait has to see a new Network_Error toast from the
        // bid chart.
        ShadowToast.reset();
        click(chart, R.id.bidchart);
        follow(chart, ChartPlay.class);
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
    }

    @Test
    public void monthHeadingsSpellEveryMonth() {
        assertEquals("JANUARY FEBRUARY DECEMBER", Activity_Helper.in_month("01") + " " + Activity_Helper.in_month("02") + " " + Activity_Helper.in_month("12"));
    }

    /** The number of months the days from {@code from} to {@code to} days ago fall in (one or two). */
    static int months(int from, int to) {
        // Only the month values are compared; the ranges used are a few days long, so equal months
        // mean the same month.
        return LocalDate.now().minusDays(from).getMonthValue() == LocalDate.now().minusDays(to).getMonthValue() ? 1 : 2;
    }

    /** The table's row of the day {@code daysAgo}: its date, weekday and the shown games' results. */
    static String row(ViewGroup table, int daysAgo) {
        for (int i = 0; i < table.getChildCount(); i++) // a month header shows the year in its date
            if (texts(table.getChildAt(i), R.id.date).equals(day(daysAgo).substring(0, 5)))
                return texts(table.getChildAt(i), R.id.date, R.id.day, R.id.cnt0, R.id.cnt1, R.id.cnt2, R.id.cnt3);
        // A missing row gives this text, so the assertion fails showing the expected row rather
        // than throwing.
        return "no row";
    }

    /** A row's date and weekday as the chart shows them ("dd/MM Mon"). */
    static String day(int daysAgo) {
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        // The first five characters of indate are "dd/MM"; "%tA" gives the full weekday name in
        // the default locale, cut to three letters, for example "Monday" becomes "Mon".
        return Activity_Helper.indate(day.toString()).substring(0, 5) + " " + String.format("%tA", day).substring(0, 3);
    }
}
