/*
 * Checks the wallet screen against the backend. The USD value comes from the Nano balance at the
 * backend rate, and the app's internal wallet balance is changed only when it is far enough from
 * that value. The test also covers the one-time faucet, which the backend refuses per Nano account
 * even after the app's own flag is reset. Last, it checks what the screen offers without a
 * registered account.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.backend.BackendServer;
import com.soldemex.robocash.fragments.WalletWithdrawFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTestCase {

    @Test
    public void walletMatchesTheInternalBalanceOnlyWhenItDiffersByMoreThanFiveCents() throws Exception {
        MainActivity activity = launch();
        register(activity, "+12015550123", "2015550123");
        BackendServer.User user = backend.findUser("US", "2015550123");
        backend.nanoBalances.put(user.nanoAccount, 2.0);
        // 2.0 Nano at 1.25 USD is $2.50. The internal 2.48 is 2 cents off and must stay unchanged.
        backend.wallets.put(user.walletId, 2.48);
        openDrawerItem(activity, R.id.nav_wallet);
        TextView usd = view(activity).findViewById(R.id.text_view_usd_value);
        idleUntil(() -> usd.getText().toString().contains("$2.5"));
        // There is no event to wait for when nothing should change, so the test sleeps to let any
        // late request land before checking.
        Thread.sleep(300);
        idle();
        assertEquals(2.48, backend.wallets.get(user.walletId), 1e-9);

        backend.wallets.put(user.walletId, 0.5);
        openDrawerItem(activity, R.id.nav_faq);
        openDrawerItem(activity, R.id.nav_wallet);
        // matchBalance adds its amount to the wallet, so reaching 2.5 from 0.5 means the app sent
        // the 2.0 difference.
        idleUntil(() -> Math.abs(backend.wallets.get(user.walletId) - 2.5) < 1e-9);
        assertEquals(2.5, backend.wallets.get(user.walletId), 1e-9);

        // the backend has no internal wallet for the user: its error answer leaves the balances alone
        backend.wallets.remove(user.walletId);
        openDrawerItem(activity, R.id.nav_faq);
        openDrawerItem(activity, R.id.nav_wallet);
        TextView usdAgain = view(activity).findViewById(R.id.text_view_usd_value);
        idleUntil(() -> usdAgain.getText().toString().contains("$2.5"));
        Thread.sleep(300);
        idle();
        assertFalse(backend.wallets.containsKey(user.walletId));
    }

    @Test
    public void faucetPaysANewUserOnce() throws Exception {
        MainActivity activity = launch();
        register(activity, "+12015550123", "2015550123");
        BackendServer.User user = backend.findUser("US", "2015550123");
        openDrawerItem(activity, R.id.nav_wallet);
        click(activity, R.id.button_withdraw_faucet);
        assertEquals(activity.getString(R.string.faucet_nano_received), ShadowToast.getTextOfLatestToast());
        // The backend credits faucetNano (0.0001) to the user's Nano account.
        assertEquals(backend.faucetNano, backend.nanoBalances.get(user.nanoAccount), 1e-12);
        assertEquals(0.0001, backend.wallets.get(user.walletId), 1e-12);
        assertFalse(prefs().getBoolean("globalNewFaucetUser", true));
        assertEquals(View.GONE, view(activity).findViewById(R.id.button_withdraw_faucet).getVisibility());

        openDrawerItem(activity, R.id.nav_faq);
        openDrawerItem(activity, R.id.nav_wallet);
        assertEquals(View.INVISIBLE, view(activity).findViewById(R.id.Agree_to_pp_tc).getVisibility());
        click(activity, R.id.button_withdraw_faucet);
        // The backend keeps the paid account in its faucet set and answers a second request with
        // 409. The app is expected to show faucet_of_knowledge for that answer.
        assertEquals(activity.getString(R.string.faucet_of_knowledge), ShadowToast.getTextOfLatestToast());

        // a reinstall forgets the flag: the backend's answer tells it again
        prefs().edit().putBoolean("globalNewFaucetUser", true).commit();
        openDrawerItem(activity, R.id.nav_faq);
        openDrawerItem(activity, R.id.nav_wallet);
        ShadowToast.reset();
        click(activity, R.id.button_withdraw_faucet);
        assertEquals(activity.getString(R.string.faucet_of_knowledge), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("globalNewFaucetUser", true));
        // The Nano balance still equals one faucet payout, so the refused request paid nothing
        // more.
        assertEquals(backend.faucetNano, backend.nanoBalances.get(user.nanoAccount), 1e-12);
    }

    @Test
    public void withoutAccountTheWalletAsksToRegisterAndOffersGiftCardsAndWithdraw() {
        MainActivity activity = launch();
        openDrawerItem(activity, R.id.nav_wallet);
        // With no registered account, the USD value is expected to read $0.00.
        assertTrue(((TextView) view(activity).findViewById(R.id.text_view_usd_value)).getText().toString().endsWith("$0.00"));
        click(activity, R.id.button_withdraw_faucet);
        assertEquals(activity.getString(R.string.no_nano_account_register_please), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.button_gift_cards);
        assertEquals(activity.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.button_withdraw_option);
        // The withdraw option opens WalletWithdrawFragment even without an account.
        assertTrue(current(activity) instanceof WalletWithdrawFragment);
    }
}
