/*
 * Checks which screen MainActivity opens with. On first start it shows the permission screen,
 * starts BackgroundReceiverService and leaves "stopScreening" false. On later starts it shows the
 * call control screen, on or off depending on whether the ActivityManager lists that service. The
 * app rater dialog is tested against the number of blocked calls.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.fragments.CallControlOffFragment;
import com.soldemex.robocash.fragments.CallControlOnFragment;
import com.soldemex.robocash.fragments.PermissionRequestFragment;
import com.soldemex.robocash.services.BackgroundReceiverService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class StartTest extends AppTestCase {

    @Test
    public void firstLaunchShowsPermissionScreenAndStartsService() {
        MainActivity activity = launch();
        assertTrue(current(activity) instanceof PermissionRequestFragment);
        assertEquals(activity.getString(R.string.permissionRequest), activity.getSupportActionBar().getTitle());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundReceiverService.class.getName(), service.getComponent().getClassName());
        assertFalse(prefs().getBoolean("stopScreening", true));
    }

    @Test
    public void laterLaunchShowsCallControlByWhetherServiceRuns() {
        prefs().edit().putBoolean("firstStart", false).commit();
        assertTrue(current(launch()) instanceof CallControlOffFragment);

        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BackgroundReceiverService.class);
        // The ActivityManager shadow now reports the service as running, which is what switches
        // the next launch to CallControlOnFragment.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        MainActivity activity = launch();
        assertTrue(current(activity) instanceof CallControlOnFragment);
        assertEquals(activity.getString(R.string.blockingOn), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void appRaterAsksAfterMoreThanFiveBlockedCalls() {
        prefs().edit().putBoolean("firstStart", false).putInt("blockedCallsCounter", 5).commit();
        // 3 days is 3L × 24 × 60 × 60 × 1000 = 259,200,000 ms. With launch count and first-launch
        // date fixed, only blockedCallsCounter differs between the two launches below.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 1)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // At 5 blocked calls no dialog appeared; at 6 it shows, and the request is counted once in
        // appRequestCount.
        prefs().edit().putInt("blockedCallsCounter", 6).commit();
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, prefs().getInt("appRequestCount", 0));
    }
}
