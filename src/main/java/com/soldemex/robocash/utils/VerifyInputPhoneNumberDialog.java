/*
 * Asks the user to confirm or edit a phone number in a dark-themed dialog. OK and Cancel each pass
 * the field's current text to the listener, which may be null. setNumber pre-fills the field, and
 * show forces the soft keyboard open.
 */
package com.soldemex.robocash.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.soldemex.robocash.R;

public class VerifyInputPhoneNumberDialog extends AlertDialog.Builder {
	private EditText mNumberEdit;

	public interface InputSenderDialogListener {
		void onOK(String input);
		void onCancel(String number);
	}

	public VerifyInputPhoneNumberDialog(Activity activity, final InputSenderDialogListener listener) {
		super(new ContextThemeWrapper(activity, R.style.AppTheme_Dark));
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.verify_phone_number_input, null);
		setView(view);

		mNumberEdit = view.findViewById(R.id.numberEdit);

		setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// String.valueOf copies the Editable's text as plain text at the moment of the
					// click.
					listener.onOK(String.valueOf(mNumberEdit.getText()));
				}
			}
		});

		// Cancel also reports the current text, so the caller gets the typed number either way.
		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onCancel(String.valueOf(mNumberEdit.getText()));
				}
			}
		});
	}

	public VerifyInputPhoneNumberDialog setNumber(String number) {
		mNumberEdit.setText(number);
		return this;
	}

	@Override
	public AlertDialog show() {
		// The window is available only after super.show(), so the keyboard mode is set afterwards.
		AlertDialog dialog = super.show();
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		return dialog;
	}
}
