/*
 * Walks the withdraw screen with 2.0 Nano and a $2.50 wallet on the backend. It submits several
 * bad inputs, each answered by its own toast. It then submits a valid withdrawal that moves Nano
 * to another account and replaces the current fragment.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.backend.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends AppTestCase {
    /**
     * Matches the backend's account pattern: "nano_1" followed by 59 characters from its alphabet.
     */
    static final String DESTINATION = "nano_1" + "abcdefghij".repeat(5) + "kmnopqrst";

    /**
     * Fills both fields and submits; callers read the outcome from the latest toast.
     */
    private void withdraw(MainActivity activity, String account, String amount) {
        ((EditText) view(activity).findViewById(R.id.edit_text_nano_account)).setText(account);
        ((EditText) view(activity).findViewById(R.id.edit_text_nano_amount_to_withdraw)).setText(amount);
        click(activity, R.id.button_withdraw_nano_submit);
    }

    @Test
    public void withdrawShowsBalancesChecksInputAndSendsNano() throws Exception {
        MainActivity activity = launch();
        register(activity, "+12015550123", "2015550123");
        BackendServer.User user = backend.findUser("US", "2015550123");
        backend.nanoBalances.put(user.nanoAccount, 2.0);
        backend.wallets.put(user.walletId, 2.5);
        openDrawerItem(activity, R.id.nav_wallet);
        click(activity, R.id.button_withdraw_option);
        TextView usd = view(activity).findViewById(R.id.text_view_usd_value);
        idleUntil(() -> usd.getText().toString().contains("$2.5"));
        assertTrue(((TextView) view(activity).findViewById(R.id.text_view_nano_value)).getText().toString().contains(" 2\n"));

        withdraw(activity, DESTINATION, "");
        assertEquals(activity.getString(R.string.enter_amount_withdraw), ShadowToast.getTextOfLatestToast());
        // "nano_123" is far shorter than a valid account, so the format check fails.
        withdraw(activity, "nano_123", "0.5");
        assertEquals(activity.getString(R.string.invalid_nano_format), ShadowToast.getTextOfLatestToast());
        withdraw(activity, DESTINATION, ".");
        assertEquals(activity.getString(R.string.enter_amount_withdraw), ShadowToast.getTextOfLatestToast());
        withdraw(activity, DESTINATION, "5");
        // 5 exceeds the 2.0 Nano balance, so the backend's userSend answers without a
        // transactionId, and the app is expected to report withdraw_failed.
        assertEquals(activity.getString(R.string.withdraw_failed), ShadowToast.getTextOfLatestToast());

        Object before = current(activity);
        withdraw(activity, DESTINATION, "0.5");
        assertEquals(activity.getString(R.string.withdraw_success), ShadowToast.getTextOfLatestToast());
        // 2.0 − 0.5 = 1.5 stays with the user, and 0.5 arrives at DESTINATION.
        assertEquals(1.5, backend.nanoBalances.get(user.nanoAccount), 1e-9);
        assertEquals(0.5, backend.nanoBalances.get(DESTINATION), 1e-9);
        assertEquals(2.0, backend.wallets.get(user.walletId), 1e-9);
        assertNotSame(before, current(activity));
    }
}
