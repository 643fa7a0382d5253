package vn.galvevik.imagechooose;

import android.content.Context;

public class PickerUtils {

    /**
     * Maps the stored index 0, 1 or 2 to the picker's cache location value. An unknown index falls
     * back to the same value as 0.
     */
    public static int getSavedCacheLocation(Context context) {
        int location;
        AppPreferences preferences = new AppPreferences(context);
        int locationIndex = preferences.getCacheLocation();
        switch (locationIndex) {
            case 0: {
                location = 200;
                break;
            }
            case 1: {
                location = 100;
                break;
            }
            case 2: {
                location = 300;
                break;
            }
            default: {
                location = 200;
                break;
            }
        }
        return location;
    }
}
