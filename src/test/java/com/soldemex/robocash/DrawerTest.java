/*
 * Walks MainActivity's navigation drawer. Every visible item except the language item must open a
 * resumed FragmentArguments screen and become checked. The journal and settings actions open their
 * screens directly. The menu key and back button open and close the drawer, and back finishes the
 * activity once the drawer is closed. The drawer is opened and closed without animation, and its
 * state is read from its layout parameters. The language dialog changes the default locale, which
 * the last test sets back to Locale.US at its end.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.fragments.FragmentArguments;
import com.soldemex.robocash.fragments.JournalFragment;
import com.soldemex.robocash.fragments.SettingsFragment;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

public class DrawerTest extends AppTestCase {

    @Test
    public void everyDrawerItemOpensItsScreenUnderItsTitle() {
        prefs().edit().putBoolean("firstStart", false).commit();
        MainActivity activity = launch();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            MenuItem item = navigationView.getMenu().getItem(i);
            // Hidden items are skipped, and the language item is skipped because it opens a
            // dialog, not a screen.
            if (!item.isVisible() || item.getItemId() == R.id.nav_language) continue;
            openDrawerItem(activity, item.getItemId());
            // The item's title is the assertion message, so a failure names the item.
            assertTrue(item.getTitle().toString(), current(activity) instanceof FragmentArguments);
            assertTrue(item.getTitle().toString(), current(activity).isResumed());
            assertTrue(navigationView.getMenu().findItem(item.getItemId()).isChecked());
        }
        openDrawerItem(activity, R.id.nav_wallet);
        // The wallet item also puts the Wallet string in the action bar as its title.
        assertEquals(activity.getString(R.string.Wallet), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void actionsOpenJournalAndSettings() {
        // Each launch starts a new activity, and the intent's action decides its first screen.
        MainActivity activity = launch(new Intent(MainActivity.ACTION_JOURNAL).setClass(app, MainActivity.class));
        assertTrue(current(activity) instanceof JournalFragment);
        activity = launch(new Intent(MainActivity.ACTION_SETTINGS).setClass(app, MainActivity.class));
        assertTrue(current(activity) instanceof SettingsFragment);
        assertEquals(activity.getString(R.string.Settings), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void menuKeyTogglesDrawerAndBackClosesItThenLeaves() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // the animated slide never ends here: read the drawer's opening and closing flags
        View navigationView = activity.findViewById(R.id.nav_view);
        // With the drawer closed, the menu key is handled and starts opening it; in DrawerLayout's
        // layout parameters, bit 2 of openState marks opening and bit 4 marks closing.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertEquals(2, (int) ReflectionHelpers.getField(navigationView.getLayoutParams(), "openState") & 2);
        // Opened without animation, so the drawer counts as open and a second menu key sets the
        // closing bit.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(4, (int) ReflectionHelpers.getField(navigationView.getLayoutParams(), "openState") & 4);

        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only starts closing it and the activity keeps running.
        activity.onBackPressed();
        assertEquals(4, (int) ReflectionHelpers.getField(navigationView.getLayoutParams(), "openState") & 4);
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);

        // With the drawer closed, back finishes the activity only while DONT_EXIT_ON_BACK_PRESSED
        // is false in the settings file.
        app.getSharedPreferences("settings", 0).edit().putBoolean("DONT_EXIT_ON_BACK_PRESSED", true).commit();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        app.getSharedPreferences("settings", 0).edit().putBoolean("DONT_EXIT_ON_BACK_PRESSED", false).commit();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageDialogSetsTheChosenLocale() {
        MainActivity activity = launch();
        openDrawerItem(activity, R.id.nav_language);
        AlertDialog dialog = latestAlertDialog();
        ListView list = dialog.getListView();
        // The position is found by country code in language_country_codes, so the test works
        // whatever the order of that array.
        int brazil = java.util.Arrays.asList(activity.getResources().getStringArray(R.array.language_country_codes)).indexOf("BR");
        // This only selects the row; the locale changes when the positive button is clicked.
        list.performItemClick(list.getChildAt(brazil), brazil, list.getItemIdAtPosition(brazil));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        // The chosen locale reaches both the JVM default and the configuration of the activity's
        // base context.
        assertEquals(new Locale("pt", "BR"), activity.getBaseContext().getResources().getConfiguration().locale);

        openDrawerItem(activity, R.id.nav_language);
        dialog = latestAlertDialog();
        list = dialog.getListView();
        int egypt = java.util.Arrays.asList(activity.getResources().getStringArray(R.array.language_country_codes)).indexOf("EG");
        list.performItemClick(list.getChildAt(egypt), egypt, list.getItemIdAtPosition(egypt));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new Locale("ar", "EG"), Locale.getDefault());
        // The dialog changed the default locale for the whole JVM, so it is set to Locale.US here
        // rather than left as ar-EG for later tests.
        Locale.setDefault(Locale.US);
    }
}
