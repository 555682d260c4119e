/*
 * In-app event channel: send broadcasts an intent whose action is this class's name and carries an
 * EVENT_TYPE extra. An instance receives it only after register, and it must be unregistered on
 * the same context. KEEP_SERVICE_ALIVE restarts BackgroundReceiverService, while
 * JOURNAL_WAS_WRITTEN calls an empty hook.
 */
package com.soldemex.robocash.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.soldemex.robocash.services.BackgroundReceiverService;

public class InternalEventBroadcast extends BroadcastReceiver {
  public static final String TAG = InternalEventBroadcast.class.getName();
  
  private static final String EVENT_TYPE = "EVENT_TYPE";
  private static final String CONTACT_NUMBER = "CONTACT_NUMBER";
  private static final String THREAD_ID = "THREAD_ID";
  
  public static final String JOURNAL_WAS_WRITTEN = "JOURNAL_WAS_WRITTEN";
  public static final String KEEP_SERVICE_ALIVE = "KEEP_SERVICE_ALIVE";
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String event = intent.getStringExtra(EVENT_TYPE);
    // A broadcast without an event type is ignored.
    if (event == null)
      return;
    
    switch (event) {
      case JOURNAL_WAS_WRITTEN:
        onJournalWasWritten();
        break;
      case KEEP_SERVICE_ALIVE:
        // This case falls through to default, which only returns. Unknown types are ignored.
        restartBackgroundReceiverService(context);
      default:
        return;
    }
  }
  
  public void onJournalWasWritten() {
  
  }
  
  public void register(Context context) {
    IntentFilter filter = new IntentFilter(TAG);
    context.registerReceiver(this, filter);
  }
  
  public void unregister(Context context) {
    context.unregisterReceiver(this);
  }
  
  public void restartBackgroundReceiverService(Context context) {
    // On Android 8 and later a background start must use startForegroundService, and the service
    // then has to call startForeground promptly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Intent pushIntent = new Intent(context, BackgroundReceiverService.class);
      context.startForegroundService(pushIntent);
    } else {
      Intent pushIntent = new Intent(context, BackgroundReceiverService.class);
      context.startService(pushIntent);
    }
  }
  
  public static void send(Context context, String type) {
    Intent i = new Intent(TAG);
    i.putExtra(EVENT_TYPE, type);
    // A null permission means receivers need no permission to get this broadcast.
    context.sendBroadcast(i, null);
  }
}
