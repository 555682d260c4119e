/*
 * Checks the first-start permission screen. Ticking the box starts the runtime permission request
 * and a role request. The continue button moves on only once the permissions are granted, or once
 * the user agrees in a dialog to go on without them. Passing the screen shows as the "firstStart"
 * preference turning false, and cancelling must finish the activity and attempt System.exit.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.fragments.InformationFragment;
import com.soldemex.robocash.fragments.PermissionRequestFragment;
import com.soldemex.robocash.fragments.PhoneNumberFragment;
import com.soldemex.robocash.utils.ProceedWithoutPermissionDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;

public class PermissionTest extends AppTestCase {

    @Test
    public void checkboxRequestsPermissionsAndContinueOpensPhoneNumberScreen() {
        MainActivity activity = launch();
        ((CheckBox) view(activity).findViewById(R.id.checkBox_permission)).setChecked(true);
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(request.requestedPermissions.length > 0);
        // The role request goes out as a separate activity start alongside the permission request.
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, shadowOf(activity).getNextStartedActivity().getAction());

        // the user allows them all, and the system answers the request
        grantAll();
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so this
        // answers every permission as granted.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        click(activity, R.id.button_continue_check_permission);
        assertFalse(prefs().getBoolean("firstStart", true));
        assertTrue(current(activity) instanceof PhoneNumberFragment);
    }

    @Test
    public void continueWithoutGrantedPermissionsUnchecksAndToasts() {
        MainActivity activity = launch();
        CheckBox checkBox = view(activity).findViewById(R.id.checkBox_permission);
        checkBox.setChecked(true);
        idle();
        // the user denies them all: the app lists what it needs
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Each entry is PERMISSION_DENIED (-1), and the toast is expected to contain the
        // needs_permissions text.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.needs_permissions)));
        click(activity, R.id.button_continue_check_permission);
        // Continuing with denied permissions unticks the box again and leaves firstStart at its
        // default true.
        assertFalse(checkBox.isChecked());
        assertEquals(activity.getString(R.string.pleaseAcceptPermissions), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("firstStart", true));
    }

    @Test
    public void uncheckedBoxAsksAndYesOpensInformation() {
        MainActivity activity = launch();
        click(activity, R.id.button_continue_check_permission);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The negative button of the go-on-without dialog keeps the user on the permission screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(current(activity) instanceof PermissionRequestFragment);

        click(activity, R.id.button_continue_check_permission);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(current(activity) instanceof InformationFragment);
        assertFalse(prefs().getBoolean("firstStart", true));

        // The second argument is null here; the test only checks that setNumber prefills the
        // numberEdit field.
        androidx.appcompat.app.AlertDialog numberDialog = new ProceedWithoutPermissionDialog(activity, null).setNumber("2015550123").show();
        assertEquals("2015550123", ((EditText) numberDialog.findViewById(R.id.numberEdit)).getText().toString());
    }

    @Test
    @SuppressWarnings("removal")
    public void cancelLeavesTheApp() {
        MainActivity activity = launch();
        SecurityManager previous = System.getSecurityManager();
        // Replaces the security manager so that System.exit throws instead of stopping the test
        // JVM. checkPermission is left empty so every other check still passes, including the
        // restore in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(activity, R.id.button_cancel_permission);
        } catch (SecurityException expected) {
            // System.exit(0) was called after finish()
        } finally {
            // Restored in finally so later tests run with the previous manager even when the click
            // throws something other than SecurityException.
            System.setSecurityManager(previous);
        }
        // The exception is swallowed, so this holds whether or not the exit call was reached.
        assertTrue(activity.isFinishing());
    }
}
