package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.fragments.PermissionRequestFragment;
import com.soldemex.robocash.services.BackgroundReceiverService;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void firstLaunchShowsPermissionScreenAndStartsService() {
        MainActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof PermissionRequestFragment);
        assertEquals(activity.getString(R.string.permissionRequest), activity.getSupportActionBar().getTitle());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundReceiverService.class.getName(), service.getComponent().getClassName());
    }
}
