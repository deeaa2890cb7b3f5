// Stand-in for the SuperNova emoji library (see the class comment).
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SuperNova-Emoji's controller
 * (hani.momanii.supernova_emoji_library.Actions.EmojIconActions): the emoji button swaps the
 * keyboard for a small emoji picker at the bottom of the screen and back; a tapped emoji goes
 * into the field at the cursor.
 */
public class EmojIconActions {
    private static final int[] EXTRA = {0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x2764};

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private final PopupWindow popup;
    private final int rootPaddingBottom;

    public EmojIconActions(Context ctx, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = ctx;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
        this.rootPaddingBottom = rootView.getPaddingBottom();

        List<String> emoji = new ArrayList<>();
        for (int cp = 0x1F600; cp <= 0x1F637; cp++) {
            emoji.add(new String(Character.toChars(cp)));
        }
        for (int cp : EXTRA) {
            emoji.add(new String(Character.toChars(cp)));
        }
        GridView grid = new GridView(ctx);
        grid.setNumColumns(8);
        grid.setBackgroundColor(Color.WHITE);
        grid.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, emoji));
        grid.setOnItemClickListener((parent, view, position, id) -> insert(emoji.get(position)));

        int height = (int) (250 * ctx.getResources().getDisplayMetrics().density);
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // While the picker shows, the screen keeps room for it so the field stays in sight.
        popup.setOnDismissListener(() -> setRootPaddingBottom(rootPaddingBottom));
    }

    /**
     * The stand-in always puts emoji in as text, so the choice has no effect.
     */
    public void setUseSystemEmoji(boolean useSystemEmoji) {
    }

    /**
     * Makes the emoji button toggle between the picker and the keyboard.
     */
    public void initListeners() {
        emojiButton.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            editText.requestFocus();
            if (popup.isShowing()) {
                popup.dismiss();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                setRootPaddingBottom(rootPaddingBottom + popup.getHeight());
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    private void insert(String emoji) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    private void setRootPaddingBottom(int bottom) {
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), bottom);
    }
}
