/*
 * Screens incoming calls from phone-state broadcasts. onReceive reads saved preferences and splits
 * the caller's number into a region and a national part. While the phone is actually ringing, it
 * applies a chain of rules: private number, local list entries by type, the block-all and
 * blacklist settings, and, for callers not in contacts, a remote whitelist query. A call that is
 * blocked is ended through breakCall and handed to BlockEventProcessService, and some blocks also
 * send payment requests. Every other broadcast goes to onCallStateChanged, which uses static
 * fields, kept across broadcasts, to time answered incoming calls and report them at idle.
 */
package com.soldemex.robocash.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.services.BlockEventProcessService;
import com.soldemex.robocash.services.BlockedCallPaymentAPI;
import com.soldemex.robocash.services.BlockedCallPaymentData;
import com.soldemex.robocash.services.BlockedCallPaymentResponse;
import com.soldemex.robocash.services.CallEndApiService;
import com.soldemex.robocash.services.CallEndQueryData;
import com.soldemex.robocash.services.ReferralPaymentRequestAPI;
import com.soldemex.robocash.services.ReferralPaymentRequestData;
import com.soldemex.robocash.services.ReferralPaymentRequestResponse;
import com.soldemex.robocash.services.WhiteListApiService;
import com.soldemex.robocash.services.WhiteListCallQueryData;
import com.soldemex.robocash.services.WhiteListCallQueryResponse;
import com.soldemex.robocash.utils.ContactsAccessHelper;
import com.soldemex.robocash.utils.DatabaseAccessHelper;
import com.soldemex.robocash.utils.Permissions;
import com.soldemex.robocash.utils.Settings;
import com.soldemex.robocash.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CallBroadcastReceiver extends BroadcastReceiver {
  
  private static final String TAG = CallBroadcastReceiver.class.getName();
  /**
   * Last call state handled by onCallStateChanged. It is static so it survives between broadcasts,
   * and it is used to skip repeated states and to recognise a RINGING to OFFHOOK answer.
   */
  private static int lastState = TelephonyManager.CALL_STATE_IDLE;
  private static boolean isIncoming;
  private static String savedNumber;
  private static Date callStartTime;
  private static Date callEndTime;
  /**
   * Set true by breakCall or by an ALLOWED whitelist answer. The shown code never resets it;
   * onCallStateChanged only reads it for logging.
   */
  private static boolean caughtByMethods = false;
  /**
   * Set when the caller is found in the device contacts. While it is true, onCallStateChanged
   * ignores every state change.
   */
  private static boolean isContactCalling = false;
  private static int userId;
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;
  /**
   * Call id returned by the whitelist query. onIncomingCallEnded sends it together with the call
   * duration.
   */
  private static int callID;
  /**
   * Set after a successful whitelist response so that later ringing broadcasts for the same call
   * do not query again. It is cleared when the phone goes idle.
   */
  private static boolean whitelistChecked = false;
  /**
   * Base URL comes from a system property with a fixed fallback. The payment methods repeat the
   * same lookup instead of reading this field.
   */
  String API_URL = System.getProperty("robocash.api_url", "http://203.0.113.10:8088");
  String number = "";
  String secondPartyPhoneNumber;
  String secondPartyCountryCode;
  String API_KEY = "YOUR_API_KEY";
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // Without both permissions the broadcast is dropped entirely, so no state tracking happens
    // either.
    if (!Permissions.isGranted(context, Manifest.permission.READ_PHONE_STATE) || !Permissions.isGranted(context, Manifest.permission.CALL_PHONE))
      return;
    String globalUserPhoneNumber;
    String globalUserCountryCode;
    prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    globalUserPhoneNumber = prefs.getString("globalUserPhoneNumber", "");
    globalUserCountryCode = prefs.getString("globalCountryCode", "");
    String globalPhoneNumberCountryCode;
    // Alternates between 0 and 1 on each charged block; see the branch near the end.
    int callCounter = prefs.getInt("callCounter", 0);
    boolean stopScreening = prefs.getBoolean("stopScreening", false);
    String nanoAccount = prefs.getString("globalUserNanoAccount", "");
    String verificationSessionId = prefs.getString("globalLastVerificationSession", "");
    boolean addedToUnregisteredAudience = prefs.getBoolean("addedToUnregisteredAudience", false);

    // The stopScreening flag disables this receiver component, so it gets no more broadcasts until
    // something enables it again. Otherwise the receiver is re-enabled on every broadcast.
    if (stopScreening) {
      disableBroadcastReceiver(context);
      return;
    } else {
      enableBroadcastReceiver(context);
      // An empty saved country defaults to "US", so globalUserCountryCode is never empty after
      // this point.
      if (globalUserCountryCode.equalsIgnoreCase("")) {
        globalUserCountryCode = "US";
      }
    }
        
    int blockedCallsCounter = prefs.getInt("blockedCallsCounter", 0);
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // On Android 10 and later the number is read from the "incomingPhoneNumber" preference instead
    // of from the intent extra.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      number = prefs.getString("incomingPhoneNumber", "");
    } else {
      number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
    }
    String globalPhoneNumber = number;
    // A number without a leading "+" fails to parse with no default region, giving "US" and an
    // empty national part. For example, "5551234" keeps the raw "5551234" as
    // secondPartyPhoneNumber.
    globalPhoneNumberCountryCode = parseCountryCode(globalPhoneNumber);
    secondPartyPhoneNumber = parseNationalNumber(globalPhoneNumber);
    if (secondPartyPhoneNumber.equalsIgnoreCase("")) {
      secondPartyPhoneNumber = globalPhoneNumber;
    }

    // "US" is also the fallback when parsing fails, so it is replaced by the user's own country,
    // which is non-empty here.
    if (globalPhoneNumberCountryCode.equalsIgnoreCase("US")) {
      globalPhoneNumberCountryCode = globalUserCountryCode;
      if (globalUserCountryCode.equalsIgnoreCase("")) {
        globalPhoneNumberCountryCode = "US";
      }
    }
    secondPartyCountryCode = globalPhoneNumberCountryCode;
 
    int state = 0;
    // Before Android 10, broadcasts without the number extra are ignored.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      if (!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
        return;
    }
    // An unrecognised state string leaves 0, which is the value of CALL_STATE_IDLE.
    String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
    if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
      state = TelephonyManager.CALL_STATE_IDLE;
    } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
      state = TelephonyManager.CALL_STATE_OFFHOOK;
    } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
      state = TelephonyManager.CALL_STATE_RINGING;
    }
    // The screening rules run only when the live TelephonyManager state is RINGING, whatever the
    // broadcast said. Every other case is handed to onCallStateChanged.
    if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
      lastState = TelephonyManager.CALL_STATE_RINGING;
    } else {
      onCallStateChanged(context, state, number);
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (number == null) {
        return;
      }
    }
    // The literal "Private Number" is blocked before normalisation, with no contact name.
    if (number.equalsIgnoreCase("Private Number")) {
        FlurryAgent.logEvent("Call Block_Private Number");
        breakCallAndNotify(context, number, null);
        return;
    }
    // A number that normalises to empty is not screened.
    number = ContactsAccessHelper.normalizePhoneNumber(number);
    if (number.isEmpty()) {
      return;
    }
    
    // The result is null only when the database helper is unavailable, and then nothing happens.
    List<DatabaseAccessHelper.Contact> contacts = getContacts(context, number);
    if (contacts == null) {
      return;
    }
    
    // A local entry of type 2 always lets the call through, before any blocking setting is
    // checked. Type 1 is matched as the blacklist below.
    if (findContactByType(contacts, 2) != null) {
      return;
    }
    
    String contactName = null;
    // The name of the first matching entry, if any, is shown in the block notification.
    if (contacts.size() > 0)
      contactName = contacts.get(0).name;
    
    // The block-all setting overrides every later rule.
    if (Settings.getBooleanValue(context, "BLOCK_ALL_CALLS")) {
      FlurryAgent.logEvent("Call Block_From_BLOCK_ALL_CALLS_SETTING");
      breakCallAndNotify(context, number, contactName);
      return;
    }
  
    if (Settings.getBooleanValue(context, "BLOCK_CALLS_FROM_BLACK_LIST")) {
      DatabaseAccessHelper.Contact blCnt = findContactByType(contacts, 1);
      if (blCnt != null) {
        FlurryAgent.logEvent("Call Block_From_BlackList");
        breakCallAndNotify(context, number, blCnt.name);
        return;
      }
    }
  
    // Becomes true only on a BLOCK or LOWBALANCE answer, and drives the blocking and charging at
    // the end.
    boolean succesfulCall = false;
    // The remote query runs only when this setting is on and contacts can be read. A caller found
    // in contacts stops screening here.
    if (Settings.getBooleanValue(context, "BLOCK_CALLS_NOT_FROM_CONTACTS") && Permissions.isGranted(context, Manifest.permission.READ_CONTACTS)) {
      if (ContactsAccessHelper.getInstance(context).getContact(context, number) != null) {
        isContactCalling = true;
        return;
      } else {
        isContactCalling = false;
      }
  
      // The user's own number falls back to getLine1Number when none is saved. The "0" branch
      // cannot run, because onReceive already returned without READ_PHONE_STATE.
      String queryPhoneNumber = globalUserPhoneNumber;
      if (Permissions.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (globalUserPhoneNumber.equalsIgnoreCase(""))
          queryPhoneNumber = tMgr.getLine1Number();
      } else {
        queryPhoneNumber = "0";
      }
  
      String globalCallState = "UNKNOWN";
  
      // This call was already answered by the server on an earlier ringing broadcast.
      if (whitelistChecked) {
        return;
      }
      //////////////////////////////////////////////////////////////////////////////////////////// KarmaCall_Class
      ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      // Retrofit tries converters in order, so the scalars converter handles String and primitive
      // bodies and Gson handles the rest.
      Retrofit retrofit = new Retrofit.Builder()
              .baseUrl(API_URL)
              .addConverterFactory(ScalarsConverterFactory.create())
              .addConverterFactory(GsonConverterFactory.create())
              .build();
  
      /**
       * Step #2. Perform HTTP request
       */
      WhiteListApiService service = retrofit.create(WhiteListApiService.class);
  
      //API Call #1
      Call<WhiteListCallQueryResponse> call1 = service.getStringScalar(API_KEY,
              new WhiteListCallQueryData(secondPartyCountryCode, secondPartyPhoneNumber, globalCallState,
                      globalUserCountryCode, queryPhoneNumber));
  
      try {
        // Retrofit's body() is null for unsuccessful responses, so answer1 is used only inside the
        // success branch.
        Response<WhiteListCallQueryResponse> response1 = Utils.execute(call1);
        WhiteListCallQueryResponse answer1 = response1.body();
        if (response1.isSuccessful()) {
          whitelistChecked = true;
          // ALLOWED lets the call through and keeps callID for the end-of-call report. Any action
          // other than the three listed leaves succesfulCall false, so the call is not blocked.
          if (answer1.getAction().equalsIgnoreCase("ALLOWED")) {
            FlurryAgent.logEvent("Call_Allowed_KarmaCall_User");
            caughtByMethods = true;
            callID = answer1.getCallId();
            return;
          } else if (answer1.getAction().equalsIgnoreCase("BLOCK")) {
            // For blocked calls the notification shows the number in place of a name.
            contactName = number;
            succesfulCall = true;
            FlurryAgent.logEvent("Call_Block_Non_KarmaCall_User");
          } else if (answer1.getAction().equalsIgnoreCase("LOWBALANCE")) {
            contactName = number;
            succesfulCall = true;
            FlurryAgent.logEvent("Call_Block_KarmaCall_User_Low_Balance");
            callID = answer1.getCallId();
          }
        }
      } catch (Exception e) {
        // On a failure the call is not blocked and whitelistChecked stays false, so the next
        // ringing broadcast retries the query.
        FlurryAgent.logEvent("On_Receive_WhiteListCallQuery_Exception_caught");
        e.printStackTrace();
      }
    }
    //////////////////////////////////////////////////////////// KarmaCall End
    if (succesfulCall) {
      // Both branches block and charge the same way and flip callCounter. Only the 0 branch can
      // log the unregistered-audience event. Example: callCounter 0, blockedCallsCounter 2, no
      // saved phone number and flag unset gives a counter of 3, logs the event once and saves the
      // flag.
      if (callCounter == 0) {
        blockedCallsCounter = blockedCallsCounter + 1;
        editor = prefs.edit();
        editor.putInt("callCounter", 1);
        editor.putInt("blockedCallsCounter", blockedCallsCounter);
        editor.apply();
        breakCallAndNotify(context, number, contactName);
        sendPenaltyCallNano(globalUserCountryCode, nanoAccount, verificationSessionId, globalUserPhoneNumber);
        if (blockedCallsCounter > 2 && globalUserPhoneNumber.equalsIgnoreCase("") && !addedToUnregisteredAudience) {
          FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
          Bundle bundle = new Bundle();
          bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, "user_not_registered_and_blocking_calls");
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
          // Reuses the editor created above for this second write.
          editor.putBoolean("addedToUnregisteredAudience", true);
          editor.apply();
          FlurryAgent.logEvent("user_not_registered_and_blocking_calls");
        }
      } else if (callCounter == 1) {
        blockedCallsCounter = blockedCallsCounter + 1;
        editor = prefs.edit();
        editor.putInt("callCounter", 0);
        editor.putInt("blockedCallsCounter", blockedCallsCounter);
        editor.apply();
        breakCallAndNotify(context, number, contactName);
        sendPenaltyCallNano(globalUserCountryCode, nanoAccount, verificationSessionId, globalUserPhoneNumber);
      }
      // The referral request is sent when the running total equals 1 and the user has a saved
      // phone number.
      if (blockedCallsCounter == 1 && !globalUserPhoneNumber.equalsIgnoreCase("")) {
        sendReferralNano(globalUserCountryCode, nanoAccount, verificationSessionId, globalUserPhoneNumber);
      }
    }
  }


    /**
     * Parsing with an empty default region succeeds only for numbers in "+<country code>" form.
     * The calling code is mapped to a region, for example 44 to "GB", and any exception gives
     * "US". The library returns "ZZ" for calling codes it does not know.
     */
    public String parseCountryCode(String phoneNumber) {
    String countryCode = "US";
    String phoneNumberIso;
    PhoneNumberUtil PNU = PhoneNumberUtil.getInstance();
    try {
      Phonenumber.PhoneNumber phoneNumberProto = PNU.parse(phoneNumber, "");
      countryCode = String.valueOf(phoneNumberProto.getCountryCode());
      phoneNumberIso = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(countryCode));
      return phoneNumberIso;
    } catch (Exception e) {
      phoneNumberIso = "US";
    }
    return phoneNumberIso;
  }

  /**
   * Returns the national number as decimal digits, or "" when parsing fails. Because it comes from
   * a long, leading zeros are not included.
   */
  public String parseNationalNumber(String phoneNumber) {
    String nationalNumber = "";
    PhoneNumberUtil PNU = PhoneNumberUtil.getInstance();
    try {
      Phonenumber.PhoneNumber phoneNumberProto = PNU.parse(phoneNumber, "");
      nationalNumber = String.valueOf(phoneNumberProto.getNationalNumber());

    } catch (Exception e) {
    }
    return nationalNumber;
  }


  public static void showToast(final Context context, final String str, final int len) {
    // Posting to the main looper lets this run from any thread. The application context avoids
    // holding a short-lived one.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context.getApplicationContext(), str, len).show();
      }
    });
  }
  
  /**
   * Reaches the hidden ITelephony through reflection on TelephonyManager's getITelephony and ends
   * the call. Failures are only logged.
   */
  private void breakCallNougatAndLower(Context context) {
    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    try {
      Class<?> c = Class.forName(telephony.getClass().getName());
      Method m = c.getDeclaredMethod("getITelephony");
      m.setAccessible(true);
      ITelephony telephonyService = (ITelephony) m.invoke(telephony);
      telephonyService.endCall();
  
    } catch (Exception e) {
      FlurryAgent.logEvent("Call_Break_Nougat_or_Lower_Log_Exception");
      Log.e(TAG, "Could not end call. Check stdout for more info.");
      e.printStackTrace();
    }
  }
  
  
  private void breakCallPieAndHigher(Context context) {
    TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    try {
      // endCall is looked up by reflection, and any exception is logged and swallowed.
      Method m = tm.getClass().getMethod("endCall");
      m.invoke(tm);
    } catch (Exception e){
      FlurryAgent.logEvent("breakCallPieAndHigher_Exception_Caught");
      e.printStackTrace();
    }
  }
  
  private void breakCall(Context context) {
    // Set before the permission check, so even a failed attempt counts as caught.
    caughtByMethods = true;
  
    if (!Permissions.isGranted(context, Manifest.permission.CALL_PHONE)) {
      FlurryAgent.logEvent("Call_Break_Failed_Phone_Permission_Not_Granted");
      return;
    }
  
    // Android 9 and later end the call through TelecomManager; older versions use ITelephony.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      FlurryAgent.logEvent("Call_Break_Pie_or_Higher");
      breakCallPieAndHigher(context);
    } else {
      FlurryAgent.logEvent("Call_Break_Nougat_or_Lower");
      breakCallNougatAndLower(context);
    }
  }
  
  /**
   * Returns the first entry with the given type, or null for no match or an empty list.
   */
  private DatabaseAccessHelper.Contact findContactByType(List<DatabaseAccessHelper.Contact> contacts, int type) {
    for (DatabaseAccessHelper.Contact cnt : contacts) {
      if (cnt.type == type) {
        return cnt;
      }
    }
    
    return null;
  }

  private List<DatabaseAccessHelper.Contact> getContacts(Context context, String number) {
    DatabaseAccessHelper db = DatabaseAccessHelper.getInstance(context);
    if (db == null)
      return null;
    
    return db.getContacts(number, false);
  }

  /**
   * The block event is started whether or not ending the call succeeded.
   */
  private void breakCallAndNotify(Context context, String number, String contact) {
    breakCall(context);
    BlockEventProcessService.start(context, number, contact, null);
  }
  
  protected void onIncomingCallEnded(Context context, int callID, Date start, Date end) {
    // The duration is truncated to whole seconds, so 65 400 ms becomes 65. A failed report is only
    // logged.
    int duration = (int) ((end.getTime() - start.getTime()) / 1000); // Seconds
  
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(API_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();
  
    /**
     * Step #2. Perform HTTP request
     */
    CallEndApiService service = retrofit.create(CallEndApiService.class);
  
  
    //API Call #1
    Call<ResponseBody> findCall = service.getStringScalar(API_KEY,
            new CallEndQueryData(duration, callID));
  
    try {
      Utils.execute(findCall);
    } catch (Exception e) {
      FlurryAgent.logEvent("onIncomingCallEnded Exception Caught");
      e.printStackTrace();
    }
  }

  public void onCallStateChanged(Context context, int state, String number) {
    // Handles a state only when it differs from lastState and isContactCalling is false. The &
    // operator evaluates both sides.
    if (lastState != state &! isContactCalling) {
      switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
          break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
          // OFFHOOK that does not follow RINGING is logged here and is not timed.
          if (lastState != TelephonyManager.CALL_STATE_RINGING) {
            FlurryAgent.logEvent("Call_Allowed_Receiver_Answers_Call");
          }
          //Both incoming and outgoing most trigger offhook therefore there will need to be a check for lastState to move into the if statement
          if (lastState == TelephonyManager.CALL_STATE_RINGING) {
            // RINGING followed by OFFHOOK means an incoming call was answered. The start time is
            // recorded and a timed event is opened with the user id.
            isIncoming = true;
            callStartTime = new Date();
            /////////////
            prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            userId = prefs.getInt("globalUserId", 0);
            Map<String,String> articleParams = new HashMap<String,String>();
            articleParams.put("User ID" , Integer.toString(userId));
            FlurryAgent.logEvent("Incoming_Call_", articleParams, true);
          }
          break;
        case TelephonyManager.CALL_STATE_IDLE:
          // Going idle ends the call, so the next call gets a fresh whitelist query.
          whitelistChecked = false;
          // Only answered incoming calls are reported. A RINGING to IDLE sequence, such as a
          // missed or blocked call, sends no report.
          if (lastState != TelephonyManager.CALL_STATE_RINGING && isIncoming) {
            callEndTime = new Date();
            FlurryAgent.endTimedEvent("Incoming_Call_");
            onIncomingCallEnded(context, callID, callStartTime, callEndTime);
            isIncoming = false;
          }
          break;
      }
      // lastState is updated only when the guard above passed.
      lastState = state;

      // Logged on every handled state change while nothing has set caughtByMethods.
      if (caughtByMethods == false) {
        FlurryAgent.logEvent("Call_not_caught_by_filters_likely_a_contact");
      }
    }
  }

  /**
   * Empty hook for subclasses; onReceive does not call it.
   */
  protected void onIncomingCallStarted(Context ctx, String number, Date start) {

  }

  protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
  }

  protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
  }
  protected void onMissedCall(Context ctx, String number, Date start) {
  }
  /////////////////////////////////////////////

  public void enableBroadcastReceiver(Context context){
    ComponentName receiver = new ComponentName(context, CallBroadcastReceiver.class);
    PackageManager pm = context.getPackageManager();
    // DONT_KILL_APP changes the component state without stopping the app's process. The setting
    // persists until it is changed again.
    pm.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
  }
  public void disableBroadcastReceiver(Context context){
    ComponentName receiver = new ComponentName(context, CallBroadcastReceiver.class);
    PackageManager pm = context.getPackageManager();
    pm.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
  }


  /**
   * Builds its own Gson-only Retrofit client. The payment outcome is only logged and is never
   * retried.
   */
  public void sendPenaltyCallNano(String globalUserCountryCode, String nanoAccount, String verificationSessionId, String globalUserPhoneNumber) {
    FlurryAgent.logEvent("sendPenaltyCallNano_begin");
    Retrofit retrofit2 = new Retrofit.Builder()
            .baseUrl(System.getProperty("robocash.api_url", "http://203.0.113.10:8088"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

        /*
         * Step #2. Perform HTTP request
         */
    BlockedCallPaymentAPI service2 = retrofit2.create(BlockedCallPaymentAPI.class);

    // API Call #2
    Call<BlockedCallPaymentResponse> call2 = service2.getStringScalar(API_KEY, new BlockedCallPaymentData(globalUserCountryCode, nanoAccount, verificationSessionId, globalUserPhoneNumber));

    try {
      Response<BlockedCallPaymentResponse> response2 = Utils.execute(call2);
      FlurryAgent.logEvent("nano_payout_call_executed_for_blocked_call");
      if (response2.isSuccessful()) {
        FlurryAgent.logEvent("nano_payout_success_for_blocked_call");
      } else {
        FlurryAgent.logEvent("nano_payout_failure_for_blocked_call");
      }
    } catch (Exception e) {
      FlurryAgent.logEvent("Caught_exception_during_blocked_call_payment_request");
    }
  }

  /**
   * Same shape as sendPenaltyCallNano, but for the referral payment; the result is only logged.
   */
  public void sendReferralNano(String globalUserCountryCode, String globalUserNanoAccount, String globalLastVerificationSession, String globalUserPhoneNumber) {
    FlurryAgent.logEvent("sendReferralNano_begin");
    Retrofit retrofit3 = new Retrofit.Builder()
            .baseUrl(System.getProperty("robocash.api_url", "http://203.0.113.10:8088"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

        /*
         * Step #2. Perform HTTP request
         */
    ReferralPaymentRequestAPI service3 = retrofit3.create(ReferralPaymentRequestAPI.class);

    // API Call #3
    Call<ReferralPaymentRequestResponse> call3 = service3.getStringScalar(API_KEY, new ReferralPaymentRequestData(globalUserCountryCode, globalUserNanoAccount, globalLastVerificationSession, globalUserPhoneNumber));

    try {
      Response<ReferralPaymentRequestResponse> response3 = Utils.execute(call3);
      FlurryAgent.logEvent("nano_referral_payout_executed_for_first_blocked_call");

      if (response3.isSuccessful()) {
        FlurryAgent.logEvent("nano_referral_payout_success_for_first_blocked_call");
      } else {
        FlurryAgent.logEvent("nano_referral_payout_failure_for_first_blocked_call");
      }
    } catch (Exception e) {
      FlurryAgent.logEvent("Caught_exception_during_referral_call_payment_request");
    }

  }
}
