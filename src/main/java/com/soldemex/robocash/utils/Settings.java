/*
 * Reads and writes the app's on/off switches in a private preferences file. initDefaults fills in
 * missing switches, and getBooleanValue reads them by the key constants.
 */
package com.soldemex.robocash.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.soldemex.robocash.R;

/**
 * The app's switches, kept in the "settings" preferences.
 */
public class Settings {
    public static final String BLOCK_ALL_CALLS = "BLOCK_ALL_CALLS";
    public static final String BLOCK_CALLS_FROM_BLACK_LIST = "BLOCK_CALLS_FROM_BLACK_LIST";
    public static final String BLOCK_CALLS_NOT_FROM_CONTACTS = "BLOCK_CALLS_NOT_FROM_CONTACTS";
    public static final String DONT_EXIT_ON_BACK_PRESSED = "DONT_EXIT_ON_BACK_PRESSED";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app; it is a separate file from "prefs", where the
        // tests find the session and account values.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void applyCurrentTheme(Activity activity) {
        // Every activity gets the same AppTheme; nothing here picks another theme.
        activity.setTheme(R.style.AppTheme);
    }

    /**
     * Stores the default of each switch that has no value yet: calls from non-contacts are
     * screened through the backend and the black list is blocked.
     */
    public static void initDefaults(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String[] keys = {BLOCK_ALL_CALLS, BLOCK_CALLS_FROM_BLACK_LIST, BLOCK_CALLS_NOT_FROM_CONTACTS, DONT_EXIT_ON_BACK_PRESSED};
        // Parallel to keys, index by index: BLOCK_CALLS_FROM_BLACK_LIST and
        // BLOCK_CALLS_NOT_FROM_CONTACTS start true, and the other two start false.
        boolean[] defaults = {false, true, true, false};
        for (int i = 0; i < keys.length; i++) {
            // Only absent keys are written, so a switch the user has changed keeps its value on
            // later calls.
            if (!prefs.contains(keys[i])) {
                editor.putBoolean(keys[i], defaults[i]);
            }
        }
        // apply writes to disk in the background; the new values are already visible to the next
        // read.
        editor.apply();
    }

    public static boolean getBooleanValue(Context context, String name) {
        // A key not yet stored reads false, so before initDefaults even the switches that default
        // to true read false.
        return getPreferences(context).getBoolean(name, false);
    }
}
