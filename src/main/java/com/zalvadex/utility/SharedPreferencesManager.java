package com.zalvadex.utility;

import android.content.Context;

/**
 * String values in the app's preferences; writing null removes the key.
 */
public class SharedPreferencesManager {

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(Utility.PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        context.getSharedPreferences(Utility.PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
