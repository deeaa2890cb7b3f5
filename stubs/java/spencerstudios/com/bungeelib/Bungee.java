// Stand-in for the Bungee transition library (see the class comment).
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

import com.online.galiking.R;

/**
 * Stand-in for the Bungee transition library (spencerstudios.com.bungeelib.Bungee): the screen
 * change's transition, made with the app's own fade anims.
 */
public class Bungee {

    public static void zoom(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
