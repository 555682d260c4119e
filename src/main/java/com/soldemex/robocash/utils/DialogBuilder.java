/*
 * Collects views into one vertical LinearLayout that serves as the AlertDialog's custom view.
 * Setters return this so calls chain, and show creates and displays the dialog in one step.
 */
package com.soldemex.robocash.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds a dialog whose body is the views added with addItem, one under another.
 */
public class DialogBuilder {
    private final AlertDialog.Builder builder;
    private final LinearLayout itemsLayout;

    public DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        // The layout is handed to the builder at once, so views added later still end up in the
        // dialog.
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        builder.setView(itemsLayout);
    }

    public DialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public DialogBuilder addItem(View view) {
        // A view that already has a parent makes addView throw IllegalStateException.
        itemsLayout.addView(view);
        return this;
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    public Dialog show() {
        return builder.show();
    }
}
