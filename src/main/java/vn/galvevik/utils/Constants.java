package vn.galvevik.utils;

public class Constants {

    /**
     * Joins the saved user names and is also the regex they are split with, so it must not be a
     * regex metacharacter.
     */
    public static final String CHAR_SPLIT_AUTO_EMAIL = ";";
    /**
     * Asset path of the font that replaces the default SERIF typeface.
     */
    public static final String FONTS_PATH = "fonts/DejaVuSans.ttf";
    /**
     * Bundle key of the VovItemObjGroup passed to VOVDetailActivity.
     */
    public static final String KEY_GROUP_VOV_ITEM = "KEY_GROUP_VOV_ITEM";
    /**
     * Language code stored by FragmentChangeLanguage for Vietnamese.
     */
    public static final String LANGUAGE_VI = "vi";
}
