/*
 * Runs a one-to-one chat screen between the signed-in user and the fixed "Admin" peer, backed by
 * the Firebase realtime database and storage. Each message is a "sender;seen;text" string stored
 * under the user's Chats node, and a child listener turns every added or changed entry into a
 * ChatModel before rebuilding the list view. Sending writes the same string to the Chats and
 * Notifications nodes and may reply from a cached question and answer table. A presence record is
 * written at each minute tick and on keyboard, recording and upload changes. Picked images and
 * voice recordings are copied or recorded into the app folder, then uploaded and announced as
 * "[JPEG]name" or "[REC]name" messages.
 */
package com.online.galiking.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.online.galiking.Adapters.Chat_Adapter;
import com.online.galiking.Interfaces.StoragePath;
import com.online.galiking.Models.ChatModel;
import com.online.galiking.R;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class Chat extends Activity_Helper {
    /**
     * Messages in arrival order; setupRecycler hands this list to a new adapter each time, and
     * addMessageAdapter replaces it with a filtered copy.
     */
    List<ChatModel> AllMessages = new ArrayList<>();
    ProgressDialog progressDialog;
    Handler online;
    Runnable online_runnable;
    ChildEventListener FB_Messages_Listener, LeftOnline_Listener;
    DatabaseReference FB_Messages, FB_Notifications, FB_ChatBot, MeOnline, LeftOnline;
    StorageReference FB_Storage;
    UploadTask uploadTask;

    MediaRecorder mediaRecorder;
    MediaPlayer mediaPlayer;

    /**
     * Recording dialog stage: 1 waiting to record, 2 recording, 3 recorded and waiting to be
     * played, sent or deleted.
     */
    int state = 1;
    /**
     * Presence code written into the third field of the online record: 1 idle, 2 keyboard open, 3
     * recording, 4 uploading an image.
     */
    int active_status = 1;
    /**
     * Elapsed recording seconds shown by the dialog timer; reset to 0 whenever a new recording
     * stage 1 begins.
     */
    int seconds = 0;
    Handler record;
    /**
     * Name of the file being sent, set before upload_file runs, which reuses it as both the
     * storage object name and the message text.
     */
    String DestinyFile = "";

    /**
     * Parallel lists: the answer at index i belongs to the question at index i, so both must stay
     * the same length.
     */
    List<String> all_questions = new ArrayList<>();
    List<String> all_answers = new ArrayList<>();

    /**
     * Stores the chat identities, opens the database references, attaches the message and presence
     * listeners and wires the input buttons; the listeners run until onBackPressed or onDestroy
     * removes them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        EmojIconActions emojIcon = new EmojIconActions(this, findViewById(R.id.container), findViewById(R.id.text), findViewById(R.id.emoji2));
        emojIcon.setUseSystemEmoji(false);
        findViewById(R.id.back).setOnClickListener(v -> goback());
        // Asks for microphone and image access together; the result is not checked here, so
        // recording and picking fail inside their own try blocks if refused.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 5);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending File...");
        progressDialog.setCancelable(false);

        // The peer is always "Admin" and the local side is the saved phone number and name; later
        // code reads these keys rather than the originals.
        putShared("Left_ID", "Admin");
        putShared("Right_ID", getShared(USER_PHONE));
        putShared("Right_Name", getShared(USER_NAME));
        putShared("App_Location", getFilesDir().toString());
        // Recordings and copied images are written directly under this folder, so it must exist
        // before either path is built.
        if (!new File(getShared("App_Location")).exists()) {
            new File(getShared("App_Location")).mkdirs();
        }

        FB_Storage = FirebaseStorage.getInstance().getReference().child("Chats");
        // Both nodes are keyed by the user's phone number, so each user has one chat thread and
        // one notification list.
        FB_Messages = FirebaseDatabase.getInstance().getReference("Chats/" + getShared("Right_ID"));
        FB_Notifications = FirebaseDatabase.getInstance().getReference("Notifications/" + getShared("Right_ID"));
        FB_ChatBot = FirebaseDatabase.getInstance().getReference("ChatBot");
        // LeftOnline holds the admin's presence and MeOnline this user's; each record is written
        // as "timestamp;activity;status".
        LeftOnline = FirebaseDatabase.getInstance().getReference("Online/" + getShared("Left_ID"));
        MeOnline = FirebaseDatabase.getInstance().getReference("Online/" + getShared("Right_ID"));
        // Publishes the saved push token under the user's number so the other side can address
        // notifications to this device.
        FirebaseDatabase.getInstance().getReference("FCM/" + getShared("Right_ID")).setValue(getShared("user_fcm_token"));

        // Typing sets status 2 and a closed keyboard sets 1; each change is written right away
        // rather than waiting for the minute tick.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            active_status = (!isOpen ? 1 : 2);
            fill_my_online("Admin");
        });

        // Reads the pending notifications once; each loop pass overwrites SeenMSG, so the last
        // child key returned is what remains stored.
        FB_Notifications.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot result : snapshot.getChildren()) {
                    putShared("SeenMSG", result.getKey());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // Each presence child is split on ";" into timestamp, whom and status and handed to
        // Left_Online on both add and change.
        LeftOnline_Listener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Left_Online(snapshot.getValue().toString().split(";"));
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Left_Online(snapshot.getValue().toString().split(";"));
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // Added children append a message, and changed children replace it, which is how
        // seen-state rewrites show up on screen.
        FB_Messages_Listener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                addMessage(snapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                updateMessage(snapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Attaching delivers onChildAdded for every existing message first, so the history is
        // loaded through the same path as new messages.
        FB_Messages.addChildEventListener(FB_Messages_Listener);
        LeftOnline.addChildEventListener(LeftOnline_Listener);

        findViewById(R.id.attach).setOnClickListener(v -> dialog_attach());
        // Hides the soft keyboard and switches the emoji panel on, then clicks the second emoji
        // button 300 ms later so the keyboard can close before the panel opens.
        findViewById(R.id.emoji1).setOnClickListener(v -> {
            hideKeyboard(this, findViewById(R.id.container));
            emojIcon.initListeners();
            findViewById(R.id.emoji1).setVisibility(View.GONE);
            new Handler().postDelayed(() -> {
                findViewById(R.id.emoji2).performClick();
            }, 300);
        });
        findViewById(R.id.emoji2).setOnClickListener(v -> edt(R.id.text).requestFocus());
        findViewById(R.id.send).setOnClickListener(v -> SendMessage());

        // Loads the question and answer table either from the saved copy or from the ChatBot node.
        if (getShared("CHAT_BOT_CACHE").equals(genDate("yyyyMMddHHmm"))) {
            fill_chatbot();
        } else {
            chatbot();
        }
    }

    /**
     * Reads every ChatBot entry once; each value is "questions;answer", where the questions are
     * split on "-".
     */
    void chatbot() {
        FB_ChatBot.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot result : snapshot.getChildren()) {
                    String[] parts = result.getValue().toString().split(";");
                    // Questions are lower-cased and each alternative gets its own copy of the
                    // answer; for "hi-hello;Welcome" both "hi" and "hello" map to "Welcome".
                    for (String question : parts[0].toLowerCase().split("-")) {
                        all_questions.add(question);
                        all_answers.add(result.getValue().toString().split(";")[1]);
                    }
                }
                putShared("CHAT_BOT_QUESTIONS", gson.toJson(all_questions));
                putShared("CHAT_BOT_ANSWERS", gson.toJson(all_answers));
                // The lists are saved as JSON along with an hour stamp so fill_chatbot can rebuild
                // them without a database read.
                putShared("CHAT_BOT_CACHE", genDate("yyyyMMddHH"));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Restores the parallel question and answer lists from the JSON saved by chatbot.
     */
    void fill_chatbot() {
        all_questions = strToList(getShared("CHAT_BOT_QUESTIONS"));
        all_answers = strToList(getShared("CHAT_BOT_ANSWERS"));
    }


    /**
     * Empty input is ignored; otherwise the text goes to the chat bot, the Chats node and the
     * Notifications node, and the field is cleared.
     */
    void SendMessage() {
        if (!edt(R.id.text).getText().toString().isEmpty()) {
            //send to real time db
            Chat_Bot(edt(R.id.text).getText().toString());
            // Clearing the notification node first leaves only the newest message there.
            FB_Notifications.removeValue();
            // Keys are a second-resolution timestamp followed by a suffix from r, so two sends in
            // the same second get separate keys unless the suffixes match; the seen field starts
            // at "1".
            FB_Messages.child(genDate("yyyyMMddHHmmss") + r.nextInt(100)).setValue(getShared("Right_Name") + ";1;" + edt(R.id.text).getText().toString());
            FB_Notifications.child(genDate("yyyyMMddHHmmss") + r.nextInt(100)).setValue(getShared("Right_Name") + ";1;" + edt(R.id.text).getText().toString());
            // A push alert is sent only when the peer's status text is neither "Online" nor
            // contains "...".
            if (!online_status().equals("Online") && !online_status().contains("...")) {
                sendPushNotification(CH_ALERTS, getShared("Right_Name") + " Sent you a message", edt(R.id.text).getText().toString());
            }
            //empty the message
            edt(R.id.text).setText("");
        }
    }

    /**
     * Builds a ChatModel from a key and the split "sender;seen;text" fields; messages from our own
     * name become Right types and all others Left types, chosen by prefix and extension.
     */
    ChatModel snapShot_Message(String key, String[] data) {
        try {
            ChatModel newMSG = new ChatModel();
            newMSG.setTime(key);
            newMSG.setSender(data[0]);
            newMSG.setSeen(data[1]);
            newMSG.setMessage(data[2]);

            // A message counts as ours only when its sender field equals the stored Right_Name.
            if (data[0].equals(getShared("Right_Name"))) {
                if (data[2].startsWith("[JPEG]") && data[2].endsWith(".jpg")) {
                    newMSG.setType("Right_Image");
                } else if (data[2].startsWith("[REC]") && data[2].endsWith(".3gp")) {
                    newMSG.setType("Right_Record");
                } else {
                    newMSG.setType("Right_Message");
                }
            } else {
                if (data[2].startsWith("[JPEG]") && data[2].endsWith(".jpg")) {
                    newMSG.setType("Left_Image");
                } else if (data[2].startsWith("[REC]") && data[2].endsWith(".3gp")) {
                    newMSG.setType("Left_Record");
                } else if (data[2].startsWith("BTN:")) {
                    newMSG.setType("Buttons");
                } else if (data[2].startsWith("ACTIVITY:")) {
                    // An ACTIVITY: command is deleted from the database and opens a screen;
                    // returning null keeps it out of the list.
                    FB_Messages.child(key).removeValue();
                    gotoActivity(data[2]);
                    return null;
                } else {
                    newMSG.setType("Left_Message");
                }

                // The last message from the peer is saved as seen and read only while this window
                // has focus.
                if (hasWindowFocus()) {
                    putShared("LastSeenMsg", data[2]);
                    putShared("LastReadMsg", data[2]);
                }
                // Marking a peer message as "3" rewrites the child, which fires onChildChanged and
                // re-parses it; the check on "3" stops that second pass from writing again.
                if (!data[1].equals("3")) {
                    FB_Messages.child(key).setValue(data[0] + ";3;" + data[2]);
                }
            }

            return newMSG;
        } catch (Exception e) {
            log(e.getStackTrace()[0] + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * Appends a parsed message and rebuilds the list; a null result from an ACTIVITY command or
     * parse error adds nothing.
     */
    void addMessage(DataSnapshot messages) {
        try {
            ChatModel newMSG = snapShot_Message(messages.getKey(), messages.getValue().toString().split(";"));
            // Checking for null keeps commands and malformed entries out of the displayed list.
            if (newMSG != null) {
                AllMessages.add(newMSG);
                setupRecycler();
            }
        } catch (Exception e) {
            log(e.getStackTrace()[0] + " : " + e.getMessage());
        }
    }

    /**
     * Replaces each listed message whose time key matches the changed child; a null parse makes
     * getTime throw, so the catch logs it and the list stays as it was.
     */
    void updateMessage(DataSnapshot messages) {
        try {
            ChatModel newMSG = snapShot_Message(messages.getKey(), messages.getValue().toString().split(";"));
            for (int i = 0; i < AllMessages.size(); i++) {
                if (AllMessages.get(i).getTime().equals(newMSG.getTime())) {
                    AllMessages.set(i, newMSG);
                }
            }
            setupRecycler();
        } catch (Exception e) {
            log(e.getStackTrace()[0] + " : " + e.getMessage());
        }
    }

    //Setup the recycle
    void setupRecycler() {
        RecyclerView recyclerView = findViewById(R.id.chat_container);
        // A new adapter and layout manager are created for every change rather than notifying the
        // existing adapter, then the view scrolls to the last item.
        Chat_Adapter chatAdapter = new Chat_Adapter(AllMessages, Chat.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Chat.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(chatAdapter);
        recyclerView.scrollToPosition(AllMessages.size() - 1);
    }

    /**
     * Stores the admin's presence fields in shared settings and refreshes the status label through
     * online_status().
     */
    void Left_Online(String[] data) {
        putShared("LeftOnline", data[0]);
        putShared("LeftWhom", data[1]);
        putShared("LeftStatus", data[2]);
        vtv(R.id.online).setText(online_status());
    }

    /**
     * Writes presence now, then schedules a heartbeat that rewrites it and refreshes the peer
     * status every 60 seconds.
     */
    void My_Online_Setup() {
        int currentSecond = Integer.parseInt(genDate("ss"));
        MeOnline.child(getShared("Right_ID")).setValue(genDate("yyyyMMddHHmmss") + ";Admin;1");
        online_runnable = new Runnable() {
            @Override
            public void run() {
                // The next run is scheduled before the work so the cycle continues even if the
                // write below throws.
                online.postDelayed(this, 60 * 1000);
                MeOnline.child(getShared("Right_ID")).setValue(genDate("yyyyMMddHHmmss") + ";Admin;1");
                vtv(R.id.online).setText(online_status());
            }
        };
        online = new Handler();
        // The first tick lands about two seconds past the next minute: at second 45 the delay is
        // (62 - 45) * 1000 = 17000 ms, and at second 0 it is 62000 ms.
        online.postDelayed(online_runnable, (62 - currentSecond) * 1000);
    }

    /**
     * Writes the current timestamp, the given activity name and active_status to this user's
     * presence record.
     */
    void fill_my_online(String activity) {
        MeOnline.child(getShared("Right_ID")).setValue(genDate("yyyyMMddHHmmss") + ";" + activity + ";" + active_status);
    }

    /**
     * Bottom sheet offering an image pick or a voice note; the record button walks state through
     * 1, 2 and 3, and close uses that same button to step back.
     */
    void dialog_attach() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_attach);
        // Not cancelable, so leaving goes through the close button, which stops recording or
        // deletes the recorded file first.
        dialog.setCancelable(false);
        dialog.show();

        // Opens the system image picker with request code 3, which onActivityResult handles.
        dialog.findViewById(R.id.file).setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Choose a file"), 3);
        });
        dialog.findViewById(R.id.audio).setOnClickListener(v -> {
            // Switches the sheet to the recording panel and resets the stage and timer.
            state = 1;
            seconds = 0;
            dialog.findViewById(R.id.selectpart).setVisibility(View.GONE);
            dialog.findViewById(R.id.recpart).setVisibility(View.VISIBLE);
        });
        dialog.findViewById(R.id.recrd).setOnClickListener(v -> {
            // Stage 1 starts recording: it sets status 3, builds the output name and starts the
            // timer and recorder.
            if (state == 1) {
                active_status = 3;
                fill_my_online("Admin");
                state = 2;
                mediaPlayer = new MediaPlayer();
                tv(dialog.findViewById(R.id.timer)).setText("00:00");
                record = new Handler();
                // Ticks once a second while state is 2; on the first tick after state changes it
                // stops rescheduling itself.
                record.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        record.postDelayed(this, 1000);
                        if (state == 2) {
                            seconds++;
                            tv(dialog.findViewById(R.id.timer)).setText(secToMin(seconds));
                        } else {
                            record.removeCallbacks(this);
                        }
                    }
                }, 1000);
                dialog.findViewById(R.id.recrd).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Red)));
                imv(dialog.findViewById(R.id.recrd)).setImageResource(R.drawable.chat_stop);
                //do the recording.......................
                DestinyFile = getShared("Right_ID") + "_" + genDate("yyyyMMddHHmmss") + ".3gp";
                putShared("AudioFilePath", getShared("App_Location") + DestinyFile);
                try {
                    MediaRecorderReady();
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (Exception ignored) {

                }
            } else if (state == 2) {
                // Stage 2 stops and releases the recorder and shows the play and send buttons.
                state = 3;
                tv(dialog.findViewById(R.id.timer)).setText("Manage");
                dialog.findViewById(R.id.rec_play).setVisibility(View.VISIBLE);
                imv(dialog.findViewById(R.id.recrd)).setImageResource(R.drawable.chat_delete);
                dialog.findViewById(R.id.rec_send).setVisibility(View.VISIBLE);
                try {
                    mediaRecorder.stop();
                    mediaRecorder.release();
                } catch (Exception ignored) {

                }
            } else if (state == 3) {
                // Stage 3 deletes the recorded file, restores the idle look and stops any
                // playback.
                state = 1;
                seconds = 0;
                //do the deletion of files......................................
                new File(getShared("AudioFilePath")).delete();
                tv(dialog.findViewById(R.id.timer)).setText("Tap to Start Recording");
                dialog.findViewById(R.id.rec_play).setVisibility(View.GONE);
                imv(dialog.findViewById(R.id.recrd)).setImageResource(R.drawable.chat_record);
                imv(dialog.findViewById(R.id.rec_play)).setImageResource(R.drawable.chat_play);
                dialog.findViewById(R.id.recrd).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.MediumPurple)));
                dialog.findViewById(R.id.rec_send).setVisibility(View.GONE);
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (Exception ignored) {

                }
            }
        });
        // Toggles playback; each play releases the current player and prepares a new one from the
        // saved path, so playback restarts from the beginning.
        dialog.findViewById(R.id.rec_play).setOnClickListener(v -> {
            try {
                if (mediaPlayer.isPlaying()) {
                    tv(dialog.findViewById(R.id.timer)).setText("Stopped");
                    imv(dialog.findViewById(R.id.rec_play)).setImageResource(R.drawable.chat_play);
                    mediaPlayer.pause();
                } else {
                    tv(dialog.findViewById(R.id.timer)).setText("Playing");
                    // The player created at record start or by an earlier play is released before
                    // a new one is made.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(getShared("AudioFilePath"));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    imv(dialog.findViewById(R.id.rec_play)).setImageResource(R.drawable.chat_stop);
                    mediaPlayer.setOnCompletionListener(mp -> {
                        try {
                            tv(dialog.findViewById(R.id.timer)).setText("Manage");
                            imv(dialog.findViewById(R.id.rec_play)).setImageResource(R.drawable.chat_play);
                        } catch (Exception ignored) {

                        }
                    });
                }
            } catch (Exception ignored) {

            }
        });
        // Stops any playback, then uploads the recorded file as a [REC] message.
        dialog.findViewById(R.id.rec_send).setOnClickListener(v -> {
            dialog.dismiss();
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {

            }
            upload_file(getShared("AudioFilePath"), "REC");
        });
        // At stage 1 it closes the sheet and resets status; at stages 2 and 3 it clicks the record
        // button instead, which stops recording or deletes the file.
        dialog.findViewById(R.id.close).setOnClickListener(v -> {
            if (state == 1) {
                dialog.dismiss();
                active_status = 1;
                fill_my_online("Admin");
                try {
                    mediaRecorder.stop();
                    MediaRecorderReady();
                } catch (Exception ignored) {

                }
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (Exception ignored) {

                }
            } else {
                // From recording this moves to the recorded stage, and from the recorded stage it
                // deletes the file and returns to stage 1.
                dialog.findViewById(R.id.recrd).performClick();
            }
        });
    }

    /**
     * Builds a fresh recorder writing 3GP from the microphone to AudioFilePath; callers must
     * prepare and start it, and the path must be set first.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setOutputFile(getShared("AudioFilePath"));
    }

    /**
     * Handles the image picker: the picked file is copied into the app folder, shrunk, and
     * uploaded as a [JPEG] message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && data != null) {
            try {
                // DestinyFile is set here because upload_file reads it for the storage name and
                // message text.
                DestinyFile = getShared("Right_ID") + "_" + genDate("yyyyMMddHHmmss") + ".jpg";
                String SourceFile1 = StoragePath.getPath(getApplicationContext(), data.getData());
                String DestinyFile1 = getShared("App_Location") + DestinyFile;
                copy_file(SourceFile1, DestinyFile1);
                // The copy, not the source, is rewritten in place by compression.
                compress_file(DestinyFile1);
                active_status = 4;
                fill_my_online("Admin");
                // Status 4 is written before the upload starts and reset to 1 when it succeeds or
                // fails.
                upload_file(DestinyFile1, "JPEG");
            } catch (Exception ex1) {
                sendToast("Error in Processing File [0]");
                log(ex1.getMessage());
            }
        }
    }

    /**
     * Copies the source file byte for byte in 1 KB chunks into the destination, creating it first;
     * failure shows error [1].
     */
    void copy_file(String SourceFile, String DestinyFile) {
        try {
            File bfile = new File(DestinyFile);
            bfile.createNewFile();

            InputStream in = new FileInputStream(SourceFile);
            OutputStream out = new FileOutputStream(DestinyFile);

            // Transfer bytes from  in  to  out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception ex) {
            log("copy_file", ex.getMessage());
            sendToast("Error in Processing File [1]");
        }
    }

    /**
     * Rewrites the image at a power-of-two smaller sample size as JPEG; failure shows error [2].
     */
    void compress_file(String DestinyFile) {
        try {
            File file = new File(DestinyFile);

            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first decode reads only the image size so the scale can be chosen before loading
            // any pixels.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            FileInputStream inputStream = new FileInputStream(file);

            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            int scale = 1;
            // Doubles the scale while both halved sides stay at least 100: a 4000 x 3000 image
            // goes 2, 4, 8, 16, where 125 x 93 stops it, giving a 250 x 187 decode.
            while (o.outWidth / scale / 2 >= 100 && o.outHeight / scale / 2 >= 100) {
                scale *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            // The smaller bitmap overwrites the original file at JPEG quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception ex) {
            log("compress_file", ex.getMessage());
            sendToast("Error in Processing File [2]");
        }
    }

    /**
     * Uploads the file under Chats/DestinyFile with a progress dialog; on success it gets the
     * download URL and posts a "[Type]DestinyFile" message.
     */
    private void upload_file(String SourceFile, String Type) {
        progressDialog.show();
        Uri file = Uri.fromFile(new File(SourceFile));
        // The object name comes from the field, not from SourceFile, so DestinyFile must already
        // name the file being sent.
        StorageReference fileRef = FB_Storage.child(DestinyFile);
        uploadTask = fileRef.putFile(file);
        // Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener(exception -> {
            active_status = 1;
            fill_my_online("Admin");
            progressDialog.dismiss();
            sendToast("Error in Processing File [3]");
            log(exception.getMessage());
            // Handle unsuccessful uploads
        }).addOnSuccessListener(taskSnapshot -> {
            // The message is posted only after the download URL resolves; the URL itself is not
            // stored, only the file name.
            fileRef.getDownloadUrl().addOnSuccessListener(uri -> {
                progressDialog.dismiss();
                active_status = 1;
                fill_my_online("Admin");
                sendToast("File Sent");

                FB_Notifications.removeValue();
                // "[JPEG]" or "[REC]" plus the .jpg or .3gp name is the exact shape
                // snapShot_Message checks to pick an image or record type.
                FB_Messages.child(genDate("yyyyMMddHHmmss") + r.nextInt(100)).setValue(getShared("Right_Name") + ";1;" + "[" + Type + "]" + DestinyFile);
                FB_Notifications.child(genDate("yyyyMMddHHmmss") + r.nextInt(100)).setValue(getShared("Right_Name") + ";1;" + "[" + Type + "]" + DestinyFile);
                // As with text, a push alert is sent only when the peer's status is neither
                // "Online" nor contains "...".
                if (!online_status().equals("Online") && !online_status().contains("...")) {
                    sendPushNotification(CH_ALERTS, getShared("Right_Name") + " Sent you a file", Type + " File");
                }

            });
        }).addOnProgressListener(taskSnapshot -> {
        }).addOnPausedListener(taskSnapshot -> {
            // Upload paused
        });
    }

    /**
     * Compares the sent text with every stored question ignoring case, and each match posts its
     * answer as the admin with seen "3".
     */
    void Chat_Bot(String message) {
        // Reply with every matching chat bot answer after a short delay
        new Handler().postDelayed(() -> {
            for (int i = 0; i < all_questions.size(); i++) {
                if (all_questions.get(i).equalsIgnoreCase(message)) {
                    String content = all_answers.get(i);
                    // An answer may hold one %name% placeholder, replaced by the shared setting
                    // with that name; the text between the first and last percent signs is used as
                    // the name.
                    int variable_start = content.indexOf("%");
                    int variable_last = content.lastIndexOf("%");
                    // The name must be at least two characters: for "%ab%" start is 0 and last is
                    // 3, so 2 < 3 passes, while "%a%" gives 2 < 2 and is left as is.
                    if (variable_start >= 0 && variable_last >= 0 && variable_start + 2 < variable_last) {
                        String variable_name = content.substring(variable_start + 1, variable_last);
                        String sourcetext = "%" + variable_name + "%";
                        content = content.replace(sourcetext, getShared(variable_name));
                    }
                    // Adding the index i to the key keeps several answers from the same second
                    // apart.
                    FB_Messages.child(genDate("yyyyMMddHHmmss") + i + r.nextInt(100)).setValue(getShared("Left_ID") + ";3;" + content);
                }
            }
        }, 1000);
    }

    /**
     * Opens the screen named by an ACTIVITY: command; any other value opens nothing.
     */
    void gotoActivity(String message) {
        switch (message) {
            case "ACTIVITY:AddPoints":
                startActivityFade(Amount_Pay_UPI.class);
                break;
            case "ACTIVITY:PlayGame":
                startActivityFade(PlayGame.class);
                break;
            case "ACTIVITY:WithdrawPoints":
                startActivityFade(Amount_Withdraw.class);
                break;
            case "ACTIVITY:GameRates":
                startActivityFade(Info_GameRates.class);
                break;
            case "ACTIVITY:Passbook":
                startActivityFade(HistoryPassbook.class);
                break;
        }
    }

    /**
     * Drops every Buttons message from the list and from the database, then sends the given text
     * as if typed.
     */
    public void addMessageAdapter(String message) {
        List<ChatModel> messages = new ArrayList<>();
        for (int i = 0; i < AllMessages.size(); i++) {
            if (!AllMessages.get(i).getType().startsWith("Buttons")) {
                messages.add(AllMessages.get(i));
            } else {
                if (AllMessages.get(i).getTime() != null) {
                    FB_Messages.child(AllMessages.get(i).getTime()).removeValue();
                }
            }
        }
        // The filtered list replaces the field, and the next message added rebuilds the adapter
        // from it.
        AllMessages = messages;
        edt(R.id.text).setText(message);
        SendMessage();
    }


    /**
     * Returns to the home screen with a fade rather than finishing this one.
     */
    void goback() {
        startActivityFade(Activity_Home.class);
    }

    /**
     * Writes presence as "Dead" with status 1 and detaches both listeners before leaving.
     */
    @Override
    public void onBackPressed() {
        active_status = 1;
        fill_my_online("Dead");
        FB_Messages.removeEventListener(FB_Messages_Listener);
        LeftOnline.removeEventListener(LeftOnline_Listener);
        goback();
    }

    /**
     * Restarts the presence heartbeat and marks the chat as open each time the screen comes to the
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        My_Online_Setup();
        putShared("ChatOpened", "true");
    }

    /**
     * Stops the heartbeat started in onResume and marks the chat closed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        online.removeCallbacks(online_runnable);
        putShared("ChatOpened", "false");
    }

    /**
     * Detaches both database listeners so no callbacks reach this screen after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FB_Messages.removeEventListener(FB_Messages_Listener);
        LeftOnline.removeEventListener(LeftOnline_Listener);
    }
}
