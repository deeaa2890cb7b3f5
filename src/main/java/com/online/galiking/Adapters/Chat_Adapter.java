/*
 * Renders a chat list in a RecyclerView, where each ChatModel's type string picks one of seven row
 * layouts: text, image or voice-recording messages on the left or right, or a row of reply
 * buttons. getItemViewType maps the type strings to the numbers 0 to 6, onCreateViewHolder
 * inflates a layout for each number, and onBindViewHolder switches on the same strings again.
 * Images and recordings are local files named by the message text with its marker removed, and
 * chatFile resolves them under the App_Location setting. A missing file is downloaded from
 * Firebase Storage under "Chats/", and then the load runs again. Each recording row keeps its
 * MediaPlayer as the play view's tag, and the GlobalPlayer field tells a running playback loop to
 * pause once a different file has started.
 */
package com.online.galiking.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.online.galiking.Activities.Activity_Helper;
import com.online.galiking.Activities.Chat;
import com.online.galiking.Models.ChatModel;
import com.online.galiking.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Chat_Adapter extends RecyclerView.Adapter {

    /**
     * Rows are read from this list by adapter position, so it must stay in step with the notify
     * calls made by whoever changes it.
     */
    final List<ChatModel> data_array;
    Context context;
    /**
     * Holds the file name of the recording most recently started by play_audio, and is "" until
     * one starts. Every playback loop compares its own file name against it on each tick.
     */
    String GlobalPlayer = "";

    public Chat_Adapter(List<ChatModel> data_array, Context c) {
        this.data_array = data_array;
        context = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder lholder = null;
        // Each case number must match the number that getItemViewType returns for the same type
        // string.
        switch (viewType) {
            case 0:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_left_msg, parent, false);
                lholder = new Left_Message(v1);
                break;
            case 1:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_right_msg, parent, false);
                lholder = new Right_Message(v2);
                break;
            case 2:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_left_image, parent, false);
                lholder = new Left_Image(v3);
                break;
            case 3:
                View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_right_image, parent, false);
                lholder = new Right_Image(v4);
                break;
            case 4:
                View v5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_left_rec, parent, false);
                lholder = new Left_Record(v5);
                break;
            case 5:
                View v6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_right_rec, parent, false);
                lholder = new Right_Record(v6);
                break;
            case 6:
                View vb = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_buttons, parent, false);
                lholder = new Buttons(vb);
                break;
        }
        return lholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatModel obj = data_array.get(position);
        int linkImg;
        // Only the Right_Image and Right_Record cases use this default. It stays "2" when the seen
        // value is "1" and the saved LeftOnline time is not earlier than the message time.
        String tick = "2";
        switch (obj.getType()) {
            case "Left_Message":
                Left_Message lholder = (Left_Message) holder;
                lholder.username.setText(obj.getSender());
                lholder.time.setText(Activity_Helper.intime(Activity_Helper.firebase_time(obj.getTime())));
                lholder.message.setText(Html.fromHtml(obj.getMessage()));
                break;
            case "Right_Message":
                // Picks the drawable by name: a seen value of "2" resolves to a drawable named
                // tick2. getIdentifier returns 0 when no drawable has that name. Unlike the image
                // and record rows, this row uses the raw seen value with no LeftOnline check.
                linkImg = context.getResources().getIdentifier("tick" + obj.getSeen(), "drawable", context.getPackageName());
                Right_Message rholder = (Right_Message) holder;
                rholder.seenimv.setImageResource(linkImg);
                // Text rows pass "txt" to seen_color and image rows pass "img". The returned
                // string must be something Color.parseColor accepts, or parseColor throws.
                rholder.seenimv.setImageTintList(ColorStateList.valueOf(Color.parseColor(Activity_Helper.seen_color("txt", obj.getSeen()))));
                rholder.time.setText(Activity_Helper.intime(Activity_Helper.firebase_time(obj.getTime())));
                rholder.message.setText(Html.fromHtml(obj.getMessage()));
                break;
            case "Left_Image":
                Left_Image limgholder = (Left_Image) holder;
                limgholder.username.setText(obj.getSender());
                limgholder.time.setText(Activity_Helper.intime(Activity_Helper.firebase_time(obj.getTime())));
                // The message holds the file name plus a "[JPEG]" marker. Removing the marker
                // leaves the name that chatFile resolves under App_Location.
                loadImage(obj.getMessage().replace("[JPEG]", ""), limgholder.message);
                break;
            case "Right_Image":
                String rimgSeen = obj.getSeen();
                // a "1" message counts as "2" once the other side was online after it was sent (the key's first 14 digits)
                if (!rimgSeen.equals("1") || Long.parseLong(Activity_Helper.getShared("LeftOnline", Activity_Helper.genDate("yyyyMMddHHmmss"))) < Long.parseLong(obj.getTime().substring(0, 14))) {
                    tick = rimgSeen;
                }
                linkImg = context.getResources().getIdentifier("tick" + tick, "drawable", context.getPackageName());
                Right_Image rimgholder = (Right_Image) holder;
                rimgholder.seenimv.setImageResource(linkImg);
                rimgholder.seenimv.setImageTintList(ColorStateList.valueOf(Color.parseColor(Activity_Helper.seen_color("img", tick))));
                rimgholder.time.setText(Activity_Helper.intime(Activity_Helper.firebase_time(obj.getTime())));
                // The file is resolved again when the button is clicked. If chatFile rejects the
                // name, its IOException message is shown as a toast.
                rimgholder.share.setOnClickListener(v -> {
                    try {
                        Activity_Helper.ShareImage(context, chatFile(obj.getMessage().replace("[JPEG]", "")).getPath());
                    } catch (IOException e) {
                        Activity_Helper.sendToast(context, e.getMessage());
                    }
                });
                loadImage(obj.getMessage().replace("[JPEG]", ""), rimgholder.message);
                break;
            case "Left_Record":
                Left_Record lslholder = (Left_Record) holder;
                lslholder.username.setText(obj.getSender());
                lslholder.time.setText(Activity_Helper.intime(Activity_Helper.firebase_time(obj.getTime())));
                loadAudio(obj.getMessage().replace("[REC]", ""), lslholder.play, lslholder.sbar, lslholder.duration);
                break;
            case "Right_Record":
                String recSeen = obj.getSeen();
                // a "1" message counts as "2" once the other side was online after it was sent (the key's first 14 digits)
                if (!recSeen.equals("1") || Long.parseLong(Activity_Helper.getShared("LeftOnline", Activity_Helper.genDate("yyyyMMddHHmmss"))) < Long.parseLong(obj.getTime().substring(0, 14))) {
                    tick = recSeen;
                }
                linkImg = context.getResources().getIdentifier("tick" + tick, "drawable", context.getPackageName());
                Right_Record slholder = (Right_Record) holder;
                slholder.seenimv.setImageResource(linkImg);
                slholder.seenimv.setImageTintList(ColorStateList.valueOf(Color.parseColor(Activity_Helper.seen_color("txt", tick))));
                slholder.time.setText(Activity_Helper.intime(Activity_Helper.firebase_time(obj.getTime())));
                loadAudio(obj.getMessage().replace("[REC]", ""), slholder.play, slholder.sbar, slholder.duration);
                break;
            case "Buttons":
                // A message of the form "BTN:Yes-No" becomes ["Yes", "No"]. Each part is both the
                // button label and the text sent when that button is tapped.
                String[] btnss = obj.getMessage().replace("BTN:", "").split("-");
                // Holders are reused, so all five slots are hidden first. Otherwise a row with
                // fewer buttons would still show buttons left over from an earlier bind.
                for (TextView btn : ((Buttons) holder).btns) btn.setVisibility(View.GONE);
                for (int i = 0; i < btnss.length; i++) {
                    Buttons bholder = (Buttons) holder;
                    bholder.btns[i].setVisibility(View.VISIBLE);
                    bholder.btns[i].setText(Html.fromHtml(btnss[i]));
                    int finalI = i;
                    // The context is cast to the Chat activity, so this adapter must be built with
                    // a Chat instance whenever a Buttons row can appear. finalI copies the loop
                    // index so the lambda can capture it.
                    bholder.btns[i].setOnClickListener(v -> ((Chat) context).addMessageAdapter(btnss[finalI]));

                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data_array.size();
    }

    /**
     * Releases the player loadAudio kept on a recording row, unless it is playing.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only the recording layouts have a view with id play. Other rows get null here and are
        // skipped. A player that is still playing keeps its tag, and the next loadAudio bind on
        // this holder replaces that tag, which ends the old player's tick loop in play_audio.
        View play = holder.itemView.findViewById(R.id.play);
        if (play != null && play.getTag() instanceof MediaPlayer && !((MediaPlayer) play.getTag()).isPlaying()) {
            ((MediaPlayer) play.getTag()).release();
            play.setTag(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same type strings that onBindViewHolder switches on, so a new row kind needs a
        // case in all three methods.
        switch (data_array.get(position).getType()) {
            case "Left_Message":
                return 0;
            case "Right_Message":
                return 1;
            case "Left_Image":
                return 2;
            case "Right_Image":
                return 3;
            case "Left_Record":
                return 4;
            case "Right_Record":
                return 5;
            case "Buttons":
                return 6;
            default:
                return -1;
        }
    }

    /**
     * Joins App_Location and the name as plain strings, with no separator added, then requires the
     * canonical path to stay under the canonical base. Example: with base "/d/chats/", the name
     * "x.jpg" gives "/d/chats/x.jpg", which passes against the root "/d/chats/". The name "../y"
     * gives "/d/y", which does not start with that root, so IOException is thrown.
     */
    private File chatFile(String name) throws IOException {
        String base = Activity_Helper.getShared("App_Location");
        File file = new File(base + name);
        String root = new File(base).getCanonicalPath();
        // The separator is added to the root only when the base itself ends with one. That way
        // "/d/chats/" will not match a sibling such as "/d/chats2/". A base without a trailing
        // slash is compared without one.
        if ((base.isEmpty() || base.endsWith("/") || base.endsWith(File.separator)) && !root.endsWith(File.separator)) {
            root = root + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(root)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * If the file exists, Glide shows it with a loading placeholder and a nofound error image, and
     * a tap opens it in an external viewer. If it does not exist, the file is downloaded, and this
     * method runs again when the download succeeds. Any exception, including a name rejected by
     * chatFile, leaves the view as it was.
     */
    void loadImage(String imageName, ImageView imv) {
        try {
            File file = chatFile(imageName);
            if (file.exists()) {
                Glide.with(context).load(file.getPath()).centerCrop().error(R.drawable.nofound).placeholder(R.drawable.loading).into(imv);
                imv.setOnClickListener(v -> {
                    try {
                        // The authority string must match the authority of a FileProvider declared
                        // by the app, and the file must lie in a path that provider shares, or
                        // getUriForFile throws.
                        Uri fileUri = FileProvider.getUriForFile(context, "com.online.galiking.provider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "image/*");
                        // Grants the receiving viewer read access to this content URI, which it
                        // needs to open the file.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } catch (Exception e) {
                        Activity_Helper.sendToast(context, e.getMessage());
                    }
                });
            } else downloadImage(imageName, imv);
        } catch (Exception ignored) {
        }
    }

    /**
     * Compares the local file length with the size in the Storage object's metadata, and reloads
     * through loadImage when they differ. For example, a 0-byte local file checked against a
     * 2048-byte object triggers the reload. File.length() returns 0 for a missing file. If the
     * metadata fetch fails, the nofound drawable is shown instead.
     */
    void metadata(String filename, ImageView imv) {
        File storeItem;
        try {
            storeItem = chatFile(filename);
        } catch (IOException e) {
            return;
        }
        StorageReference fileRef = FirebaseStorage.getInstance().getReference().child("Chats/" + filename);
        int initialSize = (int) storeItem.length();
        fileRef.getMetadata().addOnSuccessListener(storageMetaData -> {
            long newSize = storageMetaData.getSizeBytes();
            if (initialSize != newSize) {
                loadImage(filename, imv);
            }
        }).addOnFailureListener(exception -> Glide.with(context).load(R.drawable.nofound).centerCrop().error(R.drawable.nofound).placeholder(R.drawable.loading).into(imv));
    }

    /**
     * Downloads "Chats/<name>" from the default Firebase Storage bucket into the same path that
     * chatFile resolves. On success it calls loadImage, which now finds the file. On failure it
     * shows a network-error toast and the nofound drawable.
     */
    private void downloadImage(String imageName, ImageView imv) {
        File target;
        try {
            target = chatFile(imageName);
        } catch (IOException e) {
            return;
        }
        StorageReference fileRef = FirebaseStorage.getInstance().getReference().child("Chats/" + imageName);
        fileRef.getFile(target).addOnSuccessListener(taskSnapshot -> {
            // Successfully downloaded data to local file
            loadImage(imageName, imv);
        }).addOnFailureListener(exception -> {
            Activity_Helper.sendToast(context, context.getString(R.string.Network_Error));
            Glide.with(context).load(R.drawable.nofound).centerCrop().error(R.drawable.nofound).placeholder(R.drawable.loading).into(imv);
        });

    }

    /**
     * Builds and synchronously prepares a new MediaPlayer on every bind. The seek bar is treated
     * as a 0 to 100 percent scale. If no local file exists, it downloads first. If the name is
     * rejected, it shows the cancel icon. The player is kept as the play view's tag, for
     * onViewRecycled to release.
     */
    void loadAudio(String filename, ImageView play, SeekBar sbar, TextView duration) {
        File file;
        try {
            file = chatFile(filename);
        } catch (IOException e) {
            play.setImageResource(R.drawable.chat_cancel);
            return;
        }
        if (!file.exists()) {
            downloadAudio(filename, play, sbar, duration);
        } else {
            try {
                play.setImageResource(R.drawable.chat_play);
                final MediaPlayer mediaPlayer = new MediaPlayer();
                // The tag is set before prepare, so if prepare throws, onViewRecycled can still
                // find and release this player.
                play.setTag(mediaPlayer);
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.prepare();
                // getDuration is in milliseconds: 75,500 ms divided by 1000 gives 75 seconds,
                // which is passed to secToMin.
                duration.setText(Activity_Helper.secToMin(mediaPlayer.getDuration() / 1000));
                sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            // Turns a percent into a position in milliseconds: with progress 40
                            // and a 90,000 ms track, this seeks to 40 * 90000 / 100 = 36,000 ms.
                            // Programmatic progress updates from the tick loop are ignored,
                            // because fromUser is false for them.
                            mediaPlayer.seekTo(progress * mediaPlayer.getDuration() / 100);
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // The play button toggles: it pauses a playing player, or otherwise starts
                // playback through play_audio and shows the pause icon.
                play.setOnClickListener(v -> {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            play.setImageResource(R.drawable.chat_play);
                        } else {
                            play_audio(filename, play, mediaPlayer, sbar, duration);
                            play.setImageResource(R.drawable.chat_pause);
                        }
                        // Set on every tap. When the track ends, the row resets to the full
                        // length, the play icon and zero progress.
                        mediaPlayer.setOnCompletionListener(mp -> {
                            try {
                                int full_time = mediaPlayer.getDuration() / 1000;
                                duration.setText(Activity_Helper.secToMin(full_time));
                                play.setImageResource(R.drawable.chat_play);
                                sbar.setProgress(0);
                            } catch (Exception ignored) {

                            }
                        });
                    } catch (Exception ignored) {
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Starts playback, then runs a tick every 1000 ms. Ticking stops once the row no longer holds
     * this player. Each tick pauses this player and stops ticking if another file has started
     * since. Otherwise it updates the elapsed time and percent while playing, and stops ticking
     * once paused or finished.
     */
    void play_audio(String filename, ImageView play, MediaPlayer mediaPlayer, SeekBar sbar, TextView duration) {
        // Setting this adapter-wide name makes any other running tick loop, one whose file name
        // differs, pause its own player on its next tick.
        GlobalPlayer = filename;
        mediaPlayer.start();
        // The no-argument Handler posts to the calling thread's Looper, which is the main thread
        // when this runs from the click listener, so the view updates below happen on the UI
        // thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (play.getTag() != mediaPlayer) return;
                // Reposts before doing any work so ticking continues. The removeCallbacks in the
                // first and last branches cancel this repost.
                handler.postDelayed(this, 1000);
                if (!GlobalPlayer.equals(filename)) {
                    handler.removeCallbacks(this);
                    mediaPlayer.pause();
                    play.setImageResource(R.drawable.chat_play);
                } else if (mediaPlayer.isPlaying()) {
                    // Shows the elapsed time rather than the full length while playing. The
                    // completion listener in loadAudio restores the full length.
                    duration.setText(Activity_Helper.secToMin((mediaPlayer.getCurrentPosition() / 1000)));
                    int fullTime = mediaPlayer.getDuration();
                    // Multiplies before dividing so integer division does not round to zero:
                    // 30,000 ms of a 120,000 ms track gives 30000 * 100 / 120000 = 25.
                    sbar.setProgress((mediaPlayer.getCurrentPosition() * 100) / fullTime);
                } else {
                    handler.removeCallbacks(this);
                }

            }
        }, 1000);
    }

    /**
     * Shows the loading icon while "Chats/<name>" downloads into the path chatFile resolves. On
     * success it calls loadAudio again, which now finds the file and builds the player. A rejected
     * name or a failed download shows the cancel icon.
     */
    void downloadAudio(String filename, ImageView play, SeekBar sbar, TextView duration) {
        File target;
        try {
            target = chatFile(filename);
        } catch (IOException e) {
            play.setImageResource(R.drawable.chat_cancel);
            return;
        }
        play.setImageResource(R.drawable.chat_load);
        StorageReference fileRef = FirebaseStorage.getInstance().getReference().child("Chats/" + filename);
        fileRef.getFile(target).addOnSuccessListener(taskSnapshot -> loadAudio(filename, play, sbar, duration)).addOnFailureListener(exception -> play.setImageResource(R.drawable.chat_cancel));
    }

    public static class Left_Message extends RecyclerView.ViewHolder {
        TextView username;
        TextView message;
        TextView time;

        public Left_Message(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
        }
    }

    public static class Right_Message extends RecyclerView.ViewHolder {
        TextView message, time;
        ImageView seenimv;

        public Right_Message(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
            seenimv = itemView.findViewById(R.id.seen);
        }
    }

    public static class Left_Image extends RecyclerView.ViewHolder {
        TextView username;
        ImageView message;
        TextView time;

        public Left_Image(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);

        }
    }

    public static class Right_Image extends RecyclerView.ViewHolder {
        ImageView message;
        TextView time;
        ImageView seenimv;
        ImageView share;

        public Right_Image(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
            seenimv = itemView.findViewById(R.id.seen);
            share = itemView.findViewById(R.id.share);

        }
    }

    public static class Left_Record extends RecyclerView.ViewHolder {
        SeekBar sbar;
        ImageView play;
        TextView username;
        TextView duration;
        TextView time;

        public Left_Record(View itemView) {
            super(itemView);
            sbar = itemView.findViewById(R.id.sbar);
            play = itemView.findViewById(R.id.play);
            username = itemView.findViewById(R.id.username);
            time = itemView.findViewById(R.id.time);
            duration = itemView.findViewById(R.id.duration);
        }
    }

    public static class Right_Record extends RecyclerView.ViewHolder {
        SeekBar sbar;
        ImageView play;
        TextView duration, time;
        ImageView seenimv;

        public Right_Record(View itemView) {
            super(itemView);
            sbar = itemView.findViewById(R.id.sbar);
            play = itemView.findViewById(R.id.play);
            time = itemView.findViewById(R.id.time);
            duration = itemView.findViewById(R.id.duration);
            seenimv = itemView.findViewById(R.id.seen);
        }
    }

    public static class Buttons extends RecyclerView.ViewHolder {
        TextView[] btns;

        /**
         * Five button views in a fixed order. onBindViewHolder fills them by index in the order of
         * the split message parts.
         */
        public Buttons(View itemView) {
            super(itemView);
            TextView btn1 = itemView.findViewById(R.id.btn1);
            TextView btn2 = itemView.findViewById(R.id.btn2);
            TextView btn3 = itemView.findViewById(R.id.btn3);
            TextView btn4 = itemView.findViewById(R.id.btn4);
            TextView btn5 = itemView.findViewById(R.id.btn5);
            btns = new TextView[]{btn1, btn2, btn3, btn4, btn5};
        }
    }
}
