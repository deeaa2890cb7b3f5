/*
 * Tests the support chat against the Firebase database and storage. Each test seeds nodes with
 * put, opens Chat through the home screen's contact us, then checks the rows the adapter binds,
 * what the app writes back under Chats, Notifications, Online and FCM, and the intents it starts.
 * Messages are "sender;state;text" strings keyed by a 14-digit time plus one digit, and presence
 * values are "time;peer;state". The helpers idle the main looper after each write or click, so the
 * database listeners have run before anything is asserted. A temporary storage directory is set
 * for each test, and uploads and downloads are checked as files in it.
 */
package com.online.galiking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.online.galiking.Activities.Activity_Helper;
import com.online.galiking.Activities.Activity_Home;
import com.online.galiking.Activities.Chat;
import com.online.galiking.Activities.HistoryPassbook;
import com.online.galiking.Adapters.Chat_Adapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/** The support chat over the Firebase stand-ins, reached from the side menu's contact us. */
public class ChatTest extends AppTestBase {
    /**
     * A new phone number for each test instance keeps one test's Chats, Online and Notifications
     * paths apart from another's.
     */
    final String phone = newPhone(), name = "Ravi";
    File storage;

    @Before
    public void emptyStorage() throws IOException {
        // A new directory for each test, so files from one upload never satisfy another test's
        // checks.
        storage = Files.createTempDirectory("storage").toFile();
        System.setProperty("firebase.storage.dir", storage.getPath());
    }

    @After
    public void clearStorage() {
        // Clears the property so it does not carry over into tests that never set it.
        System.clearProperty("firebase.storage.dir");
    }

    /** Writes into the stand-in database as the admin's app would. */
    static void put(String path, String value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        // Idling runs the app's listeners on this write before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in database's value at path: a String, a map of children, or null. */
    static Object get(String path) {
        // A one-element array lets the anonymous listener store the value; it stays null if the
        // read is cancelled.
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // Without idling, the single-value event would not yet have been delivered and null would
        // be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> chats() {
        Object node = get("Chats/" + phone);
        // An absent node reads as an empty map, so callers can count and iterate it without a null
        // check.
        return node == null ? new TreeMap<>() : (Map<String, Object>) node;
    }

    /** The time now as the admin's app writes it, out of a minute's last second so the app reads it in the same minute. */
    static String now() throws InterruptedException {
        while (Activity_Helper.genDate("ss").compareTo("59") >= 0) Thread.sleep(100);
        // The loop waits out second 59, so a stamp such as ...143058 leaves at least a second
        // before the minute changes while the app reads it.
        return Activity_Helper.genDate("yyyyMMddHHmmss");
    }

    Chat openChat() throws Exception {
        return openChat(home(phone, name));
    }

    /** The side menu's contact us, open to the chat because the back end's Content sets enablechat to "Y". */
    Chat openChat(Activity_Home home) {
        click(home, R.id.contactus);
        Chat chat = follow(home, Chat.class);
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** Message row {@code position} as the list builds it: a holder of its view type, bound. */
    @SuppressWarnings("unchecked")
    static View row(Chat chat, int position) {
        RecyclerView list = chat.findViewById(R.id.chat_container);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Builds and binds a holder directly, so any position can be checked without layout or
        // scrolling bringing it on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static int count(Chat chat) {
        return ((RecyclerView) chat.findViewById(R.id.chat_container)).getAdapter().getItemCount();
    }

    /** The next screen the app started for {@code what} (a class name or an action), past any others (the permission request). */
    static Intent next(String what) {
        // Started screens are consumed in order and non-matching ones are dropped, so a later call
        // will not see them.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (what.equals(intent.getAction()) || intent.getComponent() != null && what.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + what);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int icon(View view, int id) {
        ImageView image = view.findViewById(id);
        // 0 when there is no drawable, so assertions can compare the result with resource ids.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    void type(Chat chat, String text) {
        ((EditText) chat.findViewById(R.id.text)).setText(text);
        click(chat, R.id.send);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String presence() {
        return (String) get("Online/" + phone + "/" + phone);
    }

    /** The file the user's "[type]" message names, once the "File Sent" toast has shown. */
    String sentFile(String type) {
        // The message is written only after the upload finishes, so the toast is awaited before
        // reading Chats.
        waitFor(() -> "File Sent".equals(ShadowToast.getTextOfLatestToast()));
        for (Object value : chats().values()) {
            if (value.toString().startsWith(name + ";1;[" + type + "]")) {
                // Strips the "Ravi;1;[JPEG]" prefix and leaves only the file name.
                return value.toString().substring((name + ";1;[" + type + "]").length());
            }
        }
        throw new AssertionError("no [" + type + "] message in " + chats());
    }

    static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 640×480 image encoded by ImageIO gives real JPEG bytes to upload and recompress.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void openShowsHistoryInKeyOrderWithPresenceAndClearsTheBadge() throws Exception {
        // Keys sort by their 14-digit time, so "Hi there", though written second, comes first at
        // 09:30.
        put("Chats/" + phone + "/202401011415302", "Admin;3;How can we help?");
        put("Chats/" + phone + "/202401010930001", name + ";1;Hi there");
        put("Notifications/" + phone + "/202401011415302", "Admin;3;How can we help?");
        put("Online/Admin/Admin", "20240101093000;0;1");
        Activity_Home home = home(phone, name);
        // The one Notifications entry shows as a badge of 1 on the home screen.
        assertEquals("1", text(home, R.id.chattxt));
        assertEquals(View.VISIBLE, home.findViewById(R.id.chattxt).getVisibility());
        // Saved before the chat opens; opening copies it to FCM/phone, as checked below.
        prefs().edit().putString("user_fcm_token", "token-1").apply();

        Chat chat = openChat(home);
        assertEquals(2, count(chat));
        View mine = row(chat, 0), theirs = row(chat, 1);
        assertEquals("Hi there", text(mine, R.id.message));
        assertEquals("9:30 AM", text(mine, R.id.time));
        assertEquals(R.drawable.tick1, icon(mine, R.id.seen));
        assertEquals("Admin", text(theirs, R.id.username));
        assertEquals("How can we help?", text(theirs, R.id.message));
        assertEquals("2:15 PM", text(theirs, R.id.time));
        // The admin's Online time 20240101093000 is long past, so the header shows it as a date
        // and time rather than "Online".
        assertEquals("01/01/2024 at 9:30 AM", text(chat, R.id.online));
        assertEquals("token-1", get("FCM/" + phone));

        click(chat, R.id.back);
        // Back starts a new home screen, and its badge is hidden because opening the chat cleared
        // the notification.
        Activity_Home back = open(Activity_Home.class, next(Activity_Home.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, back.findViewById(R.id.chattxt).getVisibility());
        new Instrumentation().callActivityOnDestroy(chat); // as Android ends the finished chat
        put("Chats/" + phone + "/202401011500003", "Admin;1;Still there?");
        // The state stays 1 because the destroyed chat no longer marks incoming messages 3, unlike
        // an open one.
        assertEquals("Admin;1;Still there?", get("Chats/" + phone + "/202401011500003")); // not read by the closed chat
    }

    @Test
    public void sendWritesTheMessageAndNotificationAndTheBotAnswers() throws Exception {
        Chat chat = openChat();
        type(chat, "Need help");
        // One send writes the same "name;1;text" value under both Chats and Notifications.
        assertEquals(List.of(name + ";1;Need help"), new ArrayList<>(chats().values()));
        assertEquals(List.of(name + ";1;Need help"), new ArrayList<>(((Map<?, ?>) get("Notifications/" + phone)).values()));
        assertEquals("", text(chat, R.id.text));
        assertEquals(1, count(chat));
        assertEquals("Need help", text(row(chat, 0), R.id.message));

        // Sending with the field empty writes nothing.
        click(chat, R.id.send);
        assertEquals(1, chats().size());

        type(chat, "Hello");
        assertEquals(2, chats().size());
        // The bot's reply arrives after a delay; 1000 ms is enough for the reply to "Hello",
        // written with state 3.
        advance(1000);
        assertTrue(chats().containsValue("Admin;3;Hello " + name + ", how can we help you?"));
        // Row 2 is the third message after "Need help" and "Hello".
        assertEquals("Hello " + name + ", how can we help you?", text(row(chat, 2), R.id.message));
    }

    @Test
    public void emojiButtonSwapsTheKeyboardForThePickerAndInserts() throws Exception {
        Chat chat = openChat();
        InputMethodManager keyboard = chat.getSystemService(InputMethodManager.class);
        ((EditText) chat.findViewById(R.id.text)).setText("Hi ");
        ((EditText) chat.findViewById(R.id.text)).setSelection(3);
        // With the cursor at 3, the chosen emoji is inserted after "Hi ".
        click(chat, R.id.emoji1);
        // Gives the picker's delayed showing time to run once the keyboard is hidden.
        advance(300);
        assertEquals(View.GONE, chat.findViewById(R.id.emoji1).getVisibility());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        GridView picker = picker();
        assertTrue(picker.isShown());

        picker.performItemClick(null, 0, 0);
        assertEquals("Hi \uD83D\uDE00", text(chat, R.id.text));

        // The second emoji button swaps back: the keyboard shows and the picker hides.
        click(chat, R.id.emoji2);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(picker.isShown());
    }

    static GridView picker() {
        // The picker lives in its own window, so every window's root view is searched rather than
        // the activity's own views.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            GridView grid = find(root);
            if (grid != null) return grid;
        }
        throw new AssertionError("no emoji picker shown");
    }

    /**
     * A depth-first search that returns the first GridView found, or null.
     */
    static GridView find(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = find(((ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

    @Test
    public void imagePickedIsUploadedAndSentAndReceivedOnesDownload() throws Exception {
        Chat chat = openChat();
        click(chat, R.id.attach);
        click(ShadowDialog.getLatestDialog(), R.id.file);
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        // The app starts a chooser for result code 3 that wraps the OPEN_DOCUMENT image request in
        // EXTRA_INTENT.
        assertEquals(3, asked.requestCode);
        Intent pick = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        byte[] picture = jpeg();
        // Registers the JPEG bytes so the app can open the picked content uri.
        shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Presence state 4 is written while the image uploads and goes back to 1 once it is done.
        assertTrue(presence().endsWith(";Admin;4"));
        String file = sentFile("JPEG");
        // The uploaded name is the phone, an underscore, 14 digits and ".jpg".
        assertTrue(file.matches(phone + "_\\d{14}\\.jpg"));
        assertTrue(new File(storage, "Chats/" + file).isFile());
        File copy = new File(chat.getFilesDir() + file);
        assertTrue(copy.isFile());
        // A different length from the picked bytes shows that the app recompressed the image
        // before keeping it.
        assertNotEquals(picture.length, copy.length()); // compressed where it lies
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The upload's progress dialog was the latest dialog and is dismissed once the upload
        // finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(presence().endsWith(";Admin;1"));

        View image = row(chat, 0);
        image.findViewById(R.id.message).performClick();
        // Tapping the image opens it through the app's content provider; share below wraps
        // ACTION_SEND in a chooser with the same uri.
        Intent view = next(Intent.ACTION_VIEW);
        assertEquals("image/*", view.getType());
        assertTrue(view.getData().toString().startsWith("content://com.online.galiking.provider/"));
        image.findViewById(R.id.share).performClick();
        Intent share = next(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The file must be in storage before the message naming it arrives, so the app's download
        // can find it.
        new File(storage, "Chats").mkdirs();
        Files.write(new File(storage, "Chats/admin_pic.jpg").toPath(), jpeg());
        put("Chats/" + phone + "/202612312359591", "Admin;1;[JPEG]admin_pic.jpg");
        assertEquals("Admin", text(row(chat, 1), R.id.username));
        waitFor(() -> new File(chat.getFilesDir() + "admin_pic.jpg").isFile());
    }

    @Test
    public void voiceNoteRecordsPlaysDeletesAndSendsAndReceivedOnesPlay() throws Exception {
        Chat chat = openChat();
        click(chat, R.id.attach);
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet, R.id.audio);
        // The audio option swaps the sheet's selection part for the recording part.
        assertEquals(View.GONE, sheet.findViewById(R.id.selectpart).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.recpart).getVisibility());

        click(sheet, R.id.recrd);
        // Presence state 3 is written while recording.
        assertTrue(presence().endsWith(";Admin;3"));
        assertEquals(R.drawable.chat_stop, icon(sheet.findViewById(R.id.recpart), R.id.recrd));
        advance(2000);
        assertEquals("00:02", text(sheet.findViewById(R.id.recpart), R.id.timer));
        click(sheet, R.id.recrd);
        assertEquals("Manage", text(sheet.findViewById(R.id.recpart), R.id.timer));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rec_send).getVisibility());
        // What the device's recorder would have written (Robolectric's writes nothing)
        File note = new File(prefs().getString("AudioFilePath", ""));
        // Writes the file at the path the app saved in prefs and registers a 3000 ms length, so
        // playback ends after the advance below.
        Files.write(note.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        click(sheet, R.id.rec_play);
        assertEquals("Playing", text(sheet.findViewById(R.id.recpart), R.id.timer));
        advance(3000);
        assertEquals("Manage", text(sheet.findViewById(R.id.recpart), R.id.timer));
        // Tapping record while in "Manage" deletes the note and resets the sheet.
        click(sheet, R.id.recrd);
        assertFalse(note.exists());
        assertEquals("Tap to Start Recording", text(sheet.findViewById(R.id.recpart), R.id.timer));
        assertEquals(View.GONE, sheet.findViewById(R.id.rec_send).getVisibility());

        click(sheet, R.id.recrd);
        click(sheet, R.id.recrd);
        // The first note was deleted, so the new recording's path gets bytes of its own before
        // sending.
        Files.write(new File(prefs().getString("AudioFilePath", "")).toPath(), new byte[]{1, 2, 3});
        click(sheet, R.id.rec_send);
        assertFalse(sheet.isShowing());
        String file = sentFile("REC");
        assertTrue(file.matches(phone + "_\\d{14}\\.3gp"));
        assertTrue(new File(storage, "Chats/" + file).isFile());

        new File(storage, "Chats").mkdirs();
        Files.write(new File(storage, "Chats/admin_note.3gp").toPath(), new byte[]{4, 5, 6});
        // Registered under the local copy's path, where playback reads it; 65000 ms shows as
        // "01:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat.getFilesDir() + "admin_note.3gp"), new ShadowMediaPlayer.MediaInfo(65000, 0));
        put("Chats/" + phone + "/202612312359591", "Admin;3;[REC]admin_note.3gp");
        waitFor(() -> new File(chat.getFilesDir() + "admin_note.3gp").isFile());
        View received = row(chat, 1);
        assertEquals(R.drawable.chat_play, icon(received, R.id.play));
        assertEquals("01:05", text(received, R.id.duration));
        received.findViewById(R.id.play).performClick();
        assertEquals(R.drawable.chat_pause, icon(received, R.id.play));
        advance(1000);
        assertEquals("00:01", text(received, R.id.duration));
        SeekBar bar = received.findViewById(R.id.sbar);
        // The bar counts percent of the length: after 1 s of 65 s it reads 1, and after being
        // moved by 49 it is 50, plus 1 s of playing gives 51. 51% of 65000 ms is 33150 ms, shown
        // as "00:33".
        assertEquals(1, bar.getProgress());
        bar.setKeyProgressIncrement(49); // the user moves the bar on to half way
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        advance(1000);
        assertEquals("00:33", text(received, R.id.duration));
        assertEquals(51, bar.getProgress());
    }

    /** A received voice note "noteN.3gp" of this length, already downloaded. */
    void note(Chat chat, int n, int millis) throws IOException {
        // The content does not matter; the length comes from the registered media info.
        Files.write(new File(chat.getFilesDir() + "note" + n + ".3gp").toPath(), new byte[]{1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat.getFilesDir() + "note" + n + ".3gp"), new ShadowMediaPlayer.MediaInfo(millis, 0));
        // The key's last digit is n, so the notes sort in order 1, 2, 3.
        put("Chats/" + phone + "/20261231235959" + n, "Admin;3;[REC]note" + n + ".3gp");
    }

    @Test
    public void voiceNoteRowsTheListNoLongerShowsReleaseTheirPlayers() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the app creates, so their states can be counted at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Chat chat = openChat();
        for (int n = 1; n <= 3; n++) note(chat, n, 5000); // each message builds the list anew
        for (int n = 4; n <= 9; n++) put("Chats/" + phone + "/20261231235959" + n, "Admin;3;Message " + n);
        RecyclerView list = chat.findViewById(R.id.chat_container);
        // Scrolling to the top, the bottom and the top again moves the note rows off screen and
        // back, so their holders are recycled and rebound.
        for (int top : new int[]{0, 8, 0}) {
            list.scrollToPosition(top);
            advance(100);
        }
        // Exactly three players are still not released, one for each note row.
        assertEquals(3, players.stream().filter(p -> shadowOf(p).getState() != ShadowMediaPlayer.State.END).count());
    }

    /** Ticks of voice notes waiting on the main thread. */
    static int ticks() {
        int[] n = {0};
        // Counts queued main-thread messages whose callback is an anonymous class of Chat_Adapter,
        // the voice-note ticks.
        Looper.getMainLooper().dump(line -> n[0] += line.matches(".*callback=" + Chat_Adapter.class.getName() + "\\$\\d.*") ? 1 : 0, "");
        return n[0];
    }

    @Test
    public void playingAnotherVoiceNotePausesTheFirstAndEndsItsTicks() throws Exception {
        Chat chat = openChat();
        note(chat, 1, 60000);
        note(chat, 2, 60000);
        // Both rows are bound once and kept, so their icons show the state each click leaves.
        View first = row(chat, 0), second = row(chat, 1);
        first.findViewById(R.id.play).performClick();
        advance(1000);
        second.findViewById(R.id.play).performClick();
        advance(2000);
        assertEquals(R.drawable.chat_play, icon(first, R.id.play));
        assertEquals(R.drawable.chat_pause, icon(second, R.id.play));
        second.findViewById(R.id.play).performClick();
        advance(1000);
        // After the second note is paused, no adapter tick is left queued.
        assertEquals(0, ticks());
    }

    @Test
    public void incomingIsMarkedReadAndPresenceIsWrittenAndShown() throws Exception {
        put("Chats/" + phone + "/202401011415302", "Admin;1;Are you there?");
        Chat chat = openChat();
        // Opening the chat marks the admin's state-1 message as 3.
        assertEquals("Admin;3;Are you there?", get("Chats/" + phone + "/202401011415302"));
        assertTrue(presence().matches("\\d{14};Admin;1"));

        TextView header = chat.findViewById(R.id.online);
        // now() keeps the time inside the current minute and names this phone as peer: state 1
        // shows "Online", state 2 "Typing...", and another phone "Left the chat".
        put("Online/Admin/Admin", now() + ";" + phone + ";1");
        assertEquals("Online", header.getText().toString());
        put("Online/Admin/Admin", now() + ";" + phone + ";2");
        assertEquals("Typing...", header.getText().toString());
        put("Online/Admin/Admin", now() + ";9000000000;1");
        assertEquals("Left the chat", header.getText().toString());

        chat.onBackPressed();
        // Back writes "Dead" as the peer and returns to the home screen.
        assertTrue(presence().matches("\\d{14};Dead;1"));
        next(Activity_Home.class.getName());
    }

    @Test
    public void adminButtonsSendTheTappedTextAndActivityCommandsOpenTheirScreen() throws Exception {
        Chat chat = openChat();
        // The text after "BTN:" is split on "-", so three labels fill btn1 to btn3 and btn4 stays
        // hidden.
        put("Chats/" + phone + "/202612312359591", "Admin;1;BTN:Yes-No-Later");
        put("Chats/" + phone + "/202612312359594", "Admin;1;BTN:Ok");
        View buttons = row(chat, 0);
        assertEquals("No", text(buttons, R.id.btn2));
        assertEquals(View.VISIBLE, buttons.findViewById(R.id.btn3).getVisibility());
        assertEquals(View.GONE, buttons.findViewById(R.id.btn4).getVisibility());
        RecyclerView list = chat.findViewById(R.id.chat_container);
        // Rebinding one holder of view type 6 to the one-label message has to hide btn2 again, as
        // a recycled row would.
        RecyclerView.ViewHolder reused = list.getAdapter().createViewHolder(list, 6);
        list.getAdapter().bindViewHolder(reused, 0);
        list.getAdapter().bindViewHolder(reused, 1); // the row scrolled on to the next message
        assertEquals("Ok", text(reused.itemView, R.id.btn1));
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.btn2).getVisibility());
        // Tapping a button sends its label, and afterwards Chats holds only that label, so the
        // button messages are gone and the list shows one row.
        buttons.findViewById(R.id.btn2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(name + ";1;No"), new ArrayList<>(chats().values()));
        assertEquals(1, count(chat));

        // An unknown screen name leaves the chat open, while "Passbook" finishes it and starts
        // HistoryPassbook; neither command message stays in Chats.
        put("Chats/" + phone + "/202612312359592", "Admin;1;ACTIVITY:Nope");
        assertFalse(chat.isFinishing());
        put("Chats/" + phone + "/202612312359593", "Admin;1;ACTIVITY:Passbook");
        assertEquals(List.of(name + ";1;No"), new ArrayList<>(chats().values()));
        assertTrue(chat.isFinishing());
        next(HistoryPassbook.class.getName());
    }

    @Test
    public void ownImageOrVoiceNoteShowsDeliveredOnceTheAdminWasOnlineAfterIt() throws Exception {
        // The image and the note sent before the admin's 09:30 presence show tick2, and the image
        // at 10:00 shows tick1.
        put("Chats/" + phone + "/202401010900001", name + ";1;[JPEG]" + phone + "_20240101090000.jpg");
        put("Chats/" + phone + "/202401010901002", name + ";1;[REC]" + phone + "_20240101090100.3gp");
        put("Chats/" + phone + "/202401011000003", name + ";1;[JPEG]" + phone + "_20240101100000.jpg");
        put("Online/Admin/Admin", "20240101093000;0;1");
        Chat chat = openChat();
        assertEquals(R.drawable.tick2, icon(row(chat, 0), R.id.seen));
        assertEquals(R.drawable.tick2, icon(row(chat, 1), R.id.seen));
        assertEquals(R.drawable.tick1, icon(row(chat, 2), R.id.seen));
    }
}
