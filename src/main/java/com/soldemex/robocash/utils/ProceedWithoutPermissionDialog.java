/*
 * Builds a dark-themed alert from the proceed_without_permissions layout with two buttons and
 * forces the soft keyboard open when it is shown. Both button handlers are empty, so either button
 * just closes the dialog through AlertDialog's default behaviour.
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

public class ProceedWithoutPermissionDialog extends AlertDialog.Builder {
	private EditText mNumberEdit;

	public interface InputSenderDialogListener {
		void onOK(String input);
		void onCancel(String number);
	}

	public ProceedWithoutPermissionDialog(Activity activity, final InputSenderDialogListener listener) {
		// The dialog frame takes its theme from the wrapped context, while the custom view is
		// inflated from the activity itself.
		super(new ContextThemeWrapper(activity, R.style.AppTheme_Dark));
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.proceed_without_permissions, null);
		setView(view);
		mNumberEdit = view.findViewById(R.id.numberEdit);

		setPositiveButton(R.string.iKnowProceedWithoutPermission, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		setNegativeButton(R.string.iWantToSelectCheckboxPermission, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	/**
	 * Fills the layout's number field and returns the builder so calls can be chained before show.
	 */
	public ProceedWithoutPermissionDialog setNumber(String number) {
		mNumberEdit.setText(number);
		return this;
	}

	@Override
	public AlertDialog show() {
		// The window only exists after super.show(), so the keyboard mode is set afterwards; it
		// keeps the keyboard visible whenever the dialog window has focus.
		AlertDialog dialog = super.show();
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		return dialog;
	}
}
