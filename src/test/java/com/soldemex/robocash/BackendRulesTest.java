/*
 * Checks the backend replacement's rules by calling it through the app's own Retrofit interfaces
 * from the test thread. It covers the key check, how incoming calls are judged and charged, phone
 * verification, and which payments, sends and deletions need the user's own session. Each test
 * sets up users and balances directly on the backend, then asserts on status codes, answer bodies
 * and the backend's stored state.
 */
package com.soldemex.robocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldemex.robocash.backend.BackendServer;
import com.soldemex.robocash.services.BlockedCallPaymentAPI;
import com.soldemex.robocash.services.BlockedCallPaymentData;
import com.soldemex.robocash.services.CallEndApiService;
import com.soldemex.robocash.services.CallEndQueryData;
import com.soldemex.robocash.services.DeleteUserApi;
import com.soldemex.robocash.services.DeleteUserData;
import com.soldemex.robocash.services.GetUserAPI;
import com.soldemex.robocash.services.GetUserData;
import com.soldemex.robocash.services.NanoPriceRequestAPI;
import com.soldemex.robocash.services.NanoUserSendAPI;
import com.soldemex.robocash.services.NanoUserSendData;
import com.soldemex.robocash.services.ReferralPaymentRequestAPI;
import com.soldemex.robocash.services.ReferralPaymentRequestData;
import com.soldemex.robocash.services.VerifyControllerConfirmAPI;
import com.soldemex.robocash.services.VerifyControllerConfirmData;
import com.soldemex.robocash.services.VerifyControllerTriggerAPI;
import com.soldemex.robocash.services.VerifyControllerTriggerData;
import com.soldemex.robocash.services.WhiteListApiService;
import com.soldemex.robocash.services.WhiteListCallQueryData;
import com.soldemex.robocash.services.WhiteListCallQueryResponse;

import org.junit.Before;
import org.junit.Test;

import java.net.ProxySelector;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The backend replacement's rules that the app's jobs rest on, through the app's own Retrofit interfaces. */
public class BackendRulesTest extends AppTestCase {
    /**
     * Passed as the key argument of every call; without a key the backend answers 401.
     */
    static final String KEY = "YOUR_API_KEY";

    /** These requests come from the test itself, not from the app: the device's main-thread policy stays out. */
    @Before
    public void leaveTheMainThreadPolicyOut() {
        // JUnit runs the superclass @Before first, so this replaces the selector that startBackend
        // installed, and stopBackend still restores the earlier one. Without it every execute
        // below, run on the main looper, would fail.
        ProxySelector.setDefault(null);
    }

    private <T> T api(Class<T> type) {
        // A fresh Retrofit per call, built on the running backend's port with Gson conversion, as
        // the app's interfaces expect.
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + backend.getPort())
                .addConverterFactory(GsonConverterFactory.create()).build().create(type);
    }

    private WhiteListCallQueryResponse incoming(String number) throws Exception {
        // The other number is fixed at "2015550123" and both country codes at "US", so calls
        // differ only in the number passed.
        return api(WhiteListApiService.class).getStringScalar(KEY,
                new WhiteListCallQueryData("US", number, "UNKNOWN", "US", "2015550123")).execute().body();
    }

    private BackendServer.User verifiedUser(String phone) {
        // Registers on the backend directly and sets the session and nano account by hand,
        // skipping the verification round trip.
        BackendServer.User user = backend.register("US", phone, null);
        user.session = "session-" + phone;
        user.nanoAccount = "nano_1" + phone;
        return user;
    }

    @Test
    public void requestsWithoutKeyAreRefused() throws Exception {
        assertEquals(401, api(NanoPriceRequestAPI.class).getNanoPriceRequests(null).execute().code());
        // With the key, the backend's price answer is 1.25.
        assertEquals(1.25, api(NanoPriceRequestAPI.class).getNanoPriceRequests(KEY).execute().body().getAmount(), 1e-9);
    }

    @Test
    public void callsFromPayingUsersAreAllowedAndChargedByDuration() throws Exception {
        // An unregistered number is blocked.
        assertEquals("BLOCK", incoming("2015550199").getAction());
        BackendServer.User caller = backend.register("US", "2015550199", null);
        // A registered caller with nothing in its wallet is reported LOWBALANCE.
        assertEquals("LOWBALANCE", incoming("2015550199").getAction());
        // A balance of 1.0 is enough for the call to be ALLOWED.
        backend.wallets.put(caller.walletId, 1.0);
        WhiteListCallQueryResponse allowed = incoming("2015550199");
        assertEquals("ALLOWED", allowed.getAction());

        CallEndApiService end = api(CallEndApiService.class);
        assertTrue(end.getStringScalar(KEY, new CallEndQueryData(120, allowed.getCallId())).execute().isSuccessful());
        // A duration of 120 is charged as two minutes: the wallet falls from 1.0 to 1.0 − 2 ×
        // callPriceUsdPerMinute.
        assertEquals(1.0 - 2 * backend.callPriceUsdPerMinute, backend.wallets.get(caller.walletId), 1e-9);
        // Ending the same call a second time finds nothing, so it can't be charged twice.
        assertEquals(404, end.getStringScalar(KEY, new CallEndQueryData(120, allowed.getCallId())).execute().code());
    }

    @Test
    public void usersAreFoundOnlyWithAVerifiedSession() throws Exception {
        String session = api(VerifyControllerTriggerAPI.class).getStringScalar(KEY,
                new VerifyControllerTriggerData("US", "2015550123")).execute().body().getSessionId();
        // Picks a code sure to differ from the one the backend sent.
        String wrong = backend.lastCode("2015550123").equals("000000") ? "111111" : "000000";
        VerifyControllerConfirmAPI confirm = api(VerifyControllerConfirmAPI.class);
        // A wrong code leaves the session unverified.
        assertFalse(confirm.getStringScalar(KEY, new VerifyControllerConfirmData("US", "2015550123", session, wrong)).execute().body().isVerified());
        backend.register("US", "2015550123", null);
        GetUserAPI getUser = api(GetUserAPI.class);
        // Even for a registered user, an unverified session is refused with 403.
        assertEquals(403, getUser.getStringScalar(KEY, new GetUserData("US", "2015550123", session)).execute().code());
        // The session does not belong to this other number, which is answered 404.
        assertEquals(404, confirm.getStringScalar(KEY, new VerifyControllerConfirmData("US", "2015550999", session, wrong)).execute().code());

        // The right code verifies the session, after which getUser succeeds.
        assertTrue(confirm.getStringScalar(KEY, new VerifyControllerConfirmData("US", "2015550123", session,
                backend.lastCode("2015550123"))).execute().body().isVerified());
        assertTrue(getUser.getStringScalar(KEY, new GetUserData("US", "2015550123", session)).execute().isSuccessful());
    }

    @Test
    public void paymentsSendsAndDeletesNeedTheUsersOwnSession() throws Exception {
        BackendServer.User referrer = verifiedUser("2015550177");
        BackendServer.User user = verifiedUser("2015550123");
        user.referredBy = referrer.id;
        // Gives the user's nano account a starting balance of 1.0.
        backend.nanoBalances.put(user.nanoAccount, 1.0);

        BlockedCallPaymentAPI blocked = api(BlockedCallPaymentAPI.class);
        // A payment for the user's account under another session is refused.
        assertEquals(403, blocked.getStringScalar(KEY, new BlockedCallPaymentData("US", user.nanoAccount, "other", "2015550123")).execute().code());
        assertTrue(blocked.getStringScalar(KEY, new BlockedCallPaymentData("US", user.nanoAccount, user.session, "2015550123")).execute().isSuccessful());

        ReferralPaymentRequestAPI referral = api(ReferralPaymentRequestAPI.class);
        ReferralPaymentRequestData data = new ReferralPaymentRequestData("US", user.nanoAccount, user.session, "2015550123");
        assertTrue(referral.getStringScalar(KEY, data).execute().isSuccessful());
        // The referral is paid only once; repeating it is a conflict, and the referrer ends up
        // holding exactly one referralPaymentNano.
        assertEquals(409, referral.getStringScalar(KEY, data).execute().code());
        assertEquals(backend.referralPaymentNano, backend.nanoBalances.get(referrer.nanoAccount), 1e-9);

        NanoUserSendAPI send = api(NanoUserSendAPI.class);
        // A send under a session that is not the sender's returns a body without a transactionId.
        assertNull(send.getStringScalar(KEY, new NanoUserSendData(0.5, "US", referrer.nanoAccount, "other",
                user.nanoAccount, "2015550123")).execute().body().getTransactionId());
        // The user's balance is the starting 1.0 plus the one blocked-call payment, so the refused
        // send moved nothing.
        assertEquals(1.0 + backend.blockedCallPaymentNano, backend.nanoBalances.get(user.nanoAccount), 1e-9);

        DeleteUserApi delete = api(DeleteUserApi.class);
        // The referrer's session can't delete another user, so the user stays.
        assertEquals(403, delete.getStringScalar(KEY, new DeleteUserData("US", referrer.session, user.id, "2015550123")).execute().code());
        assertTrue(backend.users.containsKey(user.id));
    }
}
