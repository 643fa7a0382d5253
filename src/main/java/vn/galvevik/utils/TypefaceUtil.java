package vn.galvevik.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /**
     * Loads the font from the assets and puts it in place of the static Typeface field named
     * defaultFontName (e.g. "SERIF"), so views using that family draw with it. Returns the font,
     * or null when it cannot be loaded or set.
     */
    public static Typeface overrideFont(Context context, String defaultFontName, String assetPath) {
        try {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field defaultField = Typeface.class.getDeclaredField(defaultFontName);
            defaultField.setAccessible(true);
            defaultField.set(null, customFont);
            return customFont;
        } catch (Exception e) {
            Util.LOGE("TypefaceUtil", "Can not set font " + assetPath + " for " + defaultFontName + ": " + e.getMessage());
            return null;
        }
    }
}
