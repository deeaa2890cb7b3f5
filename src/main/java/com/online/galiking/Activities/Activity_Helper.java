/*
 * Gives the app's screens a common base activity: onCreate loads the "label" preferences, applies
 * the stored night mode, locale and colour theme, fixes portrait layout and starts a repeating
 * connectivity check. Static preference helpers read and write that one SharedPreferences
 * instance, so every static helper depends on some subclass having run onCreate first. Click
 * handling in action() routes drawer and bottom-bar views to their screens through the
 * startActivityFade variants, which finish the current screen. The rest are formatting utilities
 * for times, dates and status codes, plus dialogs, notifications, sharing, APK download and a
 * push-message sender.
 */
package com.online.galiking.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.online.galiking.R;
import com.online.galiking.Models.BannersModel;
import com.online.galiking.Models.GameResultsModel;
import com.online.galiking.Models.NotificationModel;
import com.online.galiking.Models.NtoNModel;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Subclasses inherit the view lookup helpers, which cache the last looked-up view of each type in
 * the fields below and overwrite it on every call.
 */
public class Activity_Helper extends AppCompatActivity {

    RequestQueue mRequestQueue;
    ArrayList<String> obj1 = new ArrayList<>(),
            obj2 = new ArrayList<>(),
            obj3 = new ArrayList<>(),
            obj4 = new ArrayList<>(),
            obj5 = new ArrayList<>(),
            obj6 = new ArrayList<>(),
            obj7 = new ArrayList<>(),
            obj8 = new ArrayList<>(),
            obj9 = new ArrayList<>(),
            obj10= new ArrayList<>();
    Handler Delayer;
    Toast toast;
    public static Context contextOfApplication;
    BottomSheetDialog bottomSheetDialog;

    public static SharedPreferences mPrefs;
    public static SharedPreferences.Editor mEditor;
    static Gson gson = new Gson();
    Random r = new Random();

    /**
     * Comparing p2 against p1 gives a descending, case-insensitive string order; it comes out
     * newest-first only when all add times share the same zero-padded layout.
     */
    public class TimeSorter implements Comparator<NotificationModel> {
        @Override
        public int compare(NotificationModel p1, NotificationModel p2) {
            return p2.getAdd_time().compareToIgnoreCase(p1.getAdd_time());
        }
    }

    /**
     * Descending order by the add-date string, again chronological only for fixed-width date
     * strings.
     */
    public class DateSorter implements Comparator<NotificationModel> {
        @Override
        public int compare(NotificationModel p1, NotificationModel p2) {
            return p2.getAdd_date().compareToIgnoreCase(p1.getAdd_date());
        }
    }
    /**
     * Sorts results by time string in descending order, the same way the notification sorters do.
     */
    public class ReleasedSorter implements Comparator<GameResultsModel> {
        @Override
        public int compare(GameResultsModel p1, GameResultsModel p2) {
            return p2.getTime().compareToIgnoreCase(p1.getTime());
        }
    }
    /**
     * Preference keys and topic paths used with putShared and getShared across the subclasses.
     */
    public static String App_Language="App_Language",
            App_Theme_1 = "App_Theme_1",
            App_Theme_2 = "App_Theme_2",
            App_Theme_M = "App_Theme_M",
            USER_LOGGED = "user_logged",
            USER_SYNCHED = "user_synched",
            USER_REFERRED_BY = "refcode",
            USER_NAME="name",
            USER_PHONE = "phone",
            USER_PASSWORD = "password",
            SECURED_HOST = "SECURED_HOST",
            NEW_DOMAIN = "new_domain",
            ASSETS="/assets/",
            U_ALERTS="/topics/USERALERTS",
            CH_ALERTS="/topics/CHATALERTS",
            AD_ALERTS="/topics/ADMINALERTS",
            USER_FCM="user_fcm_token",
            STATUS="status";
    /**
     * The generated character pool holds 10 digits, 52 letters and two symbols, 64 characters in
     * all.
     */
    static final String Alphabets = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz",
            Numerics = "0123456789",
            Auto_Password = Numerics + Alphabets + "_-";
    /**
     * Built in onCreate from the package name and the stored phone, so it is only set after the
     * first onCreate of any subclass.
     */
    public static String PLAY_REFER_LINK;
    /**
     * Index 0 is filler so that a two-digit month such as "03" indexes its month directly, with no
     * minus-one step.
     */
    String[] monthNames = {"January", "January", "Febraury", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    Calendar myCalendar = Calendar.getInstance();

                    TextView textView;
                    ImageView imgview;
                    LinearLayout linearLayout;
                    EditText editText;
                    CardView cardView;
                    CheckBox checkBox;
                    RadioButton radioButton;
                    Spinner spinner;
                    Button button;
                    ViewStub viewStub;
                    DrawerLayout drawerLayout;
    /**
     * Indexed by the stored App_Theme_M value, so a missing value (0) selects "System".
     */
    String[] t_strings = {"System","Light","Dark"};
    /**
     * An 8 by 8 grid of styles; onCreate picks the row from App_Theme_1 and the column from
     * App_Theme_2.
     */
    int[][] AppThemes = {
        {R.style.C1C1,R.style.C1C2,R.style.C1C3,R.style.C1C4,R.style.C1C5,R.style.C1C6,R.style.C1C7,R.style.C1C8},
        {R.style.C2C1,R.style.C2C2,R.style.C2C3,R.style.C2C4,R.style.C2C5,R.style.C2C6,R.style.C2C7,R.style.C2C8},
        {R.style.C3C1,R.style.C3C2,R.style.C3C3,R.style.C3C4,R.style.C3C5,R.style.C3C6,R.style.C3C7,R.style.C3C8},
        {R.style.C4C1,R.style.C4C2,R.style.C4C3,R.style.C4C4,R.style.C4C5,R.style.C4C6,R.style.C4C7,R.style.C4C8},
        {R.style.C5C1,R.style.C5C2,R.style.C5C3,R.style.C5C4,R.style.C5C5,R.style.C5C6,R.style.C5C7,R.style.C5C8},
        {R.style.C6C1,R.style.C6C2,R.style.C6C3,R.style.C6C4,R.style.C6C5,R.style.C6C6,R.style.C6C7,R.style.C6C8},
        {R.style.C7C1,R.style.C7C2,R.style.C7C3,R.style.C7C4,R.style.C7C5,R.style.C7C6,R.style.C7C7,R.style.C7C8},
        {R.style.C8C1,R.style.C8C2,R.style.C8C3,R.style.C8C4,R.style.C8C5,R.style.C8C6,R.style.C8C7,R.style.C8C8}
    };

    @Override @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle SavedInstanceState) {
        // Preferences must be loaded before Apply_UI_Mode and the theme lookup, since both read
        // stored values.
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);
        mEditor = mPrefs.edit();
        Apply_UI_Mode(); //app ui mode is applied on before everything.
        // setTheme has to run before super.onCreate and setContentView so that the views are
        // inflated with the chosen style; a missing App_Theme_2 defaults to column 1 and an
        // unparsable one falls back to 0.
        setTheme(AppThemes[getSharedInt(App_Theme_1)][getSharedInt(App_Theme_2,"1") ]);
        super.onCreate(SavedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_drawer_menu);
        Delayer = new Handler();
        getWindow().setNavigationBarColor(this.getResources().getColor(R.color.White_Gray));
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.light_dark));
        // A permit-all thread policy stops StrictMode from flagging disk or network work done on
        // the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mRequestQueue = Volley.newRequestQueue(this);
        contextOfApplication = getApplicationContext();
        bottomSheetDialog = new BottomSheetDialog(this);
        PLAY_REFER_LINK = "https://play.google.com/store/apps/details?id="+getPackageName()+"&referrer="+getShared(USER_PHONE);
        // Checks the connection every half second and shows the no-internet screen when it is lost
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Returning before re-posting ends the loop once the activity is destroyed.
                if (isDestroyed()) return;
                handler.postDelayed(this, 500);
                // While the no-internet screen is in front this window lacks focus, so the screen
                // is not launched again every half second.
                if(!isConnected() && hasWindowFocus()){
                    startActivityFadeNF(ScreenNoInternet.class);
                }
            }
        }, 50);
    }

    /**
     * Fills the drawer header from stored name, phone and balance, then refreshes the notification
     * badge; it needs a layout holding all these ids.
     */
    void setup_sidemenu(){
        findViewById(R.id.top_ic).setOnClickListener(c->dl(R.id.drawer_layout).openDrawer(GravityCompat.START));
        tv(R.id.uname).setText(Html.fromHtml(getShared(USER_NAME)));
        tv(R.id.unumber).setText(Html.fromHtml(getShared(USER_PHONE)));
        tv(R.id.bal).setText(Html.fromHtml("₹"+getShared("Balance")));
        NotifyUser(R.id.belltxt);
        tv(R.id.referearns).setText(getShared("home_earning"));
    }
    /**
     * n is 1-based: setBottomBar(2) tints nav_i2 and nav_t2 with the accent colour, and n of 0 or
     * below highlights nothing.
     */
    void setBottomBar(int n){
        LinearLayout[] btns = {
                findViewById(R.id.nav1),
                findViewById(R.id.nav2),
                findViewById(R.id.nav3),
                findViewById(R.id.nav4),
        };
        ImageView[] icons = {
                imv(R.id.nav_i1),
                imv(R.id.nav_i2),
                imv(R.id.nav_i3),
                imv(R.id.nav_i4),
        };
        TextView[] texts = {
                tv(R.id.nav_t1),
                tv(R.id.nav_t2),
                tv(R.id.nav_t3),
                tv(R.id.nav_t4),
        };
        if(n > 0){
            icons[n - 1].setColorFilter(getAccentColor());
            texts[n - 1].setTextColor(getAccentColor());
        }
    }
    //Navigation click event handling.
    public void action(View view) {
        // Each branch compares the clicked view to findViewById's result; an id absent from the
        // current layout gives null, which never equals the clicked view, so its branch is
        // skipped.
        if(view == findViewById(R.id.login)){
            startActivityFade(Account_Signin.class);
        }
        else if(view == findViewById(R.id.back)){
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
        else if(view == findViewById(R.id.notifications)){
            startActivityFade(HistoryNotification.class);
        }
        else if(view == findViewById(R.id.nav1)){
            startActivityFade(Activity_Home.class);
        }
        else if(view == findViewById(R.id.nav2)){
            startActivityFade(HistoryPassbook.class);
        }
        else if(view == findViewById(R.id.nav3)){
            startActivityFade(Amount_Pay_UPI.class);
        }
        else if(view == findViewById(R.id.nav4)){
            startActivityFade(HistoryWinners.class);
        }
        else if(view == findViewById(R.id.home)){
            startActivityFade(Activity_Home.class);
        }
        else if(view == findViewById(R.id.passbook)){
            startActivityFade(HistoryPassbook.class);
        }
        else if(view == findViewById(R.id.selecttheme)){
            startActivityFade(SettingTheme.class);
        }
        else if(view == findViewById(R.id.addpoints)){
            startActivityFade(Amount_Pay_UPI.class);
        }
        else if(view == findViewById(R.id.bal)){

            startActivityFade(Amount_Pay_UPI.class);
        }
        else if(view == findViewById(R.id.deposit)){
            startActivityFade(Amount_Pay_UPI.class);
        }
        else if(view == findViewById(R.id.depositqr)){
            startActivityFade(Amount_Pay_QR.class);
        }
        else if(view == findViewById(R.id.withdraw)){
            startActivityFade(Amount_Withdraw.class);
        }
        else if(view == findViewById(R.id.sharing)){
            startActivityFade(Amount_Share.class);
        }
        else if(view == findViewById(R.id.referrers)){
            startActivityFade(HistoryTopReferrers.class);
        }
        else if(view == findViewById(R.id.winners)){
            startActivityFade(HistoryWinners.class);
        }
        else if(view == findViewById(R.id.bidchart)){
            startActivityFade(ChartPlay.class);
        }
        else if(view == findViewById(R.id.resultchart)){
            startActivityFade(ChartResult.class);
        }
        else if(view == findViewById(R.id.referearn)){
            startActivityFade(Info_ReferEarn.class);
        }
        else if(view == findViewById(R.id.referearns)){
            startActivityFade(Info_ReferEarn.class);
        }
        else if(view == findViewById(R.id.harups)){
            startActivityFade(PlayOther.class);
        }
        else if(view == findViewById(R.id.ntons)){
            startActivityFade(PlayNtoN.class);
        }
        else if(view == findViewById(R.id.jodis)){
            startActivityFade(PlayJodi.class);
        }
        else if(view == findViewById(R.id.gamerate)){
            startActivityFade(Info_GameRates.class);
        }
        else if(view == findViewById(R.id.gamerates)){
            startActivityFade(Info_GameRates.class);
        }
        else if(view == findViewById(R.id.helpdesk)){
            startActivityFade(Info_HowtoPlay.class);
        }
        else if(view == findViewById(R.id.howtoplay)){
            startActivityFade(Info_HowtoPlay.class);
        }
        else if(view == findViewById(R.id.changepassword)){
            startActivityFade(Account_Update.class);
        }
        else if(view == findViewById(R.id.changenumber)){
            startActivityFade(Amount_Bank.class);
        }
        else if(view == findViewById(R.id.settings)){
            startActivityFade(Setting.class);
        }
        else if(view == findViewById(R.id.contactus)){
            // With chat disabled, the contact option opens an external chat instead, through
            // AdminShare.
            if(getShared("enablechat").equals("Y")){
                startActivityFade(Chat.class);
            }else{
                AdminShare("Hi");
            }
        }
        else if(view == findViewById(R.id.ratings)){
            gotoUrl(PLAY_REFER_LINK);
        }

        //Nav Links.
        else if(view == findViewById(R.id.nav11)){
            gotoUrl(PLAY_REFER_LINK);
        }
        else if(view == findViewById(R.id.nav13)){
            // Clears every stored preference, closes all activities of the task and then opens the
            // splash screen as a new start.
            mEditor.clear();
            mEditor.apply();
            finishAffinity();
            startActivityFade(Account_Splash.class);
        }
        else if(view == findViewById(R.id.log_out)){
            mEditor.clear();
            mEditor.apply();
            finishAffinity();
            startActivityFade(Account_Splash.class);
        }
        else if(view == findViewById(R.id.nav14)){
            finishAffinity();
        }else if(view == findViewById(R.id.nav12)){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The stored phone number serves as the referral code; "XX" is copied when no phone is
            // stored.
            clipboard.setPrimaryClip(ClipData.newPlainText("label",getShared(USER_PHONE,"XX")));
            sendToast(getString(R.string.Referral_Code_Copied_Succesfully));
            shareText(getShared("sharetext")+"\n\n"+getShared("appFile"));
        }
    }

    /**
     * Installs straight away if the file named by appFile already sits in Down_Location, otherwise
     * downloads it first; any exception is swallowed, leaving the status text as it was.
     */
    public void loadApp(LinearLayout lin_apk,TextView tv_status){
        try{
            String path = getShared("Down_Location");
            File f = new File(path, getShared("appFile"));
            if(f.exists()){
                tv_status.setText("Install APK");
                sendToast("Downloaded Succesfully");
                installApp();
            }else{
                DownloadApp(lin_apk,tv_status);
            }
        }catch (Exception e){}
    }
    /**
     * Downloads from NEW_DOMAIN + "apk/" + appFile into Down_Location; the row is disabled while
     * the download runs and re-enabled when it completes.
     */
    public void DownloadApp(LinearLayout lin_apk,TextView tv_status){
        tv_status.setText("Downloading...");
        lin_apk.setEnabled(false);
        AndroidNetworking.download(getShared(NEW_DOMAIN)+"apk/"+getShared("appFile"),getShared("Down_Location"),getShared("appFile"))
        .build()
        .startDownload(new DownloadListener() {
            @Override public void onDownloadComplete() {
                lin_apk.setEnabled(true);
                tv_status.setText("Install APK");
                sendToast("Downloaded Succesfully");
                installApp();
            }
            @Override public void onError(ANError anError) {
                sendToast("Update from Website");
                log(anError.getMessage());
            }
        });
    }

    /**
     * Hands the APK to the package installer through a FileProvider content URI; the
     * read-permission flag lets the installer open the file.
     */
    public void installApp(){
        File f = new File(getShared("Down_Location"), getShared("appFile"));
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(this,"com.online.galiking.provider",f),"application/vnd.android.package-archive")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * Translates a known game name into the language row picked by App_Language: with language 1,
     * "GALI" is found at index 1 and row 1's entry is returned. Unknown names and language 0
     * return the input unchanged.
     */
    String GameTranslator(String gameName){
        //                    0              1           2               3               4                5                   6
        String[][] games = {{"DISAWAR","GALI","FARIDABAD","GAZIYABAD","DELHI BAZAR","SHREE GANESH","UP KING"},
                            {"दिसावर", "गली", "फरीदाबाद","गाजियाबाद","दिल्ली बाजार", "श्री गणेश", "यूपी किंग"}};
        if(Arrays.asList(games[0]).contains(gameName) && getSharedInt(App_Language)>0){

            return games[getSharedInt(App_Language)][Arrays.asList(games[0]).indexOf(gameName)];

        }
        return gameName;
    }

    /**
     * Stores the messaging token only when the task succeeds; a failure keeps whatever token was
     * stored before.
     */
    void generateFCM(){
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful())
                return;
            putShared(USER_FCM, task.getResult());
        });
    }
    void ChatNotifyUser(){
        // Any difference between the unseen and seen markers shows the chat badge with "1", not an
        // actual count.
        if(!getShared("UnseenMSG").equals(getShared("SeenMSG"))){
            vtv(R.id.chattxt).setText("1");
        }
    }
    /**
     * The "Deleted" toast appears before the server replies; the balance from the reply is stored
     * even when status is not "true", and malformed replies are ignored.
     */
    void Volley_DELETEBID(String bidIds){
        sendToast(getString(R.string.Deleted));
        String url = getShared(SECURED_HOST)+"deleteBid.php?a="+getShared(USER_PHONE)+"&b="+bidIds;
        StringRequest req = new StringRequest(com.android.volley.Request.Method.GET, url,
                (String response) -> { try {
                    JSONObject json = new JSONObject(new JSONTokener(response));
                    putShared("Balance", json.get("balance").toString());
                    if(json.get(STATUS).toString().equals("true")){
                        // Moves to PlayChoice only while this screen is focused, so a reply that
                        // arrives after the user has left does not pull them back.
                        if(hasWindowFocus()) startActivityFade(PlayChoice.class);
                    }
                } catch (Exception e) {} },
                    (VolleyError error) -> { sendToast(getString(R.string.Network_Error)); }
            );
        mRequestQueue.add(req);
    }
    //utils

    public boolean isConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null network or any exception counts as disconnected.
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        }catch (Exception e){ return false; }
    }
    void Apply_UI_Mode(){
        // The stored App_Theme_M index selects the night mode; values other than "Light" or "Dark"
        // follow the system.
        String selectedItem = t_strings[getSharedInt(App_Theme_M)];
        if(selectedItem.equals("Light")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if(selectedItem.equals("Dark")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            // (Default) System decides which mode to use
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        // Light status and navigation bar icons are requested only when the active resources
        // define the mode string as "Day".
        if(getString(R.string.mode).equals("Day")){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        Locale language_1 = new Locale("en");
        Locale language_2 = new Locale("hi");
        Configuration config = getBaseContext().getResources().getConfiguration();
        // Language 0 sets English and 1 sets Hindi; any other value leaves the current
        // configuration locale unchanged before it is reapplied.
        if(getSharedInt(App_Language) == 0){
            Locale.setDefault(language_1);
            config.locale = language_1;
        }else if(getSharedInt(App_Language) == 1){
            Locale.setDefault(language_2);
            config.locale = language_2;
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    /**
     * Resolves the attribute against the current theme, so the colour follows whichever AppThemes
     * style onCreate applied.
     */
    public int getAccentColor()
    {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }
    public int getButtonNormColor()
    {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorButtonNormal, typedValue, true);
        return typedValue.data;
    }
    public int getSecColor()
    {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorSecondary, typedValue, true);
        return typedValue.data;
    }

    /**
     * Maps status letters to hex colour codes; "Y" becomes green only when win is positive and red
     * otherwise. The codes contain none of N, R or Y, so the replacement order does not matter.
     */
    public static String tr_color(String value, int win){
        value = value.replace("N", "F44336");
        value = value.replace("R", "F57F17");
        if(win>0){
            value = value.replace("Y", "4CAF50");
        }else{
            value = value.replace("Y", "F44336");
        }
        return value;
    }
    public static String tr_status(String value){
        // R must be replaced first: doing N first would produce "Rejected", whose leading R would
        // then turn into "Pending".
        value = value.replace("R", "Pending");
        value = value.replace("N", "Rejected");
        value = value.replace("Y", "Succesfull");
        return value;
    }

    /**
     * Masks all but the first three characters: "9876543210" gives "987******", while a shorter
     * input such as "ab" is kept whole, giving "ab******".
     */
    public String enc_txt(String a) {
        return ((a.length() > 3) ? a.substring(0, 3) :  a)+"******";
    }
    /**
     * Zero-pads values below 10: "7" gives "07" and "12" stays "12"; input that is not an integer
     * throws NumberFormatException.
     */
    public static String ch0(String i){
        return (Integer.parseInt(i)<10) ? "0"+i : i;
    }
    public static String ch0(int i){
        return ch0(""+i);
    }
    /**
     * Splits seconds into minutes and remainder: 125 gives 2 minutes and 5 seconds, formatted as
     * "02:05".
     */
    public static String secToMin(int seconds){
        int minutes = seconds / 60;
                seconds =  seconds - (minutes * 60);
        return ch0(minutes)+":"+ch0(seconds);
    }
    /**
     * Reads a compact yyyyMMddHHmm... string and returns its date part as dd/MM/yyyy; it needs at
     * least 8 characters.
     */
    public static String firebase_date(String l){
        return l.substring(6, 8) + "/" + l.substring(4,6) + "/" + l.substring(0,4);
    }
    /**
     * Takes characters 8 to 11 of the same compact string as HH:mm; it needs at least 12
     * characters.
     */
    public static String firebase_time(String t){
        return t.substring(8, 10)+":"+t.substring(10,12);
    }
    public static String online_status(){
        // The fallback is long enough for the firebase_date and firebase_time substrings, so a
        // missing value still formats.
        String LO = getShared("LeftOnline","2023121212121212");
        String LW = getShared("LeftWhom");
        String LS = getShared("LeftStatus");
        // Containing the current yyyyMMddHHmm means the last update happened within the current
        // minute, which counts as being present.
        if(LO.contains(genDate("yyyyMMddHHmm"))){
            // The live status is shown only when the last update came from the stored user's
            // phone: 1 online, 2 typing, 3 recording, anything else sending an image.
            if(LW.equals(getShared(USER_PHONE))){
                if(LS.equals("1")){
                    return "Online";
                }else if(LS.equals("2")){
                    return "Typing...";
                }else if(LS.equals("3")){
                    return "Recording...";
                }else{
                    return "Sending Image...";
                }
            }else{
                return "Left the chat";
            }
        }
        else if(firebase_date(LO).equals(genDate("dd/MM/yyyy"))){
            return "Today at "+ intime(firebase_time(LO));
        }else{
            return firebase_date(LO) + " at "+ intime(firebase_time(LO));
        }
    }
    public static String seen_color(String type,String value){
        // For text messages, seen codes 1 and 2 become black and 3 becomes blue; every other type
        // is white, whatever the value.
        if(type.equals("txt")) {
            value = value.replace("1", "#000000");
            value = value.replace("2", "#000000");
            value = value.replace("3", "#0A7CFF");
        }
        else {
            value = "#FFFFFF";
        }
        return value;
    }
    /**
     * myCalendar is shared, so each dialog opens on the last picked date, and the chosen date is
     * written to the field in the given pattern using US formatting.
     */
    public void date_dialog(EditText editText,String format){
        DatePickerDialog.OnDateSetListener date = (view, year, month, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            editText.setText(sdf.format(myCalendar.getTime()));
        };
        new DatePickerDialog(Activity_Helper.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    // Returns "<session seconds>;<remaining seconds>;<remaining time text>"
    public String getCountdown(String opnT, String clsT){
        // With opening 09:00:00, closing 17:00:00 and now 15:30:10, diff is 28800 s and dur 5390
        // s, so hours=1, mins=89, secs=5390 and the result is "28800;5390;01h:29m:50s".
        try {
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            calendar.add(Calendar.DATE, 1);
            Date tomorrow = calendar.getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String todayAsString = dateFormat.format(now);
            String tomorrowAsString = dateFormat.format(tomorrow);
            Date opn_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + todayAsString + " " + opnT);
            Date cls_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + todayAsString + " " + clsT);
            Date cls_date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + tomorrowAsString + " " + clsT);
            Date nor_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("" + todayAsString + " " + genDate("HH:mm:ss"));

            long diff = cls_date.getTime() - opn_date.getTime();
            long dur = cls_date.getTime() - nor_date.getTime();

            // Closing time falls on the next day
            if(Integer.parseInt(opnT.substring(0, 2))>Integer.parseInt(clsT.substring(0, 2))){

                diff = cls_date2.getTime() - opn_date.getTime();
                dur = cls_date2.getTime() - nor_date.getTime();

                // Past midnight but before the closing hour, today's closing time is the right
                // target: at 01:00:00 dur is one hour.
                if(Integer.parseInt(genDate("HH"))<Integer.parseInt(clsT.substring(0, 2))){

                    diff = cls_date2.getTime() - opn_date.getTime();
                    dur = cls_date.getTime() - nor_date.getTime();

                }
            }

            // mins and secs are totals, not remainders; the hours*60 and mins*60 subtractions
            // below turn them into the minute and second parts.
            int hours = (int)(dur / 3600000);
            int mins = (int)(dur / 60000);
            int secs = (int)(dur / 1000);
            int secs_dur = (int)(diff / 1000);


            String time_str="";

            if(secs<=0){
                // An HTML font tag, so callers are expected to render the text with Html.fromHtml.
                time_str = "<font color=#ff0000>ended";
            }else{
                if(hours>0){
                    time_str+=ch0((hours)+"")+"h:";
                }
                if(mins-(hours*60)>0){
                    time_str+=ch0((mins-(hours*60))+"")+"m:";
                }
                time_str+=ch0((secs-(mins*60))+"")+"s";
            }

            return secs_dur+";"+secs+";"+time_str;

        } catch (Exception e){
            // On any parse failure both numbers are zero and the text is the closing time in
            // 12-hour form.
            return 0+";"+0+";"+intime(clsT);
        }
    }
    /**
     * Both bounds are strict, so the exact opening or closing second returns false, and a window
     * whose opening is later than its closing never returns true.
     */
    public static boolean inbetween_time(String opnT, String clsT, String currT){
        try {
            SimpleDateFormat dfs = new SimpleDateFormat("HH:mm:ss");
            Date o_time = dfs.parse(opnT);
            Date c_time = dfs.parse(clsT);
            Date n_time = dfs.parse(currT);
            if(o_time.before(n_time)) {
                if(c_time.after(n_time)) { return true; }
            }
            return false;
        } catch (Exception e){}
        return false;
    }
    /**
     * Turns yyyy-MM-dd into dd/MM/yyyy; outdate below does the reverse.
     */
    public static String indate(String d){
        return d.substring(8, 10) + "/" + d.substring(5, 7) + "/" + d.substring(0, 4);
    }
    public String outdate(String d){
        return d.substring(6, 10) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2);
    }
    /**
     * Produces a form like "Www, dd/Mon/yyyy"; if parsing fails the weekday prefix is left empty,
     * but the day, month and year parts are still built from the raw string.
     */
    public String inday(String d){
        String s = "";
        try{
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(d);
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE");
            s = outputFormat.format(date).substring(0,3)+", ";
        }catch (Exception e){}
        return s+d.substring(8)+"/"+monthNames[Integer.parseInt(d.substring(5, 7))].substring(0,3)+"/"+d.substring(0, 4);
    }
    /**
     * Converts to 12-hour time: "13:45:00" gives "1:45 PM" and "00:30" gives "12:30 AM"; it needs
     * at least five characters in HH:mm form.
     */
    public static String intime(String t){
        String s = "AM";
        int H = 0;
        H = Integer.parseInt(t.substring(0, 2));
        if(Integer.parseInt(t.substring(0, 2))>11){H-=12; s = "PM";}
        H = (H==0) ? 12 : H;
        return ""+H+t.substring(2, 5)+" "+s;
    }
    /**
     * "03" gives "MARCH"; index 0 is filler, as in monthNames.
     */
    public static String in_month(String a) {
        String[] months = {"January", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        return months[Integer.parseInt(a)].toUpperCase();
    }
    /**
     * Formats the current moment with the default locale, which Apply_UI_Mode may have changed.
     */
    public static String genDate(String type){
        return new SimpleDateFormat(type).format(new Date());
    }
    public static void hideKeyboard(Context activity,View view){
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    DrawerLayout dl(int a){
        drawerLayout = findViewById(a);
        return drawerLayout;
    }
    LinearLayout ll(int a){
        linearLayout = findViewById(a);
        return linearLayout;
    }
    LinearLayout ll(LinearLayout a){
        linearLayout = a;
        return linearLayout;
    }
    TextView tv(int a){
        textView = findViewById(a);
        return textView;
    }
    TextView tv(TextView a){
        textView = a;
        return textView;
    }
    /**
     * Like tv but also makes the view visible, which badge updates rely on.
     */
    TextView vtv(int a){
        textView = findViewById(a);
        textView.setVisibility(View.VISIBLE);
        return textView;
    }
    TextView vtv(TextView a){
        textView = a;
        textView.setVisibility(View.VISIBLE);
        return textView;
    }
    CardView cv(int a){
        cardView = findViewById(a);
        return cardView;
    }
    CardView cv(CardView a){
        cardView = a;
        return cardView;
    }
    EditText edt(int a){
        editText = findViewById(a);
        return editText;
    }
    EditText edt(EditText a){
        editText = a;
        return editText;
    }
    ImageView imv(int a){
        imgview = findViewById(a);
        return imgview;
    }
    ImageView imv(ImageView a){
        imgview = a;
        return imgview;
    }
    Spinner sp(int a){
        spinner = findViewById(a);
        return spinner;
    }
    Button btn(int a){
        button = findViewById(a);
        return button;
    }
    CheckBox chk(int a){
        checkBox = findViewById(a);
        return checkBox;
    }
    CheckBox chk(CheckBox a){
        checkBox = a;
        return checkBox;
    }
    RadioButton rd(int a){
        radioButton = findViewById(a);
        return radioButton;
    }

    /**
     * apply() writes asynchronously; removeAll uses commit() to clear synchronously.
     */
    public static void putShared(String s, String k) {
        mEditor.putString(s, k).apply();
    }
    public static String getShared(String s, String b) {
        return mPrefs.getString(s, b);
    }
    public static String getShared(String s) {
        return getShared(s,"");
    }
    /**
     * A missing key reads as "0" and any unparsable value returns 0.
     */
    public static int getSharedInt(String s) {
        try{
            return Integer.parseInt(mPrefs.getString(s, "0"));
        }catch (Exception e){ return 0; }
    }
    public static double getSharedDouble(String s) {
        try{
            return Double.parseDouble(mPrefs.getString(s, "0"));
        }catch (Exception e){ return 0; }
    }
    /**
     * The default b is used only when the key is missing; a stored value that fails to parse still
     * returns 0, not b.
     */
    public static int getSharedInt(String s, String b) {
        try{
            return Integer.parseInt(mPrefs.getString(s, b));
        }catch (Exception e){ return 0; }
    }
    public static void removeAll() {
        mEditor.clear().commit();
    }
    public static List<BannersModel> stringToBannersModel(String i) {
        Type listType = new TypeToken<List<BannersModel>>(){}.getType();
        return gson.fromJson(i, listType);
    }
    /**
     * List keys carry the "LiSt-" prefix, and a missing key parses the default "[]" into an empty
     * list.
     */
    public static List<String> getList(String i) {
        return strToList(getShared("LiSt-"+i,"[]"));
    }
    public static List<String> strToList(String i) {
        Type listType = new TypeToken<List<String>>(){}.getType();
        return gson.fromJson(i, listType);
    }
    public static List<NtoNModel> custstrToList(String i) {
        Type listType = new TypeToken<List<NtoNModel>>(){}.getType();
        return gson.fromJson(i, listType);
    }
    public static List<NotificationModel> custstrToNotiList(String i) {
        Type listType = new TypeToken<List<NotificationModel>>(){}.getType();
        return gson.fromJson(i, listType);
    }
    //Messages
    public static void sendToast(Context a,String b){
        Toast.makeText(a, b, Toast.LENGTH_SHORT).show();
    }
    /**
     * Cancelling the held toast first makes rapid messages replace each other instead of queueing.
     */
    public void sendToast(String message) {
        cancelToast();
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
    /**
     * Logs at error level under the tag "LOG".
     */
    public static void log(String a){
        log("LOG", a);
    }
    public static void log(String log,String a){
        Log.e(log, a);
    }
    //===Notify User=========================
    void NotifyUser(int txtID){
        // count1 is the number received and count2 the number already shown as a popup; syncing
        // count2 first makes the popup appear once per new message.
        if(Integer.parseInt(getShared("count1","0"))>Integer.parseInt(getShared("count2","0"))){
            putShared("count2",getShared("count1","0"));
            // Messages whose title contains "Game Won" update the count but show no popup; the
            // colour tags in the title are swapped for the strings from resources.
            if(!getShared("title").contains("Game Won")){
            Send_Popup(getShared("title").replace("font color=blue",getResources().getString(R.string.blue_repl))
                    .replace("font color=red",getString(R.string.red_repl))
                    .replace("font color=#007d00",getString(R.string.green_repl)),getShared("message"),
                    "OK",R.raw.bell,null );
            }
        }if(getSharedInt("count1")>getSharedInt("count3")){
            (vtv(txtID)).setText(""+(getSharedInt("count1")-getSharedInt("count3")));
            findViewById(txtID).setVisibility(View.VISIBLE);
        }
    }
    //=======================================
    //==NOTIFICATION ACTION ===================
    public static void Send_Notification(Context context,String title,String msg) {
        try{
            // The notification is built inside the Glide callback, after the launcher icon has
            // loaded as a 100x100 bitmap for the large icon.
            Glide.with(context).asBitmap().load(R.drawable.ic_launcher_round).fitCenter().into(new SimpleTarget<Bitmap>(100, 100) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification channels exist only from Android O, so the channel is created
                    // on those versions alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(new NotificationChannel("channel-01", "Channel Name",NotificationManager.IMPORTANCE_HIGH));
                    }
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel-01")
                            .setSmallIcon(R.drawable.ic_launcher_round)
                            .setLargeIcon(resource)
                            .setContentTitle(Html.fromHtml(title))
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentText(Html.fromHtml(msg));
                    Intent resultIntent = new Intent(context, HistoryNotification.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addNextIntent(resultIntent);
                    notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE));
                    // A fixed id makes each new notification replace the previous one rather than
                    // stack.
                    int id = 1;
                    notificationManager.notify(id, notificationBuilder.build());
                }
            });

        }catch (Exception E){}
    }
    /**
     * The dialog cannot be dismissed by back or outside taps; only the button closes it, and when
     * a class is given it then opens that screen and finishes this one.
     */
    public void Send_Popup(String Title,String Message,String BtnTxt,int rawID,Class a){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        tv(dialog.findViewById(R.id.title)).setText(Html.fromHtml(Title));
        tv(dialog.findViewById(R.id.content)).setText(Html.fromHtml(Message));
        tv(dialog.findViewById(R.id.yes)).setText(BtnTxt);
        LottieAnimationView anim = dialog.findViewById(R.id.anim);
        anim.setAnimation(rawID);
        anim.playAnimation();
        dialog.findViewById(R.id.yes).setOnClickListener(v -> { dialog.dismiss();if(a!=null)startActivityFade(a); });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        // The full-width layout is applied after show(), once the dialog window is attached.
        dialog.getWindow().setAttributes(lp);
    }
    public static void sendPushNotification(String TOKEN,String TITLE, String MESSAGE) {

        // Runs the HTTP call on an AsyncTask background thread and posts a JSON body of the form
        // message, token, notification with title and body.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> mMyTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    OkHttpClient client = new OkHttpClient();
                        JSONObject json = new JSONObject();
                        JSONObject dataJson = new JSONObject();
                        dataJson.put("title", TITLE);
                        dataJson.put("body", MESSAGE);
                        json.put("token", TOKEN);
                        json.put("notification", dataJson);
                    JSONObject message = new JSONObject();
                        message.put("message",json);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), message.toString());
                    // The bearer key and the endpoint both come from preferences, and the endpoint
                    // has a built-in fallback.
                    Request request = new Request.Builder()
                        .header("Authorization","Bearer "+getShared("FCM_KEY"))
                        .url(getShared("fcm_url", "https://fcm.googleapis.com/v1/projects/YOUR_PROJECT_ID/messages:send"))
                        .post(body)
                        .build();

                    Response response = client.newCall(request).execute();
                    // Only the response body is logged; failures are swallowed, so callers get no
                    // signal of success.
                    log(response.body().string());
                } catch (Exception e) {}
                return null;
            }
        };
        mMyTask.execute();
    }
    //===Fade Transition Activity=========================
    public void startActivityFade(Class a){
        startActivity(new Intent(getApplicationContext(), a));
        finish();
        Bungee.zoom(this);
    }
    /**
     * The cast requires an Activity context; NEW_TASK is added because the start goes through a
     * plain Context.
     */
    public static void startActivityFade(Context context,Class a){
        context.startActivity(new Intent(context, a).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ((Activity) context).finish();
        Bungee.zoom(context);
    }
    /**
     * Unlike startActivityFade, leaves the current activity running beneath, which the
     * connectivity check uses for the no-internet screen.
     */
    public void startActivityFadeNF(Class a){
        startActivity(new Intent(getApplicationContext(), a));
        Bungee.zoom(this);
    }public void startActivityFade(Intent a){
        startActivity(a);
        finish();
        Bungee.zoom(this);
    }
    //===Share image=
    public static void ShareImage(Context context,String s){
        // The path is turned into a content URI under the app's provider authority, and the read
        // grant lets the receiving app open it.
        Uri imageUri = FileProvider.getUriForFile(context,"com.online.galiking.provider",new File(s));
        Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Sharing the image...");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "send"));
    }

    public void Finish(){
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    /**
     * Empty input shows a "Coming Soon." toast; strings containing ".class" open one of two known
     * screens and otherwise do nothing; anything else opens as a URI, with a toast if no app can
     * handle it.
     */
    public void gotoUrl(String s){
        if(s.isEmpty()){sendToast("Coming Soon.");}
        else if(s.contains(".class")){
            if(s.contains("Activity_Update.class"))startActivityFade(Activity_Update.class);
            else if(s.contains("HistoryTopReferrers.class"))startActivityFade(HistoryTopReferrers.class);
        }else{
            Uri uri = Uri.parse(s);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try { startActivity(intent); } catch (ActivityNotFoundException e) { sendToast(getString(R.string.No_Supported_Browsers_Installed)); }
        }
    }
    /**
     * The static twin adds NEW_TASK because the given context may not be an Activity.
     */
    public static void gotoUrl(Context context,String s){
        if(s.isEmpty()){sendToast(context,"Coming Soon.");}
        else if(s.contains(".class")){
            if(s.contains("Activity_Update.class"))startActivityFade(context,Activity_Update.class);
            else if(s.contains("HistoryTopReferrers.class"))startActivityFade(context,HistoryTopReferrers.class);
        }else{
            Uri uri = Uri.parse(s);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try { context.startActivity(intent); } catch (ActivityNotFoundException e) { sendToast(context,"Open Failed"); }
        }
    }

    public void telegramShare(){
        gotoUrl("tg://resolve?domain="+getShared("comp_whatsapp"));
    }
    // A numeric contact opens WhatsApp, anything else is treated as a Telegram username
    public void AdminShare(String msg){
        try{
            // An empty or non-numeric value fails to parse, so it takes the Telegram path.
            Long.parseLong(getShared("comp_whatsapp"));
            whatsUpShare(msg);
        }catch (Exception E){
            telegramShare();
        }
    }
    public void whatsUpShare(String msg){
        // The stored number is prefixed with 91 and the message is appended to the link as-is.
        gotoUrl("https://wa.me/91"+getShared("comp_whatsapp")+"?text="+msg);
    }
    public void shareText(String msg){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Select App to share"));
        // The slide animation runs as the chooser opens; this activity is not finished.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
    public void copyText(String a){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the text under the "label" clip label and confirms with a toast.
        clipboard.setPrimaryClip(ClipData.newPlainText("label",a));
        sendToast(getString(R.string.Copied_Succesfully));
    }
}
