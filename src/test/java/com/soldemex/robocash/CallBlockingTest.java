/*
 * Drives the call-blocking path end to end: each test turns blocking on, rings numbers through the
 * helpers it inherits, then checks the journal, the blocked-call notifications, the
 * blockedCallsCounter preference and the backend's balances or wallets. Each ring reaches the
 * screening service first and then a ringing phone state. The tests put an idle state between two
 * rings, so each ring begins from the idle state that resetCallState also sets.
 * ShadowCountingTelecomManager counts ended calls in a static field that a test zeroes before it
 * reads it.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.backend.BackendServer;
import com.soldemex.robocash.utils.DatabaseAccessHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

public class CallBlockingTest extends CallTestCase {

    /**
     * Counts only notifications on the robocash.blocked channel, so notifications posted on other
     * channels during a test don't change the result.
     */
    private int notifications() {
        return (int) shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> "robocash.blocked".equals(n.getChannelId())).count();
    }

    /**
     * Reports the end of a call; every test calls it between two rings.
     */
    private void idleCall() {
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
    }

    /** Counts the calls that the app ends through TelecomManager.endCall(). */
    @Implements(TelecomManager.class)
    public static class ShadowCountingTelecomManager extends ShadowTelecomManager {
        static int endedCalls;

        @Implementation
        @Override
        public boolean endCall() {
            // Returns true without calling the superclass, so this count is the only effect of
            // ending a call.
            endedCalls++;
            return true;
        }
    }

    @Test
    public void nonContactThatTheBackendBlocksIsEndedJournaledCountedAndPaid() throws Exception {
        grantAll();
        MainActivity activity = launch();
        register(activity, "+12015550123", "2015550123");
        // Links the newly registered user to a referrer that has a nano account, so that a blocked
        // call can also pay the referrer.
        BackendServer.User user = backend.findUser("US", "2015550123");
        BackendServer.User referrer = backend.register("US", "2015550177", null);
        referrer.nanoAccount = "nano_1referrer";
        user.referredBy = referrer.id;

        startBlocking();
        ring("+12015550199");
        // The journal holds only this call's record at this point, so index 0 is that record.
        DatabaseAccessHelper.JournalRecord record = DatabaseAccessHelper.getInstance(app).getJournalRecords().get(0);
        assertEquals("+12015550199", record.number);
        assertEquals(1, notifications());
        assertEquals(1, prefs().getInt("blockedCallsCounter", 0));
        // One blocked call credits the user's nano account with exactly blockedCallPaymentNano and
        // the referrer with referralPaymentNano, compared to within 1e-9.
        assertEquals(backend.blockedCallPaymentNano, backend.nanoBalances.get(user.nanoAccount), 1e-9);
        assertEquals(backend.referralPaymentNano, backend.nanoBalances.get("nano_1referrer"), 1e-9);

        // A second blocked call from the same number is journaled, counted and paid again,
        // doubling the user's balance, while the referrer's balance stays at one referral payment.
        idleCall();
        ring("+12015550199");
        assertEquals(2, journalSize());
        assertEquals(2, prefs().getInt("blockedCallsCounter", 0));
        assertEquals(2 * backend.blockedCallPaymentNano, backend.nanoBalances.get(user.nanoAccount), 1e-9);
        assertEquals(backend.referralPaymentNano, backend.nanoBalances.get("nano_1referrer"), 1e-9);
    }

    @Test
    @Config(shadows = ShadowCountingTelecomManager.class)
    public void privateNumbersBlackListAndBlockAllCallsAreEndedAndJournaledOncePerCall() {
        grantAll();
        launch();
        startBlocking();
        // Zeroed here because the static count could hold calls ended earlier.
        ShadowCountingTelecomManager.endedCalls = 0;
        // A null number rings as a hidden caller, and the journal stores it as Private Number.
        ring(null);
        assertEquals(1, journalSize());
        assertEquals(1, ShadowCountingTelecomManager.endedCalls);
        assertEquals("Private Number", DatabaseAccessHelper.getInstance(app).getJournalRecords().get(0).number);

        idleCall();
        // A list entry of type 1 ends the call even though the number is also put in the phone
        // contacts.
        addListContact("Spammer", 1, "+12015550166");
        phoneContacts.put("+12015550166", "Spammer");
        ring("+12015550166");
        assertEquals(2, journalSize());
        assertEquals(2, ShadowCountingTelecomManager.endedCalls);
        // Index 0 must be the second call here, so this assertion holds only if getJournalRecords
        // lists the newest record first.
        assertEquals("Spammer", DatabaseAccessHelper.getInstance(app).getJournalRecords().get(0).caller);

        idleCall();
        phoneContacts.put("+12015550111", "Alice");
        // With BLOCK_ALL_CALLS set in the settings file, even Alice, a phone contact, is ended.
        app.getSharedPreferences("settings", 0).edit().putBoolean("BLOCK_ALL_CALLS", true).commit();
        ring("+12015550111");
        assertEquals(3, journalSize());
        assertEquals(3, ShadowCountingTelecomManager.endedCalls);
        assertEquals(3, notifications());
        // All three calls were ended, journaled and notified, yet blockedCallsCounter stays at
        // zero, unlike the calls in the first test.
        assertEquals(0, prefs().getInt("blockedCallsCounter", 0));
    }

    @Test
    public void whiteListContactsAndAllowedCallsPassAndTheCallEndIsReported() throws Exception {
        grantAll();
        launch();
        startBlocking();
        addListContact("Friend", 2, "+12015550122");
        ring("+12015550122");
        idleCall();
        phoneContacts.put("+12015550111", "Alice");
        ring("+12015550111");
        idleCall();
        assertEquals(0, journalSize());

        // A caller registered with the backend whose wallet holds 1.0 is let through.
        BackendServer.User caller = backend.register("US", "2015550155", null);
        backend.wallets.put(caller.walletId, 1.0);
        ring("+12015550155");
        assertEquals(0, journalSize());
        // The call is answered and kept off hook for more than one second before it ends; the
        // assertion then shows that ending the call lowered the caller's wallet.
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        Thread.sleep(1100);
        idleCall();
        assertTrue(backend.wallets.get(caller.walletId) < 1.0);

        // With the wallet emptied, the same caller is now blocked, journaled and counted.
        backend.wallets.put(caller.walletId, 0.0);
        ring("+12015550155");
        assertEquals(1, journalSize());
        assertEquals(1, prefs().getInt("blockedCallsCounter", 0));
    }
}
