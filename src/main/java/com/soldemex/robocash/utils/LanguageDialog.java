/*
 * Single-choice dialog builder over two parallel string arrays: language_countries gives the
 * labels shown, and language_country_codes gives the code at the same index. The row last tapped
 * is kept in selected, which both buttons turn into a code for the listener.
 */
package com.soldemex.robocash.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.soldemex.robocash.R;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the app's languages by country and hands the chosen country code to the listener.
 */
public class LanguageDialog extends AlertDialog.Builder {
	/**
	 * Must match language_countries in order and length, or the label chosen and the code returned
	 * disagree.
	 */
	private final List<String> countryCodes;
	/**
	 * -1 means no row is chosen; setSingleChoiceItems then shows none checked.
	 */
	private int selected = -1;
	private final DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			selected = which;
		}
	};

	public interface LanguageDialogListener {
		void onOK(String countryCode);
		void onCancel(String countryCode);
	}

	public LanguageDialog(Activity activity, final LanguageDialogListener listener) {
		// Wraps the activity in the dark theme, so only this dialog is drawn dark.
		super(new ContextThemeWrapper(activity, R.style.AppTheme_Dark));
		countryCodes = Arrays.asList(activity.getResources().getStringArray(R.array.language_country_codes));
		setTitle(R.string.language);
		setSingleChoiceItems(R.array.language_countries, selected, choiceListener);

		setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// Taps only move the selection; the choice reaches the listener when OK is
					// pressed.
					listener.onOK(getSelectedCode());
				}
			}
		});

		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// Cancel also reports the current selection, so the listener can see what was
					// picked before cancelling.
					listener.onCancel(getSelectedCode());
				}
			}
		});
	}

	private String getSelectedCode() {
		// Gives "" when no row has been chosen.
		return selected < 0 ? "" : countryCodes.get(selected);
	}

	/**
	 * Preselects the country with this code; null or an unknown code selects nothing.
	 */
	public LanguageDialog setNumber(String countryCode) {
		selected = countryCodes.indexOf(countryCode);
		// The items are set again because the builder keeps the checked index it was given; this
		// must happen before the dialog is created.
		setSingleChoiceItems(R.array.language_countries, selected, choiceListener);
		return this;
	}
}
