/*
 * Opens the help, FAQ, privacy, contact and settings screens from the drawer and checks their
 * texts. It also checks the email chooser that the contact screen starts, and the settings buttons
 * that lead to ContactFragment and UpdateNanoAccountFragment.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.fragments.ContactFragment;
import com.soldemex.robocash.fragments.UpdateNanoAccountFragment;

import org.junit.Test;

public class InformationScreensTest extends AppTestCase {

    @Test
    public void informationFaqAndPrivacyShowTheirTexts() {
        MainActivity activity = launch();
        openDrawerItem(activity, R.id.nav_help);
        ListView list = view(activity).findViewById(R.id.help_list);
        // The help list holds four entries, and the last, position 3, shows About_us_message;
        // getView with a null convertView builds a fresh row to read.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.About_us_message), ((TextView) list.getAdapter().getView(3, null, list)).getText().toString());

        openDrawerItem(activity, R.id.nav_faq);
        list = view(activity).findViewById(R.id.help_list);
        assertEquals(activity.getString(R.string.Info_FAQ), ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        openDrawerItem(activity, R.id.nav_privacy);
        assertEquals(activity.getString(R.string.Privacy_Policy), activity.getSupportActionBar().getTitle());
        // The policy text is read from the first child of the screen's root view group.
        TextView policy = (TextView) ((ViewGroup) view(activity)).getChildAt(0);
        assertEquals(activity.getString(R.string.privacy_policy_text), policy.getText().toString());
    }

    @Test
    public void contactUsSendsEmailThroughAChooser() {
        MainActivity activity = launch();
        openDrawerItem(activity, R.id.nav_contact_us);
        click(activity, R.id.button_send_email);
        // The click starts a chooser whose EXTRA_INTENT is a SENDTO intent with the bare mailto:
        // URI as its data.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
    }

    @Test
    public void settingsOpenContactUsAndUpdateNanoAccount() {
        prefs().edit().putBoolean("firstStart", false).commit();
        MainActivity activity = launch();
        openDrawerItem(activity, R.id.nav_settings);
        click(activity, R.id.button_contact_us);
        assertTrue(current(activity) instanceof ContactFragment);
        click(activity, R.id.button_send_email);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        openDrawerItem(activity, R.id.nav_settings);
        click(activity, R.id.button_update_my_nano_account);
        assertTrue(current(activity) instanceof UpdateNanoAccountFragment);
        ((com.soldemex.robocash.fragments.GlobalClass) app).setGlobalUserPhoneNumber("2015550123");
        click(activity, R.id.button_submit_nano_account_update);
        assertEquals("2015550123", ((TextView) view(activity).findViewById(R.id.text_view_result)).getText().toString());
    }
}
