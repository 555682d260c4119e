/*
 * Drives account screens of MainActivity against the backend replacement: the referral screen,
 * deleting the user's data, and saving a deposit account. Each test registers a number, either
 * through the screens with register or directly on the backend. It then checks what the screen
 * shows, what is stored in prefs and what the backend holds.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.backend.BackendServer;
import com.soldemex.robocash.fragments.WalletDepositFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends AppTestCase {

    @Test
    public void referralShowsTheFetchedCodeAndSharesTheLink() throws Exception {
        MainActivity activity = launch();
        // Gets past the permission screen so the drawer items can be opened.
        click(activity, R.id.button_continue_check_permission);
        openDrawerItem(activity, R.id.nav_referral);
        click(activity, R.id.button_share_referral);
        // Before any registration there is no referral code, and sharing starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        register(activity, "+12015550123", "2015550123");
        // The code the backend generated for this user, which the screen must have fetched.
        String code = backend.findUser("US", "2015550123").referralCode;
        openDrawerItem(activity, R.id.nav_referral);
        assertTrue(((TextView) view(activity).findViewById(R.id.text_view_referral_code)).getText().toString().endsWith(code));
        // The fetched code is also kept in prefs under globalReferralCode.
        assertEquals(code, prefs().getString("globalReferralCode", ""));
        click(activity, R.id.button_share_referral);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is a link that ends with the code as its _referralCode parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("_referralCode=" + code));
    }

    @Test
    public void deleteDataDeletesTheUserOnlyAfterYes() throws Exception {
        MainActivity activity = launch();
        register(activity, "+12015550123", "2015550123");
        String session = prefs().getString("globalLastVerificationSession", "");
        // Replaces the stored session with one the backend does not know; the real one is kept to
        // restore later.
        prefs().edit().putString("globalLastVerificationSession", "expired").commit();
        openDrawerItem(activity, R.id.nav_delete_data);
        click(activity, R.id.button_delete_data);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(backend.findUser("US", "2015550123"));
        // the backend refuses an expired session: the user is told
        click(activity, R.id.button_delete_data);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(backend.findUser("US", "2015550123"));
        assertEquals(activity.getString(R.string.sorry_some_error), ShadowToast.getTextOfLatestToast());

        // The real session is put back, and the screen is opened afresh by way of another drawer
        // item before trying again.
        prefs().edit().putString("globalLastVerificationSession", session).commit();
        openDrawerItem(activity, R.id.nav_faq);
        openDrawerItem(activity, R.id.nav_delete_data);
        click(activity, R.id.button_delete_data);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With the user's own session, Yes removes the user on the backend.
        assertNull(backend.findUser("US", "2015550123"));
    }

    @Test
    public void depositSavesTheAccountOrTellsTheStoredOne() {
        MainActivity activity = launch();
        // The fragment is placed directly rather than through the drawer, so
        // saveNanoPaymentAccount can be called on it.
        WalletDepositFragment deposit = new WalletDepositFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, deposit).commitNow();
        BackendServer.User user = backend.register("US", "2015550123", null);
        // A 65-character address: "nano_1", five copies of ten letters, then nine more. The second
        // address differs only in the digit after "nano_".
        String first = "nano_1" + "abcdefghij".repeat(5) + "kmnopqrst";
        deposit.saveNanoPaymentAccount(first, user.id);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Account address successfully saved"));
        deposit.saveNanoPaymentAccount("nano_3" + "abcdefghij".repeat(5) + "kmnopqrst", user.id);
        // A second save does not replace the address: the toast reports the stored one, and the
        // user keeps the first.
        assertEquals("Welcome back!" + first, ShadowToast.getTextOfLatestToast());
        assertEquals(first, user.nanoAccount);
    }
}
