package com.soldemex.robocash.utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void showToast(Context context, int messageId, int duration) {
        Toast.makeText(context, messageId, duration).show();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
