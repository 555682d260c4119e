/*
 * Drives the journal screen through blocked calls. After blocking is started and a number rings,
 * both the journal list and the blocked-call notification have to show that call. Selecting a row
 * shows an action bar, and the back key closes it before it would leave the activity. Deleting the
 * selected entry empties both the list and the stored journal.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldemex.robocash.activities.MainActivity;

import org.junit.Test;

public class JournalTest extends CallTestCase {

    @Test
    public void journalListsBlocksAsTheyAreWrittenAndDeletesSelectedOnes() {
        grantAll();
        MainActivity activity = launch();
        openDrawerItem(activity, R.id.nav_journal);
        assertEquals(activity.getString(R.string.Journal), activity.getSupportActionBar().getTitle());
        ListView list = view(activity).findViewById(R.id.journal_list);
        // The journal starts empty here, so every later count comes from the single ring below.
        assertEquals(0, list.getCount());

        startBlocking();
        ring("+12015550199");
        assertEquals(1, list.getCount());
        // Rows are expected to be plain TextViews whose text includes the caller's number.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().contains("+12015550199"));

        View snackBar = view(activity).findViewById(R.id.three_buttons_bar);
        assertEquals(View.GONE, snackBar.getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(View.VISIBLE, snackBar.getVisibility());
        // Back must first clear the selection: the bar hides and the activity keeps running.
        activity.onBackPressed();
        assertEquals(View.GONE, snackBar.getVisibility());
        assertFalse(activity.isFinishing());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        view(activity).findViewById(R.id.button_delete).performClick();
        assertEquals(0, list.getCount());
        // Checks the stored journal too, so deleting only the list row would fail the test.
        assertEquals(0, journalSize());
    }

    @Test
    public void blockNotificationOpensTheJournal() throws Exception {
        grantAll();
        launch();
        startBlocking();
        ring("+12015550199");
        // findFirst().get() throws NoSuchElementException when no notification sits on the
        // "robocash.blocked" channel, which fails the test.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream().filter(n -> "robocash.blocked".equals(n.getChannelId())).findFirst().get();
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.ACTION_JOURNAL, intent.getAction());
        MainActivity activity = launch(intent);
        ListView list = view(activity).findViewById(R.id.journal_list);
        assertEquals(1, list.getCount());
    }
}
