/*
 * Saves the picker cache location index in the private app_prefs preferences file; PickerUtils
 * reads it back.
 */
package vn.galvevik.imagechooose;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private SharedPreferences prefs;

    private static final String PREFS_FILE = "app_prefs";
    private static final String KEY_CACHE_LOCATION = "key_cache_location";

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public void setCacheLocation(int location) {
        // commit writes to disk before returning.
        prefs.edit().putInt(KEY_CACHE_LOCATION, location).commit();
    }

    public int getCacheLocation() {
        // Returns 0 when nothing has been saved yet.
        return prefs.getInt(KEY_CACHE_LOCATION, 0);
    }
}
