/*
 * Keeps at most one progress dialog at a time. Each show dismisses the previous dialog and builds
 * a new one with a progress row, keeping its message view so setMessage can change the text until
 * dismiss clears both references.
 */
package com.soldemex.robocash.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldemex.robocash.R;

public class ProgressDialogHolder {
	private Dialog dialog = null;
	private TextView messageTextView = null;

	public ProgressDialogHolder() {
	}

	public void show(Context c, int messageId) {
		show(c, 0, messageId);
	}

	public void show(Context c, int titleId, int messageId) {
		show(c, titleId, messageId, null);
	}

	public void show(Context c, DialogInterface.OnCancelListener listener) {
		show(c, 0, 0, listener);
	}

	public void show(Context c, int titleId, int messageId, DialogInterface.OnCancelListener listener) {
		dismiss();
		DialogBuilder builder = new DialogBuilder(c);
		// Zero means no title or message; resource ids are positive, so any id above zero is
		// applied.
		if (titleId > 0) {
			builder.setTitle(titleId);
		}

		View progressView = LayoutInflater.from(c).inflate(R.layout.row_progress, null);
		messageTextView = progressView.findViewById(R.id.text_progress);

		if (messageId > 0) {
			messageTextView.setText(messageId);
		}

		builder.addItem(progressView);
		builder.setOnCancelListener(listener);
		dialog = builder.show();
	}

	/**
	 * Has no effect when no dialog is showing.
	 */
	public void setMessage(String text) {
		if (messageTextView != null) {
			messageTextView.setText(text);
		}
	}

	/**
	 * A second call, or a call when nothing is shown, has no effect.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
			messageTextView = null;
		}
	}

}
