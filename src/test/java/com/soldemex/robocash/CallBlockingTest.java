package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.backend.BackendServer;
import com.soldemex.robocash.receivers.CallBroadcastReceiver;
import com.soldemex.robocash.utils.DatabaseAccessHelper;

import org.junit.Test;

public class CallBlockingTest extends CallTestCase {

    private int notifications() {
        return (int) shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> "robocash.blocked".equals(n.getChannelId())).count();
    }

    private void idleCall(CallBroadcastReceiver receiver) {
        phoneState(receiver, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
    }

    @Test
    public void nonContactThatTheBackendBlocksIsEndedJournaledCountedAndPaid() throws Exception {
        grantAll();
        MainActivity activity = launch();
        register(activity, "+12015550123", "2015550123");
        BackendServer.User user = backend.findUser("US", "2015550123");
        BackendServer.User referrer = backend.register("US", "2015550177", null);
        referrer.nanoAccount = "nano_1referrer";
        user.referredBy = referrer.id;

        CallBroadcastReceiver receiver = registeredReceiver();
        ring(receiver, "+12015550199");
        DatabaseAccessHelper.JournalRecord record = DatabaseAccessHelper.getInstance(app).getJournalRecords().get(0);
        assertEquals("+12015550199", record.number);
        assertEquals(1, notifications());
        assertEquals(1, prefs().getInt("blockedCallsCounter", 0));
        assertEquals(backend.blockedCallPaymentNano, backend.nanoBalances.get(user.nanoAccount), 1e-9);
        assertEquals(backend.referralPaymentNano, backend.nanoBalances.get("nano_1referrer"), 1e-9);

        idleCall(receiver);
        ring(receiver, "+12015550199");
        assertEquals(2, journalSize());
        assertEquals(2, prefs().getInt("blockedCallsCounter", 0));
        assertEquals(2 * backend.blockedCallPaymentNano, backend.nanoBalances.get(user.nanoAccount), 1e-9);
        assertEquals(backend.referralPaymentNano, backend.nanoBalances.get("nano_1referrer"), 1e-9);
    }

    @Test
    public void privateNumbersBlackListAndBlockAllCallsAreEnded() {
        grantAll();
        launch();
        CallBroadcastReceiver receiver = registeredReceiver();
        ring(receiver, null);
        assertEquals("Private Number", DatabaseAccessHelper.getInstance(app).getJournalRecords().get(0).number);

        idleCall(receiver);
        addListContact("Spammer", 1, "+12015550166");
        phoneContacts.put("+12015550166", "Spammer");
        ring(receiver, "+12015550166");
        assertEquals("Spammer", DatabaseAccessHelper.getInstance(app).getJournalRecords().get(0).caller);

        idleCall(receiver);
        phoneContacts.put("+12015550111", "Alice");
        app.getSharedPreferences("settings", 0).edit().putBoolean("BLOCK_ALL_CALLS", true).commit();
        ring(receiver, "+12015550111");
        assertEquals(3, journalSize());
        assertEquals(3, notifications());
        assertEquals(0, prefs().getInt("blockedCallsCounter", 0));
    }

    @Test
    public void whiteListContactsAndAllowedCallsPassAndTheCallEndIsReported() throws Exception {
        grantAll();
        launch();
        CallBroadcastReceiver receiver = registeredReceiver();
        addListContact("Friend", 2, "+12015550122");
        ring(receiver, "+12015550122");
        idleCall(receiver);
        phoneContacts.put("+12015550111", "Alice");
        ring(receiver, "+12015550111");
        idleCall(receiver);
        assertEquals(0, journalSize());

        BackendServer.User caller = backend.register("US", "2015550155", null);
        backend.wallets.put(caller.walletId, 1.0);
        ring(receiver, "+12015550155");
        assertEquals(0, journalSize());
        phoneState(receiver, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        Thread.sleep(1100);
        idleCall(receiver);
        assertTrue(backend.wallets.get(caller.walletId) < 1.0);

        backend.wallets.put(caller.walletId, 0.0);
        ring(receiver, "+12015550155");
        assertEquals(1, journalSize());
        assertEquals(1, prefs().getInt("blockedCallsCounter", 0));
    }
}
