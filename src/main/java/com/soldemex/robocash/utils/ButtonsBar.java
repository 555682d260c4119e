package com.soldemex.robocash.utils;

import android.view.View;
import android.widget.TextView;

public class ButtonsBar {

    private View bar;

    /**
     * The bar starts hidden because the constructor dismisses it. resId must exist under
     * parentView, or bar is null and this throws.
     */
    public ButtonsBar(View parentView, int resId) {
        bar = parentView.findViewById(resId);
        dismiss();
    }

    public boolean setButton(int resId, String text, View.OnClickListener listener) {
        TextView button = bar.findViewById(resId);
        if (button != null) {
            button.setText(text);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * This checks only the bar's own visibility flag, not its ancestors, unlike View.isShown.
     */
    public boolean isShown() {
        return bar.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (!isShown())
            bar.setVisibility(View.VISIBLE);
    }

    public boolean dismiss() {
        if (isShown()) {
            bar.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
