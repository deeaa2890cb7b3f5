package com.online.galiking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.online.galiking.Activities.Account_Splash;
import com.online.galiking.Activities.Activity_Helper;
import com.online.galiking.Activities.Activity_Home;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import androidx.core.content.FileProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import backend.BackendServer;

/** Runs the app under Robolectric against the stand-ins: the back end on this machine, Firebase in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startBackend() {
        BackendServer.start(0);
        // The system starts the manifest's providers before the app; Robolectric does not start this one.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.online.galiking.firebaseinitprovider");
    }

    /** Each test has a new data folder; FileProvider keeps the roots it found first, for the process. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private final Set<Activity> screens = new HashSet<>();

    /** Notes every screen made in this test (also those appcompat recreates on a day/night change). */
    @Before
    public void trackScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle saved) { screens.add(a); }
            @Override public void onActivityDestroyed(Activity a) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        });
    }

    /**
     * Ends the screens still alive, as Android does with the app: Robolectric keeps them, and appcompat would
     * recreate them (with their old radios) when a later test changes the day/night mode. Drops the replies their
     * requests still wait for: the next test's main thread would run them.
     */
    @After
    public void endScreens() throws ReflectiveOperationException {
        Field queue = Activity_Helper.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        for (Activity a : new ArrayList<>(screens)) {
            if (a instanceof Activity_Helper) ((RequestQueue) queue.get(a)).cancelAll(request -> true);
            if (!a.isDestroyed()) new Instrumentation().callActivityOnDestroy(a);
        }
    }

    /** Restarts the back end on its port with backend.json changed by {@code edit}, for this test only. */
    protected void backendData(Consumer<JsonObject> edit) throws Exception {
        Path data = Paths.get("stubs/data"), dir = Files.createTempDirectory("backend");
        JsonObject json = JsonParser.parseString(Files.readString(data.resolve("backend.json"))).getAsJsonObject();
        edit.accept(json);
        Files.writeString(dir.resolve("backend.json"), json.toString());
        Files.createSymbolicLink(dir.resolve("served"), data.resolve("served").toAbsolutePath());
        System.setProperty("backend.data", dir.resolve("backend.json").toString());
        restartBackend();
    }

    @After
    public void restoreBackend() throws InterruptedException {
        if (System.getProperty("backend.data") == null) return;
        System.clearProperty("backend.data");
        restartBackend();
    }

    private static void restartBackend() throws InterruptedException {
        int port = Integer.parseInt(System.getProperty("backend.port"));
        BackendServer.stop();
        for (int i = 0; ; i++) { // the closed socket frees its port once its accept thread wakes
            try {
                BackendServer.start(port);
                return;
            } catch (UncheckedIOException e) {
                if (i == 1000) throw e;
                Thread.sleep(20);
            }
        }
    }

    /** From now on the back end can't be reached: the app's host is a port nothing listens on. */
    protected void offline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs().edit().putString("SECURED_HOST", "http://127.0.0.1:" + closed.getLocalPort() + "/").commit();
        }
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("label", 0);
    }

    /** Opens an activity as the system would for this intent. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** Opens the screen that {@code from} started last, checking that it is {@code screen}. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(screen.getName()));
        return open(screen, next);
    }

    /** Waits until the started screen is {@code screen}, letting the main thread and the network work. */
    protected <T extends Activity> T waitAndFollow(Activity from, Class<T> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, screen);
    }

    /** Runs the main thread (without moving the clock) until the condition holds, for 20 s at most. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Moves the main thread's clock on. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void click(Activity screen, int id) {
        press(screen, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks without running the main thread after: what the click shows before a reply to its request is handled. */
    protected void press(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    /** Calls the back end directly, as a second device or the admin would. */
    protected static String call(String page, String... params) throws Exception {
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + System.getProperty("backend.port") + "/" + page + "?");
        for (int i = 0; i < params.length; i++)
            url.append((char) ('a' + i)).append('=').append(URLEncoder.encode(params[i], "UTF-8").replace("+", "%20")).append('&');
        try (InputStream in = new URL(url.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String newPhone() {
        return "9" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** Starts the app from its launcher and follows it to the home screen. */
    protected Activity_Home startApp() {
        Account_Splash splash = open(Account_Splash.class);
        advance(3500);
        return waitAndFollow(splash, Activity_Home.class);
    }

    /** A new account made on the back end, signed in on this device the way Account_Signin stores it, synced. */
    protected Activity_Home signedIn(String phone, String name) throws Exception {
        call("Signup.php", name, phone, "secret123", "", "device");
        call("Signin.php", phone, "secret123", "");
        prefs().edit().putString("phone", phone).putString("name", name).putString("password", "secret123").apply();
        return startApp();
    }

    /**
     * A player with this balance and these bids, placed from another device (game id, type, subtype, numbers, amounts
     * each), signed in on the home screen with its festival greeting already seen, its Home.php reply handled and nothing
     * else asked for yet.
     */
    protected Activity_Home player(String phone, long balance, String... bids) throws Exception {
        call("Signup.php", "Player", phone, "secret123", "", "device");
        call("Deposit.php", phone, "GPay", "" + balance, "payee1@upi");
        for (int i = 0; i < bids.length; i += 5) call("placeBid.php", phone, bids[i], bids[i + 1], bids[i + 2], bids[i + 3], bids[i + 4]);
        Activity_Home home = home(phone, "Player");
        while (shadowOf(home).getNextStartedActivity() != null) ; // the notification permission request
        return home;
    }

    /** Signed in and home, its greeting already seen and its Home.php reply handled, so it starts nothing more. */
    protected Activity_Home home(String phone, String name) throws Exception {
        prefs().edit().putString("Wish", "Happy Festival Season").apply();
        Activity_Home home = signedIn(phone, name);
        waitFor(() -> prefs().getString("dialogopen", "").equals("true"));
        return home;
    }

    /** The texts of these views of a screen (or of a view), joined by spaces. */
    protected static String texts(Object in, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
            b.append(b.length() == 0 ? "" : " ").append(((TextView) v).getText());
        }
        return b.toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /** The error the field shows, or null. */
    protected static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
