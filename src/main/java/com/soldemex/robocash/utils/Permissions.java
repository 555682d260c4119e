/*
 * Checks, caches, reports and requests the app's runtime permissions. isGranted answers from a
 * shared thread-safe map and asks the system only when a permission is not yet in it.
 * notifyIfNotGranted builds a toast from the labels that getPermissionInfo loads, and
 * checkAndRequest asks the system for each listed permission that is still missing. The hosting
 * Activity has to forward its permission callback to onRequestPermissionsResult so the map picks
 * up the user's answers. invalidateCache clears the map so the next checks go back to the system,
 * for example after the user changes settings.
 */
package com.soldemex.robocash.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Permissions {
	public static final String ANSWER_PHONE_CALLS = "android.permission.ANSWER_PHONE_CALLS";
	public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
	public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";
	public static final String VIBRATE = "android.permission.VIBRATE";
	public static final String CALL_PHONE = "android.permission.CALL_PHONE";
	@SuppressWarnings("unused")
	private static final String TAG = Permissions.class.getName();

	/**
	 * Masking keeps the code within 0 to 65535; onRequestPermissionsResult compares against it to
	 * skip answers that belong to other requests.
	 */
	private static final int REQUEST_CODE = Permissions.class.hashCode() & 0xffff;

	/**
	 * Maps a permission name to its last known grant state. isGranted fills it lazily and
	 * onRequestPermissionsResult overwrites it, so a stored false stays false until one of those,
	 * or invalidateCache, changes it.
	 */
	private static final Map<String, Boolean> permissionsResults = new ConcurrentHashMap<>();

	// Add any permission that is expected.
	private static ArrayList<String> PERMISSIONS = new ArrayList<>(Arrays.asList(
			READ_PHONE_STATE,
			READ_CONTACTS,
			VIBRATE,
			CALL_PHONE));

	// Add any permission that is expected.
	private static ArrayList<String> PERMISSIONSA9 = new ArrayList<>(Arrays.asList(
			READ_PHONE_STATE,
			READ_CONTACTS,
			VIBRATE,
			CALL_PHONE));

	static {
		// ANSWER_PHONE_CALLS is added only on Android 9 and later. The static block runs once, so
		// both lists are fixed from the first use of the class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			PERMISSIONSA9.add(ANSWER_PHONE_CALLS);
			PERMISSIONS.add(ANSWER_PHONE_CALLS);
		}
	}

	public static boolean isGranted(final Context c, final String permission) {
		// Before Android 6 permissions are granted at install time, so no check is made and
		// nothing is stored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		else {
			Boolean result = permissionsResults.get(permission);
			if (result == null) {
				// When the map has no entry, the system is asked once and the answer is kept for
				// later calls.
				result = ContextCompat.checkSelfPermission(c, permission) == PackageManager.PERMISSION_GRANTED;
				permissionsResults.put(permission, result);
			}
			return result;
		}
	}

	/**
	 * This method will check if all required permissions are granted and show a message listing
	 * those that are not granted.
	 */
	public static void notifyIfNotGranted(final Context c) {
		final StringBuilder sb = new StringBuilder();
		int cnt = 0;

		// Each missing permission adds its label followed by ';', and a newline separates entries,
		// so two missing permissions give "A;\nB;".
		for (final String perm : PERMISSIONS) {
			if (!isGranted(c, perm)) {
				if (cnt > 0) {
					sb.append("\n");
				}
				sb.append(getPermissionInfo(c, perm));
				sb.append(";");
				cnt++;
			}
		}

		if (cnt > 0) {
			final String prefix = c.getString(R.string.app_name) + " ";
			// cnt chooses between the singular and plural wording, and the list follows after a
			// colon and a line break.
			final String mes = cnt == 1 ?
							prefix
									+ c.getString(R.string.needs_permission)
									+ ":\n"
									+ sb.toString()
							: prefix
									+ c.getString(R.string.needs_permissions)
									+ ":\n"
									+ sb.toString();
			Utils.showToast(c, mes, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Returns true, after showing a one-permission toast, only when the permission is not granted.
	 */
	public static boolean notifyIfNotGranted(final Context c, String permission) {
		boolean notified = false;
		if (!isGranted(c, permission)) {
			notified = true;
			notify(c, permission);
		}
		return notified;
	}

	@SuppressWarnings("deprecation")
	private static String getPermissionInfo(final Context c, String permission) {
		final PackageManager pm = c.getApplicationContext().getPackageManager();
		PermissionInfo pi = null;

		// An unknown permission name is logged to Flurry and leaves pi null, so the method returns
		// null and notify then shows nothing.
		try {
			pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e) {
			FlurryAgent.logEvent("getPermissionsInfo Exception Caught");
		}
		if (pi != null) {
			CharSequence label = pi.loadLabel(pm);
			// Prefers the localized label and falls back to the plain label stored in the
			// permission info.
			return (label != null ? label : pi.nonLocalizedLabel).toString();
		}
		else {
			return null;
		}
	}

	private static void notify(final Context c, String permission) {
		final String info = getPermissionInfo(c, permission);
		if (info != null) {
			final String prefix = c.getString(R.string.app_name) + " ";
			final String mes = prefix + c.getString(R.string.needs_permission) + ":\n" + info + ";";
			Utils.showToast(c, mes, Toast.LENGTH_SHORT);
		}
	}

	public static void checkAndRequest(final Activity a) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final List<String> list = new LinkedList<>();

			// Collects only the permissions that are still missing, so the system prompt never
			// lists ones already granted; when none are missing, no request is made.
			for (final String perm : PERMISSIONS) {
				if (!isGranted(a, perm)) {
					list.add(perm);
				}
			}

			if (list.size() > 0) {
				//noinspection NullableProblems
				ActivityCompat.requestPermissions(a, list.toArray(new String[list.size()]), REQUEST_CODE);
			}
		}
	}

	public static void checkAndRequestAndroid9(final Activity a) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final List<String> list = new LinkedList<>();

			// Works like checkAndRequest but walks the second list; both send REQUEST_CODE, so one
			// callback handles either request.
			for (final String perm : PERMISSIONSA9) {
				if (!isGranted(a, perm)) {
					list.add(perm);
				}
			}

			if (list.size() > 0) {
				//noinspection NullableProblems
				ActivityCompat.requestPermissions(a, list.toArray(new String[list.size()]), REQUEST_CODE);
			}
		}
	}


	public static void invalidateCache() {
		permissionsResults.clear();
	}

	public static void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {

		// Matching permissions query by request code and if anything received
		if (requestCode == REQUEST_CODE &&
						permissions.length > 0 &&
						permissions.length == grantResults.length) {

			for (int i = 0; i < permissions.length; i++) {
				final boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				permissionsResults.put(permissions[i], isGranted);
			}
		}

	}
}
