/*
 * Registers a phone number through the app against the in-memory backend. It checks what lands in
 * shared preferences, in GlobalClass and in the views. Each registration verifies the number with
 * an SMS code, so a second one gets a new session but keeps the same user and Nano account. A
 * wrong code or an empty number must store nothing, and a changed Nano account is checked both for
 * format rejection and for being saved on the backend.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.backend.BackendServer;
import com.soldemex.robocash.fragments.GlobalClass;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PhoneNumberTest extends AppTestCase {
    /**
     * "nano_3" plus 50 and 9 characters gives 59 characters after the prefix, all from the
     * backend's account alphabet, so the format check accepts it.
     */
    static final String OTHER_ACCOUNT = "nano_3" + "abcdefghij".repeat(5) + "kmnopqrst";

    @Test
    public void newNumberIsRegisteredAndTheWalletShowsItsBalance() throws Exception {
        MainActivity activity = launch();
        // The typed number carries spaces and a dash. The stored number is expected without them,
        // with country code US.
        register(activity, "+1 201-555-0123", "2015550123");

        BackendServer.User user = backend.findUser("US", "2015550123");
        assertEquals(user.nanoAccount, prefs().getString("globalUserNanoAccount", ""));
        assertEquals("2015550123", prefs().getString("globalUserPhoneNumber", ""));
        assertEquals("US", prefs().getString("globalCountryCode", ""));
        assertEquals(user.session, prefs().getString("globalLastVerificationSession", ""));
        assertEquals(user.id, prefs().getInt("globalUserId", 0));
        assertEquals(user.walletId, prefs().getInt("globalWalletId", 0));
        GlobalClass globals = (GlobalClass) app;
        assertEquals(user.nanoAccount, globals.getGlobalUserNanoAccount());
        assertEquals(Integer.valueOf(user.walletId), globals.getGlobalWalletId());
        assertEquals(user.nanoAccount, ((TextView) view(activity).findViewById(R.id.text_view_nano_account)).getText().toString());

        backend.nanoBalances.put(user.nanoAccount, 2.0);
        openDrawerItem(activity, R.id.nav_wallet);
        TextView usd = view(activity).findViewById(R.id.text_view_usd_value);
        // The backend's usdPerNano is 1.25, so 2.0 Nano shows as $2.5. The wait covers the balance
        // and rate requests, which complete off the main thread.
        idleUntil(() -> usd.getText().toString().contains("$2.5"));
        assertTrue(usd.getText().toString(), usd.getText().toString().contains("$2.5"));
    }

    @Test
    public void returningUserKeepsItsAccount() throws Exception {
        MainActivity activity = launch();
        register(activity, "+12015550123", "2015550123");
        String account = prefs().getString("globalUserNanoAccount", "");
        String session = prefs().getString("globalLastVerificationSession", "");
        // Wiping preferences imitates a fresh install with the same phone number.
        prefs().edit().clear().commit();

        register(activity, "+12015550123", "2015550123");
        assertEquals(account, prefs().getString("globalUserNanoAccount", ""));
        // Each verification gets its own UUID session, so the session must change while the
        // backend still holds a single user.
        assertNotEquals(session, prefs().getString("globalLastVerificationSession", ""));
        assertEquals(1, backend.users.size());
    }

    @Test
    public void wrongCodeOrEmptyNumberStoresNothing() throws Exception {
        MainActivity activity = launch();
        openDrawerItem(activity, R.id.nav_phone_number);
        click(activity, R.id.button_register_phone_number);
        answerDialog(R.id.numberEdit, "");
        assertEquals(activity.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.button_register_phone_number);
        answerDialog(R.id.numberEdit, "+12015550123");
        idleUntil(() -> backend.lastCode("2015550123") != null && latestAlertDialog().findViewById(R.id.numberEdit) != null
                && latestAlertDialog().isShowing());
        // Picks a code that cannot match: if the real code happens to be 000000, 111111 is sent
        // instead.
        String wrong = backend.lastCode("2015550123").equals("000000") ? "111111" : "000000";
        answerDialog(R.id.numberEdit, wrong);
        idleUntil(() -> activity.getString(R.string.wrong_code).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("globalUserPhoneNumber", ""));
        assertTrue(backend.users.isEmpty());
    }

    @Test
    public void changingTheAccountSavesItWithTheBackend() throws Exception {
        MainActivity activity = launch();
        register(activity, "+12015550123", "2015550123");
        click(activity, R.id.button_view_nano_account);
        answerDialog(R.id.nanoAccountEdit, "nano_bad");
        assertEquals(activity.getString(R.string.invalid_nano_format), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.button_view_nano_account);
        answerDialog(R.id.nanoAccountEdit, OTHER_ACCOUNT);
        // The new account has to reach both the preference and the backend's user record.
        assertEquals(OTHER_ACCOUNT, prefs().getString("globalUserNanoAccount", ""));
        assertEquals(OTHER_ACCOUNT, backend.findUser("US", "2015550123").nanoAccount);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
