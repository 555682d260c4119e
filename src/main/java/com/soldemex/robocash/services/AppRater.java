/*
 * Decides when to ask the user to rate the app and shows that prompt. app_launched should run once
 * per launch: it counts launches and records the first-launch time in the "apprater" preferences,
 * and once both thresholds are met it hands its still-open editor to showRateDialog. Only the "no
 * thanks" button writes "dontshowagain", which makes every later app_launched return at once, so
 * until then the dialog reappears on each qualifying launch.
 */
package com.soldemex.robocash.services;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldemex.robocash.R;

public class AppRater {
	private final static String APP_TITLE = "KarmaCall";
	private final static String APP_PNAME = "com.soldemex.robocash";

	private final static int DAYS_UNTIL_PROMPT = 2;
	private final static int LAUNCHES_UNTIL_PROMPT = 2;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means there has been no first launch yet, so the current time starts the
		// waiting period.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait for at least the number of launches and the number of days used
		// until prompt
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Two days is 2*24*60*60*1000 = 172,800,000 ms, which fits in an int. Example: first
			// launch at T; a second launch at T + 1 day reaches count 2 but fails this test; a
			// launch at T + 2 days shows the dialog.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}

		// show() returns before any button is tapped, so the counters are saved whatever the user
		// later picks.
		editor.apply();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getString(R.string.rate) + APP_TITLE);

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		Resources res = mContext.getResources();
		String enjoyUsing = res.getString(R.string.enjoyUsing);
		String rateUsPlease = res.getString(R.string.rateUsPlease);
		String rate = res.getString(R.string.rate);

		TextView tv = new TextView(mContext);
		tv.setText(enjoyUsing + APP_TITLE  + rateUsPlease);
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(mContext);
		b1.setText(rate + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the store page for this package through a VIEW intent; nothing is
				// recorded, so the prompt can come back on a later launch.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
				dialog.dismiss();
			}
		});

		ll.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText(R.string.remindMeLater);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ll.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText(R.string.noThanks);
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Callers may pass null, and then the button only dismisses; commit writes the
				// flag synchronously along with anything still pending in this editor.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
	}
}
