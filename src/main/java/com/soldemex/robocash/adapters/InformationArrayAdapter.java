/*
 * Renders each added Row as a single TextView: titles are bold at 20sp and texts are plain at
 * 16sp. addTitle and addText resolve the string resource when the row is added, not when it is
 * drawn.
 */
package com.soldemex.robocash.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of headings and texts for the information screens, one row each in the order added.
 */
public class InformationArrayAdapter extends ArrayAdapter<InformationArrayAdapter.Row> {

    /**
     * One list entry. The text is already resolved from its resource, and isTitle picks the
     * heading style in getView.
     */
    static class Row {
        final String text;
        final boolean isTitle;

        Row(String text, boolean isTitle) {
            this.text = text;
            this.isTitle = isTitle;
        }
    }

    public InformationArrayAdapter(Context context) {
        // Resource id 0 is passed because getView builds its own TextView and never inflates a
        // layout.
        super(context, 0);
    }

    public void addTitle(int titleId) {
        add(new Row(getContext().getString(titleId), true));
    }

    public void addText(int textId) {
        add(new Row(getContext().getString(textId), false));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView. Every style property is then set
        // again below, so a reused title row cannot keep its bold style when it shows a text row.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        Row row = getItem(position);
        textView.setText(row.text);
        textView.setTypeface(null, row.isTitle ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTextSize(row.isTitle ? 20 : 16);
        // Padding is given in pixels, while the text size above is in sp.
        textView.setPadding(24, 16, 24, 16);
        return textView;
    }
}
