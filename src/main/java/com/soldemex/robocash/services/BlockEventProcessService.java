/*
 * A started service that handles one blocked call per start. start packs the number, name and body
 * into intent extras. onStartCommand writes a journal record and broadcasts JOURNAL_WAS_WRITTEN,
 * which reloads JournalFragment. It then posts a notification that opens the journal and stops
 * itself.
 */
package com.soldemex.robocash.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.soldemex.robocash.R;
import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.receivers.InternalEventBroadcast;
import com.soldemex.robocash.utils.DatabaseAccessHelper;

/**
 * Writes a blocked call to the journal, tells the journal screen, and notifies the user.
 */
public class BlockEventProcessService extends Service {
    /**
     * Extra keys shared by start and onStartCommand.
     */
    private static final String NUMBER = "NUMBER";
    private static final String NAME = "NAME";
    private static final String BODY = "BODY";
    private static final String CHANNEL_ID = "robocash.blocked";

    public static void start(Context context, String number, String name, String body) {
        Intent intent = new Intent(context, BlockEventProcessService.class);
        intent.putExtra(NUMBER, number);
        intent.putExtra(NAME, name);
        intent.putExtra(BODY, body);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all work, but the service still stops.
        if (intent != null) {
            String number = intent.getStringExtra(NUMBER);
            String name = intent.getStringExtra(NAME);
            DatabaseAccessHelper db = DatabaseAccessHelper.getInstance(this);
            // Without a database, no record is written and no broadcast is sent, but the
            // notification is still posted.
            if (db != null) {
                db.addJournalRecord(System.currentTimeMillis(), name, number, intent.getStringExtra(BODY));
                InternalEventBroadcast.send(this, InternalEventBroadcast.JOURNAL_WAS_WRITTEN);
            }
            // The contact name is preferred, and the number is used when the name is null.
            notifyBlocked(name != null ? name : number);
        }
        // stopSelf(startId) stops the service only if this was the most recent start, so
        // overlapping starts are all processed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void notifyBlocked(String caller) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel that already exists
        // with this id keeps it rather than duplicating it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.blocked_calls_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(MainActivity.ACTION_JOURNAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 makes all these notifications share one PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes it. FLAG_IMMUTABLE is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_app)
                .setContentTitle(getString(R.string.call_blocked))
                .setContentText(caller)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id comes from the caller's hash, so a new block from the same caller replaces that
        // caller's notification. A null caller uses id 0.
        manager.notify(caller == null ? 0 : caller.hashCode(), builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
