package com.soldemex.robocash.utils;

import android.view.View;
import android.widget.TextView;

public class ButtonsBar {

    private View v;

    /**
     * The bar starts hidden because the constructor dismisses it. resId must exist under
     * parentView, or v is null and this throws.
     */
    public ButtonsBar(View parentView, int resId) {
        v = parentView.findViewById(resId);
        dismiss();
    }

    public boolean setButton(int resId, String resTxt, View.OnClickListener resClick) {
        TextView button = v.findViewById(resId);
        if (button != null) {
            button.setText(resTxt);
            button.setOnClickListener(resClick);
            button.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * This checks only the bar's own visibility flag, not its ancestors, unlike View.isShown.
     */
    public boolean isShown() {
        return v.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (!isShown())
            v.setVisibility(View.VISIBLE);
    }

    public boolean dismiss() {
        if (isShown()) {
            v.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
