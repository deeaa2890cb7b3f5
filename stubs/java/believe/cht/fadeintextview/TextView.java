// Stand-in for FadeInTextView (see the class comment).
package believe.cht.fadeintextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

/**
 * Stand-in for FadeInTextView (believe.cht.fadeintextview.TextView): a TextView whose setText
 * fades the new text in.
 */
public class TextView extends android.widget.TextView {
    /**
     * Set only once this class's constructor runs, so the setText calls made while the
     * android.widget.TextView part is built show no fade.
     */
    private boolean built = true;

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (built) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(50L * getText().length());
            startAnimation(fade);
        }
    }
}
