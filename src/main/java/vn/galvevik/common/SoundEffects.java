package vn.galvevik.common;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import vn.galvevik.mailinhgrab.MyApplication;

/**
 * Plays the app's alert sounds with the application context.
 */
public class SoundEffects {

    /**
     * A driver has accepted the request: the default notification sound.
     */
    public static final int SOUND_DRIVER_ACCEPT = 1;

    private static SoundEffects mInstance;
    Context context;

    private SoundEffects(Context context) {
        this.context = context;
    }

    /**
     * Must not be called before MyApplication.onCreate.
     */
    public static synchronized SoundEffects getInstance() {
        if (mInstance == null) {
            mInstance = new SoundEffects(MyApplication.getInstance());
        }
        return mInstance;
    }

    public void playSound(int id) {
        if (id == SOUND_DRIVER_ACCEPT) {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // null when the device has no notification sound.
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }
}
