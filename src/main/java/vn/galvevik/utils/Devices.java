package vn.galvevik.utils;

import android.os.Build;

public class Devices {

    /**
     * Manufacturer and model, e.g. "Samsung SM-G930F". The manufacturer is left out when the
     * model already starts with it.
     */
    public static String getDeviceNameBest() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s.length() == 0) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
