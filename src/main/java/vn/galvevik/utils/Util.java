package vn.galvevik.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.galvevik.mailinhgrab.BuildConfig;

/**
 * Static helpers shared by the screens: logging, text, money and date formatting.
 */
public final class Util {

    /**
     * Logging is on only in debug builds. A null message is logged as "null".
     */
    public static void LOGD(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, "" + msg);
        }
    }

    public static void LOGE(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, "" + msg);
        }
    }

    public static void LOGI(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, "" + msg);
        }
    }

    public static String getTextInEdt(EditText edt) {
        return edt.getText().toString().trim();
    }

    /**
     * Groups the thousands with dots: "1500000" gives "1.500.000", exactly for any number of digits.
     * Text that is not a number is returned unchanged.
     */
    public static String zenMoney(String amount) {
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
            symbols.setGroupingSeparator('.');
            symbols.setDecimalSeparator(',');
            DecimalFormat format = new DecimalFormat("#,###", symbols);
            return format.format(new BigDecimal(amount.trim()));
        } catch (Exception e) {
            return amount;
        }
    }

    /**
     * Epoch milliseconds as date and time, e.g. "14:05 25/12/2017".
     */
    public static String convertTimestamp(long millis) {
        return new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Epoch milliseconds as a notification time, e.g. "25/12/2017 14:05".
     */
    public static String convertTimes(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Wraps the text as a small grey second line for Html.fromHtml.
     */
    public static String formatStyleCss(String text) {
        return "<small><font color='#757575'>" + text + "</font></small>";
    }

    public static String getStringUnicode(byte[] data) {
        return new String(data, Charset.forName("UTF-8"));
    }

    /**
     * True for devices that take report photos through the plain gallery/camera intents
     * (ImageInDevice). Samsung camera apps save photos unrotated with an EXIF orientation tag, which
     * that flow reads back.
     */
    public static boolean checkIsOldDevice(String manufacturer) {
        return "samsung".equalsIgnoreCase(manufacturer);
    }

    /**
     * Digits only, 10 to 13 of them, the same rule as registration.
     */
    public static boolean checkValidPhoneNumber(String phone) {
        return TextUtils.isDigitsOnly(phone) && phone.length() >= 10 && phone.length() <= 13;
    }

    /**
     * True only for an Activity that is neither finishing nor destroyed.
     */
    public static boolean canShowDialog(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return !activity.isFinishing();
    }
}
