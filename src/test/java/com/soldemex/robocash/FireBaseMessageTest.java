/*
 * Passes two messages to FireBaseMessage: one built from a bundle holding a title and body, and
 * one carrying only a data entry. It checks that each posts a notification on a channel that
 * exists. It then passes a new token and reads it back through the static getStoredToken, which
 * shows that onNewToken stores the token where that reader finds it.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.soldemex.robocash.services.FireBaseMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class FireBaseMessageTest extends AppTestCase {

    @Test
    public void notificationAndDataMessagesPostNotificationsAndTokenIsStored() {
        FireBaseMessage service = Robolectric.buildService(FireBaseMessage.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Paid");
        bundle.putString("gcm.n.body", "You earned Nano");
        service.onMessageReceived(new RemoteMessage(bundle));
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("offer", "double pay").build());

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(2, notifications.size());
        for (Notification notification : notifications) {
            // getNotificationChannel returns null for an unknown id, so each notification's
            // channel must have been created on the manager.
            assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));
        }
        service.onNewToken("token-1");
        assertEquals("token-1", FireBaseMessage.getStoredToken(app));
    }
}
