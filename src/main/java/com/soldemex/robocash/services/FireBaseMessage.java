/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications and keeps the latest
 * registration token. A notification part is shown by showNotification under a random id. A
 * non-empty data part becomes a second notification with the fixed id 0 that opens MainActivity,
 * so a message carrying both parts shows two. Both paths post to the same channel id. onNewToken
 * stores each token in "prefs" under "firebaseToken", where getStoredToken reads it.
 */
package com.soldemex.robocash.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.soldemex.robocash.R;
import com.soldemex.robocash.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FireBaseMessage extends FirebaseMessagingService {
	private static final String TAG = "MessagingService";

	@Override
	public void onMessageReceived(RemoteMessage msg) {
		super.onMessageReceived(msg);
		// data-only messages carry no notification part
		if (msg.getNotification() != null) {
			showNotification(msg.getNotification().getTitle(), msg.getNotification().getBody());
		}
		if (msg.getData().size() > 0) {
			Intent intent = new Intent(this, MainActivity.class);
			// If MainActivity is already in the task, the activities above it are closed and it
			// receives this intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// FLAG_ONE_SHOT lets this pending intent fire only once.
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// since Android 8 a notification without a channel is dropped: data messages use the one of showNotification
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel whose id already exists changes at most its name and
				// description, so whichever method creates it first fixes its lights and
				// vibration.
				getSystemService(NotificationManager.class).createNotificationChannel(
						new NotificationChannel("soldemex.robocash.firebase", "Notification", NotificationManager.IMPORTANCE_DEFAULT));
			}
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "soldemex.robocash.firebase")
					.setSmallIcon(R.mipmap.ic_app)
					.setContentTitle("SNS MEssage")
					.setContentText(msg.getData().toString())
					.setAutoCancel(true)   //dismisses the notification on click
					.setSound(defaultSoundUri)
					.setContentIntent(pIntent);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 0 makes each data notification replace the previous one.
			notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

		}
	}

	private void showNotification(String title, String message) {
		String GROUP_KEY_FIREBASE = "soldemex.robocash.firebase";
		NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "Notification";
			String description = "KarmaCall Firebase Channel";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(GROUP_KEY_FIREBASE, name, importance);
			channel.setDescription(description);

			channel.enableLights(true);
			channel.setLightColor(Color.BLUE);
			// In milliseconds: no delay, vibrate 1000, pause 500, vibrate 1000.
			channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
			channel.enableLights(true);
			notificationManager.createNotificationChannel(channel);
		}
		NotificationCompat.Builder channelBuilder = new NotificationCompat.Builder(this, GROUP_KEY_FIREBASE)
				.setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.mipmap.ic_app)
				.setContentTitle(title).setContentText(message).
						setAutoCancel(true).setWhen(System.currentTimeMillis());

		// A random id keeps earlier notifications rather than replacing them.
		notificationManager.notify(new Random().nextInt(), channelBuilder.build());
	}

	@Override
	public void onNewToken(String newToken) {
		super.onNewToken(newToken);
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("firebaseToken", newToken).apply();
	}

	public static String getStoredToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Empty string until a token has been received and stored.
		return prefs.getString("firebaseToken", "");
	}
}
