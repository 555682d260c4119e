/*
 * Checks the blocking switch on the main screen: turning blocking on starts
 * BackgroundReceiverService, writes stopScreening as false and shows CallControlOnFragment.
 * Turning it off stops the service, writes stopScreening as true and goes back to
 * CallControlOffFragment. It also checks the manage-phone-number buttons, whose end drawable
 * depends on whether a nano account is stored. Both tests set firstStart to false before launch,
 * and the first checks that the activity then opens on CallControlOffFragment.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.fragments.CallControlOffFragment;
import com.soldemex.robocash.fragments.CallControlOnFragment;
import com.soldemex.robocash.fragments.PhoneNumberFragment;
import com.soldemex.robocash.services.BackgroundReceiverService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CallControlTest extends AppTestCase {

    @Test
    public void turningOnAndOffStartsAndStopsTheServiceAndSwitchesScreens() {
        prefs().edit().putBoolean("firstStart", false).commit();
        MainActivity activity = launch();
        assertTrue(current(activity) instanceof CallControlOffFragment);
        // Drops the services started during launch, so the next started service read below is the
        // one the button started.
        shadowOf(app).clearStartedServices();

        click(activity, R.id.button_turn_blocking_on);
        assertEquals(BackgroundReceiverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(false, prefs().getBoolean("stopScreening", true));
        assertTrue(current(activity) instanceof CallControlOnFragment);
        // Blocking turned on with no registration shows the registerToGetPaid toast.
        assertEquals(activity.getString(R.string.registerToGetPaid), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.robocash_logo_stop_blocking);
        assertEquals(BackgroundReceiverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(true, prefs().getBoolean("stopScreening", false));
        assertTrue(current(activity) instanceof CallControlOffFragment);
        assertEquals(activity.getString(R.string.blockingOff), activity.getSupportActionBar().getTitle());

        // The logo and the button each switch the screen, in both directions.
        click(activity, R.id.robocash_logo_start_blocking);
        assertTrue(current(activity) instanceof CallControlOnFragment);
        click(activity, R.id.button_turn_blocking_off);
        assertTrue(current(activity) instanceof CallControlOffFragment);
    }

    @Test
    public void manageButtonShowsErrorIconWithoutAccountAndOpensPhoneNumberScreen() {
        prefs().edit().putBoolean("firstStart", false).commit();
        MainActivity activity = launch();
        Button manage = view(activity).findViewById(R.id.button_manage_phone_number_blocking_off);
        // Index 2 of getCompoundDrawables is the right-hand drawable, present while no
        // globalUserNanoAccount is stored.
        assertNotNull(manage.getCompoundDrawables()[2]);
        click(activity, R.id.button_manage_phone_number_blocking_off);
        assertTrue(current(activity) instanceof PhoneNumberFragment);

        // Once an account is stored the drawable goes away; the toast count is reset so that the
        // check at the end sees only toasts shown after this point.
        prefs().edit().putString("globalUserNanoAccount", "nano_1abc").commit();
        ShadowToast.reset();
        openDrawerItem(activity, R.id.nav_call_control_on);
        assertNull(((Button) view(activity).findViewById(R.id.button_manage_phone_number_blocking_on)).getCompoundDrawables()[2]);
        click(activity, R.id.button_manage_phone_number_blocking_on);
        assertTrue(current(activity) instanceof PhoneNumberFragment);
        openDrawerItem(activity, R.id.nav_call_control_on);
        click(activity, R.id.button_turn_blocking_off);
        // With an account stored, turning blocking off shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
