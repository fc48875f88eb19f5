/*
 * Static helpers that read and write typed values in one private preferences file named
 * FlashLight; each getter returns the given default when the key is absent.
 */
package com.melvetor.flash.flashlight.util;

import android.content.Context;
import android.content.SharedPreferences;

public  class SharedPreferenceClass {

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("FlashLight", Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }
    public static int getIntPref(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }
    public static boolean getBooleanPref(Context context, String key, Boolean defaultValue) {
        // The Boolean default is unboxed for getBoolean, so passing null throws
        // NullPointerException.
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        // commit writes synchronously, blocking the calling thread until the value is stored.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void setIntPref(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void setBooleanPref(Context context, String key, Boolean value) {
        // The value is unboxed for putBoolean, so it must not be null.
        getPrefs(context).edit().putBoolean(key, value).commit();


    }
}
