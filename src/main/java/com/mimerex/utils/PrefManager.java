package com.mimerex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session, kept in one SharedPreferences file. connectDB opens it for
 * reading and writing; each write is applied at once, so values persist across screens and
 * restarts.
 */
public class PrefManager {
    private static final String PREF_NAME = "MimerexPref";
    private final Context context;
    private SharedPreferences preferences;

    public PrefManager(Context context) {
        this.context = context;
    }

    public void connectDB() {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void closeDB() {
        preferences = null;
    }

    private SharedPreferences prefs() {
        if (preferences == null) {
            connectDB();
        }
        return preferences;
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
