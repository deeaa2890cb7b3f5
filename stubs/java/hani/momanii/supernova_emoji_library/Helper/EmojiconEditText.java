// Stand-in for the SuperNova emoji library (see the class comment).
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for SuperNova-Emoji's input field
 * (hani.momanii.supernova_emoji_library.Helper.EmojiconEditText): an EditText that takes emoji as
 * plain text.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
