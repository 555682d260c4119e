/*
 * Gives the call tests the parts of an incoming call. screen hands built Call.Details to a new
 * CallScreenService. phoneState sets the call state, broadcasts the change, then runs any
 * BlockEventProcessService starts queued in the meantime. ring calls screen and then phoneState.
 * Before each test, resetCallState closes and clears the DatabaseAccessHelper singleton and resets
 * the static fields of CallBroadcastReceiver, so no database or call state from an earlier test
 * carries over. It also registers a contacts provider that answers lookups from phoneContacts,
 * which a test fills before it rings.
 */
package com.soldemex.robocash;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.soldemex.robocash.receivers.CallBroadcastReceiver;
import com.soldemex.robocash.services.BackgroundReceiverService;
import com.soldemex.robocash.services.BlockEventProcessService;
import com.soldemex.robocash.services.CallScreenService;
import com.soldemex.robocash.utils.DatabaseAccessHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's telephony and telecom stand in for the phone: incoming calls, the phone's contacts, and
 * the services that the system starts.
 */
public abstract class CallTestCase extends AppTestCase {
    /**
     * Maps a phone number to the contact name the provider returns for it; a number not in the map
     * gets no row, so it is not a contact.
     */
    protected final Map<String, String> phoneContacts = new HashMap<>();

    @Before
    public void resetCallState() {
        // The previous helper is closed before it is dropped, so the next getInstance opens a new
        // one rather than reusing the old instance.
        DatabaseAccessHelper previous = ReflectionHelpers.getStaticField(DatabaseAccessHelper.class, "instance");
        if (previous != null) previous.close();
        ReflectionHelpers.setStaticField(DatabaseAccessHelper.class, "instance", null);
        // Puts the receiver's static call state back to an idle call whose whitelist and contact
        // checks have not run.
        ReflectionHelpers.setStaticField(CallBroadcastReceiver.class, "whitelistChecked", false);
        ReflectionHelpers.setStaticField(CallBroadcastReceiver.class, "isContactCalling", false);
        ReflectionHelpers.setStaticField(CallBroadcastReceiver.class, "lastState", TelephonyManager.CALL_STATE_IDLE);
        // Registered again before each test, so lookups read the phoneContacts map of the current
        // test instance.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // The number is the URI's last path segment; e.g. after
                // phoneContacts.put("+12015550111", "Alice"), a lookup ending in that number gets
                // one row holding Alice. addRow needs the projection to have exactly one column.
                MatrixCursor cursor = new MatrixCursor(projection);
                String name = phoneContacts.get(uri.getLastPathSegment());
                if (name != null) cursor.addRow(new Object[]{name});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // Writes change nothing and report no row affected; only query is used.
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        });
    }

    /**
     * Builds incoming call details whose handle is a tel URI, e.g. tel:+12015550199 for
     * "+12015550199".
     */
    protected static Call.Details incomingCall(String number, int presentation) {
        Call.Details details = CallDetailsBuilder.newBuilder()
                .setHandle(Uri.fromParts("tel", number, null))
                .setCallDirection(Call.Details.DIRECTION_INCOMING)
                .build();
        // Written after build(), so getHandlePresentation returns the given value, e.g.
        // PRESENTATION_RESTRICTED for a hidden caller.
        ReflectionHelpers.setField(details, "mHandlePresentation", presentation);
        return details;
    }

    /** The system hands the incoming call to the call screening service. */
    protected CallScreenService screen(String number, int presentation) {
        // Each screened call gets a new service, which is then returned so that its response can
        // be read.
        CallScreenService service = Robolectric.buildService(CallScreenService.class).create().get();
        service.onScreenCall(incomingCall(number, presentation));
        return service;
    }

    /** Blocking is on: BackgroundReceiverService runs and has registered its receiver for phone states. */
    protected void startBlocking() {
        // Only create() is run; no start command is delivered to the service.
        Robolectric.buildService(BackgroundReceiverService.class).create();
    }

    /**
     * The phone's state changes: the system broadcasts it to every receiver that hears phone states, those
     * that the manifest declares and those that are registered.
     */
    protected void phoneState(int state, String extraState) {
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The call state is set before the broadcast, so a receiver that queries TelephonyManager
        // sees the same state as the intent's extra.
        shadowOf(telephonyManager).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState));
        // The order matters: receivers must have handled the broadcast and queued their service
        // starts before runBlockEvents reads them.
        idle();
        runBlockEvents();
    }

    /** A call rings: first the call screening service sees it, then the phone's state changes. */
    protected void ring(String number) {
        // A null number rings as hidden, with an empty handle and PRESENTATION_RESTRICTED; any
        // other number rings with PRESENTATION_ALLOWED.
        screen(number == null ? "" : number, number == null ? TelecomManager.PRESENTATION_RESTRICTED : TelecomManager.PRESENTATION_ALLOWED);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
    }

    /** Runs the BlockEventProcessService starts that the receiver asked for. */
    protected void runBlockEvents() {
        Intent intent;
        // Drains every started service, ignoring those that are not BlockEventProcessService, so
        // none is left over for a later read of started services.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (BlockEventProcessService.class.getName().equals(intent.getComponent().getClassName())) {
                // startCommand(0, 1) delivers the queued intent once, with no flags and start id
                // 1.
                Robolectric.buildService(BlockEventProcessService.class, intent).create().startCommand(0, 1);
            }
        }
        idle();
    }

    /**
     * Writes straight into the app's contact and contact_number tables. The contact row goes in
     * first because its new row id becomes the number's contact_id. The tests use type 1 for a
     * number that is ended and type 2 for one that passes.
     */
    protected void addListContact(String name, int type, String number) {
        DatabaseAccessHelper db = DatabaseAccessHelper.getInstance(app);
        ContentValues contact = new ContentValues();
        contact.put("name", name);
        contact.put("type", type);
        long id = db.getWritableDatabase().insert("contact", null, contact);
        ContentValues contactNumber = new ContentValues();
        contactNumber.put("contact_id", id);
        contactNumber.put("number", number);
        db.getWritableDatabase().insert("contact_number", null, contactNumber);
    }

    /**
     * Counts every journal record, whatever its number or caller.
     */
    protected int journalSize() {
        return DatabaseAccessHelper.getInstance(app).getJournalRecords().size();
    }
}
