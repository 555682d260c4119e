/*
 * Screens each call the telecom framework hands over and decides whether to silence it. For
 * incoming calls that show a number, onScreenCall records the number in the "prefs" preferences
 * and checks permissions. It splits the number into region and national number, consults the local
 * contact database and, when blocking non-contacts is enabled, asks the whitelist server whether
 * the call may ring. Only a BLOCK or LOWBALANCE answer, or a restricted caller number, leads to
 * endCallInSilence. Results such as callID and the whitelist flags live in static fields, so they
 * outlast the instance and are shared by every instance in the process.
 */
package com.soldemex.robocash.services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.receivers.CallBroadcastReceiver;
import com.soldemex.robocash.receivers.InternalEventBroadcast;
import com.soldemex.robocash.utils.ContactsAccessHelper;
import com.soldemex.robocash.utils.DatabaseAccessHelper;
import com.soldemex.robocash.utils.DatabaseAccessHelper.Contact;
import com.soldemex.robocash.utils.Permissions;
import com.soldemex.robocash.utils.Settings;
import com.soldemex.robocash.utils.Utils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CallScreenService extends CallScreeningService {

    private static final String TAG = CallScreenService.class.getName();

    /**
     * Loaded again at the start of every onScreenCall; editor is replaced each time a preference
     * is written.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Set to RINGING once an incoming number has passed the permission checks.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean isIncoming = false;
    private static String savedNumber;
    private static int userId;
    /**
     * Id from the last ALLOWED or LOWBALANCE answer; 0 until one arrives, and never reset in this
     * class.
     */
    private static int callID = 0;
    private static Date callStartTime;
    private static Date callEndTime;

    /**
     * Becomes true when the server allows a call; nothing here sets it back to false.
     */
    private static boolean caughtByMethods = false;

    private static boolean isContactCalling = false;
    /**
     * True after any successful whitelist response, whatever its action.
     */
    private static boolean whitelistChecked = false;
    /**
     * Caller region code and national number, filled per call and sent in the whitelist request.
     */
    String secondPartyCountryCode;
    String secondPartyPhoneNumber;
    private CallBroadcastReceiver callBroadcastReceiver = null;

    /**
     * The base URL comes from the robocash.api_url system property, with a fixed fallback when it
     * is unset.
     */
    String API_URL = System.getProperty("robocash.api_url", "http://203.0.113.10:8088");
    /**
     * Sent as the Key header of the whitelist request.
     */
    String API_KEY = "YOUR_API_KEY";

    @Override
    public void onScreenCall(Call.Details callDetails) {

        prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String incomingPhoneNumber = prefs.getString("incomingPhoneNumber", "");
        boolean stopScreening = prefs.getBoolean("stopScreening", false);
        // The stop switch clears the recorded number and stops the service; the call itself gets
        // no response here.
        if (stopScreening == true) {
            editor = prefs.edit();
            editor.putString("incomingPhoneNumber", "");
            editor.apply();
            stopForeground(true);
            stopSelf();
            return;
        }

        int callDirection = callDetails.getCallDirection();
        int presentation = callDetails.getHandlePresentation();
        // Stays false unless the server answers BLOCK or LOWBALANCE or the number is restricted,
        // so every other path lets the call ring.
        boolean endCallInSilence = false;
        // only screen incoming calls that show their number
        if (callDirection == Call.Details.DIRECTION_INCOMING && presentation == TelecomManager.PRESENTATION_ALLOWED) {
            // The handle is a tel URI whose text keeps the number percent-encoded, e.g.
            // "tel:%2B15551234567". Everything after the first colon is kept, and a string without
            // a colon is kept whole because indexOf returns -1.
            String fullIncomingNumber = callDetails.getHandle().toString();
            // filter number from incoming number received from the telephony service
            fullIncomingNumber = fullIncomingNumber.substring(fullIncomingNumber.indexOf(":") + 1);
            // decode the number to filter out special signs like the + sign
            String screenedCallerNumber = null;
            try {
                // Decoding turns the example "%2B15551234567" into "+15551234567".
                screenedCallerNumber = URLDecoder.decode(fullIncomingNumber, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            editor = prefs.edit();
            // Written before the permission checks, so the number is recorded even when screening
            // stops at them.
            editor.putString("incomingPhoneNumber", screenedCallerNumber);
            editor.apply();

            // Missing either permission ends screening without any response to the call.
            if (!Permissions.isGranted(this, Manifest.permission.READ_PHONE_STATE)) return;
            if (!Permissions.isGranted(this, Manifest.permission.CALL_PHONE)) return;
            prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
            String userPhoneNumber = prefs.getString("globalUserPhoneNumber", "");
            String countryCode = prefs.getString("globalCountryCode", "");
            // An empty stored country code falls back to "US".
            if (countryCode.equalsIgnoreCase("")) countryCode = "US";

            // split the caller number into its country and its national number
            secondPartyCountryCode = parseCountryCode(screenedCallerNumber);
            secondPartyPhoneNumber = parseNationalNumber(screenedCallerNumber);
            // Only numbers in international form parse: "+442071234567" gives region "GB" and
            // national number "2071234567". For "5551234567" parsing fails, the national part is
            // empty, and the raw number is used instead.
            if (secondPartyPhoneNumber.equalsIgnoreCase("")) {
                secondPartyPhoneNumber = screenedCallerNumber;
            }
            // "US" is also what parseCountryCode returns on failure, and it is the region for
            // country code 1. In both cases the user's own country code is used.
            if (secondPartyCountryCode.equalsIgnoreCase("US")) {
                secondPartyCountryCode = countryCode;
                if (countryCode.equalsIgnoreCase("")) {
                    secondPartyCountryCode = "US";
                }
            }
            lastState = TelephonyManager.CALL_STATE_RINGING;
            String contactName = "";

            // An empty normalized number ends screening without a response.
            String normalizedPhoneNumber = ContactsAccessHelper.normalizePhoneNumber(screenedCallerNumber);
            if (normalizedPhoneNumber.isEmpty()) return;
            // Get db instance
            List<Contact> contacts = getContacts(this, normalizedPhoneNumber);
            // something went wrong while trying to access the database
            if (contacts == null) return;
            // numbers stored with type 2 are not screened any further
            if (findContactByType(contacts, 2) != null) {
                return;
            } else if (contacts.size() > 0)
                contactName = contacts.get(0).name;

            // Needs both the setting and READ_CONTACTS; otherwise nothing below runs,
            // endCallInSilence stays false, and the call rings.
            if (Settings.getBooleanValue(this, "BLOCK_CALLS_NOT_FROM_CONTACTS") && Permissions.isGranted(this, Manifest.permission.READ_CONTACTS)) {
                // Callers found in the address book return here and are neither queried nor
                // silenced.
                if (ContactsAccessHelper.getInstance(this).getContact(this, normalizedPhoneNumber) != null) {
                    isContactCalling = true;
                    return; //call from contact
                } else {
                    isContactCalling = false;
                    if (Permissions.isGranted(this, Manifest.permission.READ_PHONE_STATE)) {
                        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A stored user number takes precedence; the SIM line number is read only
                        // when it is empty.
                        if (userPhoneNumber.equalsIgnoreCase("")) {
                            userPhoneNumber = tMgr.getLine1Number();
                        }
                    } else {
                        userPhoneNumber = "0";
                    }
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    // Retrofit tries converters in order, and the scalars converter handles only
                    // strings and primitives, so the query data and the response go through Gson.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(API_URL)
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    WhiteListApiService service = retrofit.create(WhiteListApiService.class);
                    // Arguments in order: caller region, caller national number, the fixed
                    // "UNKNOWN", the user's country code, the user's own number.
                    WhiteListCallQueryData whiteListCallQueryData =
                            new WhiteListCallQueryData(secondPartyCountryCode, secondPartyPhoneNumber, "UNKNOWN", countryCode, userPhoneNumber);
                    retrofit2.Call<WhiteListCallQueryResponse> api = service.getStringScalar(API_KEY, whiteListCallQueryData);

                    try {
                        // Utils.execute hands back the finished Response, so the decision is made
                        // before onScreenCall returns.
                        Response<WhiteListCallQueryResponse> response = Utils.execute(api);
                        WhiteListCallQueryResponse whiteListCallQueryResponse = response.body();
                        // A response that is not successful leaves endCallInSilence false, so the
                        // call rings.
                        if (response.isSuccessful()) {
                            whitelistChecked = true;

                            // Actions are compared ignoring case. ALLOWED stores the call id and
                            // returns at once; BLOCK silences; LOWBALANCE silences and stores the
                            // call id; any other action lets the call ring.
                            if (whiteListCallQueryResponse.getAction().equalsIgnoreCase("ALLOWED")) {
                                FlurryAgent.logEvent("CSS_Call_Allowed_KarmaCall_User");
                                // do not end call in silence
                                endCallInSilence = false;
                                caughtByMethods = true;
                                callID = whiteListCallQueryResponse.getCallId();
                                return;
                            } else if (whiteListCallQueryResponse.getAction().equalsIgnoreCase("BLOCK")) {
                                endCallInSilence = true;
                                FlurryAgent.logEvent("CSS_Call_Block_Non_KarmaCall_User");
                            } else if (whiteListCallQueryResponse.getAction().equalsIgnoreCase("LOWBALANCE")) {
                                endCallInSilence = true;
                                FlurryAgent.logEvent("CSS_Call_Block_KarmaCall_User_Low_Balance");
                                callID = whiteListCallQueryResponse.getCallId();
                            } else
                                endCallInSilence = false;
                        }
                    } catch (Exception e) {
                        // Any failure, such as a network error, is logged as an analytics event,
                        // and the call is not silenced.
                        FlurryAgent.logEvent("CSS_On_Receive_Call_WhiteListCallQuery_Exception_caught");
                        e.printStackTrace();
                    }
                }
            }

            if (endCallInSilence == true)
                endCallInSilence(callDetails);
        } else if (callDirection == Call.Details.DIRECTION_OUTGOING) {
            // outgoing calls are not screened
        } else if (callDirection == Call.Details.DIRECTION_INCOMING) {
            // Of incoming calls that hide their number, only restricted ones are handled; they are
            // recorded as "Private Number" and silenced, and other presentations pass untouched.
            if (presentation == TelecomManager.PRESENTATION_RESTRICTED) {
                editor = prefs.edit();
                editor.putString("incomingPhoneNumber", "Private Number");
                editor.apply();
                endCallInSilence = true;
                endCallInSilence(callDetails);
            }

        }
        return;
    }

    /**
     * Disallows and rejects the call, while keeping it in the call log and keeping its missed-call
     * notification.
     */
    private void endCall(Call.Details callDetails) {
        CallResponse.Builder response = new CallResponse.Builder();
        // set flags for call response
        response.setDisallowCall(true);
        response.setRejectCall(true);
        response.setSkipCallLog(false);
        response.setSkipNotification(false);
        // Pass over the callResponse for execution
        respondToCall(callDetails, response.build());
    }

    /**
     * Only the ringer is silenced; the call is not disallowed, so it keeps ringing silently and
     * can still be answered.
     */
    private void endCallInSilence(Call.Details callDetails) {
        CallResponse.Builder response = new CallResponse.Builder();
        // set flags for call response
        response.setSilenceCall(true);
        // Pass over the callResponse for execution
        respondToCall(callDetails, response.build());
    }


    /**
     * Parses with an empty default region, so only numbers starting with + succeed; any parse
     * failure yields "US".
     */
    public String parseCountryCode(String incomingPhoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Calling method via Utility class object
        String isoCode = "US";
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(incomingPhoneNumber, "");
            // Calling method via Utility class object
            isoCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(number.getCountryCode());
        } catch (Exception e) {
        }
        return isoCode;
    }

    /**
     * Returns the national number as decimal digits, or "" when parsing fails.
     */
    public String parseNationalNumber(String incomingPhoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Calling method via Utility class object
        String nationalNumber = "";
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(incomingPhoneNumber, "");
            nationalNumber = String.valueOf(number.getNationalNumber());
        } catch (Exception e) {
        }
        return nationalNumber;
    }

    /**
     * Posts to the main looper so a toast can be shown from any thread, using the application
     * context.
     */
    public static void showToast(Context context, String message, int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, duration).show();
            }
        });
    }

    /**
     * Searches from given contacts list the desired contactType
     *
     * @param contacts list
     * @param type     desired type
     * @return contact or null
     */
    private Contact findContactByType(List<Contact> contacts, int type) {
        // Returns the first contact of that type in list order.
        for (Contact c : contacts) {
            if (c.type == type) return c;
        }
        return null;
    }

    /**
     * Gets list of contacts for given phone number from given context
     *
     * @param context application context
     * @param phone   phone number
     * @return matching contacts, or null if the database is not available
     */
    private List<Contact> getContacts(Context context, String phone) {
        DatabaseAccessHelper db = DatabaseAccessHelper.getInstance(context);
        // something went wrong while trying to access the db
        if (db == null) return null;
        // Get list of matching contacts
        return db.getContacts(phone, false);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters only when a receiver was set.
        if (callBroadcastReceiver != null) unregisterReceiver(callBroadcastReceiver);

        // Send event to the InternalEventBroadcast so it can restart service
        InternalEventBroadcast.send(this, "KEEP_SERVICE_ALIVE");
    }

}
