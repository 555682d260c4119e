/*
 * Calls CallScreenService.onScreenCall directly and reads the response it gave back to the system.
 * The tests use it to check which calls are silenced, what is stored as incomingPhoneNumber, and
 * that the service stops itself once stopScreening is set.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telecom.CallScreeningService;
import android.telecom.TelecomManager;

import com.soldemex.robocash.backend.BackendServer;
import com.soldemex.robocash.services.CallScreenService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowService;

public class CallScreeningTest extends CallTestCase {

    /**
     * Reads the silence flag of the last response; a service that gave no response counts as not
     * silencing.
     */
    private static boolean silenced(CallScreenService service) {
        return shadowOf(service).getLastRespondToCallInput().map(r -> r.getCallResponse().getSilenceCall()).orElse(false);
    }

    @Test
    public void nonContactIsSilencedUnlessTheBackendAllowsIt() {
        grantAll();
        launch();
        CallScreenService service = screen("+12015550199", TelecomManager.PRESENTATION_ALLOWED);
        assertEquals("+12015550199", prefs().getString("incomingPhoneNumber", ""));
        assertTrue(silenced(service));

        // Registering alone does not let the caller through: it stays silenced until its backend
        // wallet holds 1.0.
        BackendServer.User caller = backend.register("US", "2015550199", null);
        assertTrue(silenced(screen("+12015550199", TelecomManager.PRESENTATION_ALLOWED)));
        backend.wallets.put(caller.walletId, 1.0);
        assertFalse(silenced(screen("+12015550199", TelecomManager.PRESENTATION_ALLOWED)));
    }

    @Test
    public void contactsAndWhiteListPassHiddenNumbersAreSilenced() {
        grantAll();
        launch();
        phoneContacts.put("+12015550111", "Alice");
        assertFalse(silenced(screen("+12015550111", TelecomManager.PRESENTATION_ALLOWED)));
        addListContact("Bob", 2, "+12015550122");
        assertFalse(silenced(screen("+12015550122", TelecomManager.PRESENTATION_ALLOWED)));

        // A restricted presentation is silenced whatever the handle, and the stored number becomes
        // Private Number.
        assertTrue(silenced(screen("hidden", TelecomManager.PRESENTATION_RESTRICTED)));
        assertEquals("Private Number", prefs().getString("incomingPhoneNumber", ""));
    }

    /** Robolectric's own shadow of CallScreeningService lacks the Service part that stopForeground needs. */
    @Implements(CallScreeningService.class)
    public static class ShadowStoppableCallScreeningService extends ShadowService {
    }

    @Test
    @Config(shadows = ShadowStoppableCallScreeningService.class)
    public void stopScreeningStopsTheService() {
        grantAll();
        launch();
        // Set before the call, so the service stops itself while screening and writes
        // incomingPhoneNumber as an empty value; the x default tells a stored empty value from a
        // missing key.
        prefs().edit().putBoolean("stopScreening", true).commit();
        CallScreenService service = screen("+12015550199", TelecomManager.PRESENTATION_ALLOWED);
        assertTrue(((ShadowService) Shadow.extract(service)).isStoppedBySelf());
        assertEquals("", prefs().getString("incomingPhoneNumber", "x"));
    }
}
