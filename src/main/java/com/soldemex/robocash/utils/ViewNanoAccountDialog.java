/*
 * Shows a stored account value in an editable field of a dark-themed dialog and hands the field's
 * text to the listener on OK or on Cancel. setNumber reads the value from the private "prefs"
 * SharedPreferences file, and show forces the soft keyboard open once the window exists.
 */
package com.soldemex.robocash.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.soldemex.robocash.R;

public class ViewNanoAccountDialog extends AlertDialog.Builder {
	private EditText mNumberEditNanoAccount;
	/**
	 * Assigned only in setNumber; it stays null until that method is called.
	 */
	private SharedPreferences prefs;

	public interface InputSenderDialogListener {
		void onOK(String input);
		void onCancel(String number);
	}

	public ViewNanoAccountDialog(Activity activity, final InputSenderDialogListener listener) {
		super(new ContextThemeWrapper(activity, R.style.AppTheme_Dark));
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.view_nano_account, null);
		setView(view);
		mNumberEditNanoAccount = view.findViewById(R.id.nanoAccountEdit);

		// The listener is optional; with a null listener, OK just closes the dialog.
		setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onOK(String.valueOf(mNumberEditNanoAccount.getText()));
				}
			}
		});

		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onCancel(String.valueOf(mNumberEditNanoAccount.getText()));
				}
			}
		});
	}

	public ViewNanoAccountDialog setNumber(String number) {
		// Reads the key globalUserNanoAccount with an empty default, so the field is blank if no
		// value has been saved yet.
		prefs = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		String nanoAccount = prefs.getString("globalUserNanoAccount", "");
		mNumberEditNanoAccount.setText(nanoAccount);
		return this;
	}

	@Override
	public AlertDialog show() {
		// The keyboard mode can only be set after super.show() creates the window.
		AlertDialog dialog = super.show();
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		return dialog;
	}
}
