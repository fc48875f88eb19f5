/*
 * Gives feedback for a user action by vibrating and beeping, each only when its boolean preference
 * is true; both preferences count as off when unset.
 */
package com.melvetor.flash.flashlight.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.melvetor.flash.flashlight.R;

public class Constant {

    public static String APP_SETTING_VIBRATE = "vibrate";
    public static String APP_SETTING_SOUND = "sound";

    /**
     * Shared across calls, so the beep clip is loaded once and then reused.
     */
    public static MediaPlayer mPlayer;

    public static void setVibrate(Context context){
        if (SharedPreferenceClass.getBooleanPref(context, APP_SETTING_VIBRATE, false )) {
            Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 100 milliseconds.
            vibe.vibrate(100);
        }
    }
    public static void setSound(Context context){
        if (SharedPreferenceClass.getBooleanPref(context, APP_SETTING_SOUND, false )) {

            // Creates the player on the first sound request only; later calls reuse it.
            if(mPlayer == null)
                mPlayer= MediaPlayer.create(context, R.raw.beep);

            // Skips start while a beep is still playing, so rapid repeated calls do not restart
            // the clip.
            if( !mPlayer.isPlaying() )
                mPlayer.start();
        }
    }

}
