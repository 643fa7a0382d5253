/*
 * Turns the cache location index saved in AppPreferences into a multipicker CacheLocation
 * constant.
 */
package vn.galvevik.imagechooose;

import android.content.Context;

import com.kbeanie.multipicker.api.CacheLocation;

public class PickerUtils {

    public static int getSavedCacheLocation(Context context) {
        int location;
        AppPreferences preferences = new AppPreferences(context);
        int locationIndex = preferences.getCacheLocation();
        // Index 0 gives the app's external storage directory, 1 the public external directory and
        // 2 the external cache directory. Any other stored value, e.g. 5, falls back to the same
        // result as 0.
        switch (locationIndex) {
            case 0: {
                location = CacheLocation.EXTERNAL_STORAGE_APP_DIR;
                break;
            }
            case 1: {
                location = CacheLocation.EXTERNAL_STORAGE_PUBLIC_DIR;
                break;
            }
            case 2: {
                location = CacheLocation.EXTERNAL_CACHE_DIR;
                break;
            }
            default: {
                location = CacheLocation.EXTERNAL_STORAGE_APP_DIR;
                break;
            }
        }
        return location;
    }
}
