/*
 * Long-running service that listens for phone state changes. onCreate registers a
 * CallBroadcastReceiver for phone-state broadcasts and puts the service in the foreground at once,
 * using its own channel on Android 8 and later. onDestroy unregisters the receiver and sends a
 * KEEP_SERVICE_ALIVE event through InternalEventBroadcast.
 */
package com.soldemex.robocash.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.soldemex.robocash.receivers.CallBroadcastReceiver;
import com.soldemex.robocash.receivers.InternalEventBroadcast;

public class BackgroundReceiverService extends Service {

	/**
	 * Null until onCreate registers it.
	 */
	private CallBroadcastReceiver callBroadcastReceiver = null;

	@Override
	public void onCreate() {
		super.onCreate();

		callBroadcastReceiver = new CallBroadcastReceiver();
		final IntentFilter phoneStateFilter = new IntentFilter();
		phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(callBroadcastReceiver, phoneStateFilter);

		// Android 8 and later need a channel for the foreground notification, so one is created
		// first; older versions accept an empty Notification with id 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startOwnForeground();
		} else
			startForeground(1, new Notification());
	}

	/**
	 * Gets into the foreground with its own notification channel
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void startOwnForeground() {
		String NOTIFICATION_CHANNEL_ID = "robocash.keepalive";
		String channelName = "Background Call Service";
		NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
		chan.setLightColor(Color.BLUE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(chan);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
		Notification notification = notificationBuilder
				.setOngoing(true)
				.setContentTitle("TODO: Use some useful label.")
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setCategory(Notification.CATEGORY_SERVICE)
				.build();
		// Uses id 2, distinct from the id 1 used on older versions; a foreground notification id
		// must be non-zero.
		startForeground(2, notification);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to recreate the service after it is killed, and then
		// onStartCommand may get a null intent, which is never read here.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(final Intent arg0) {
		// Returning null makes the service unbindable; it only runs as a started service.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (callBroadcastReceiver != null) unregisterReceiver(callBroadcastReceiver);

		// Send event to the InternalEventBroadcast so it can restart service
		InternalEventBroadcast.send(this, "KEEP_SERVICE_ALIVE");
	}
}
