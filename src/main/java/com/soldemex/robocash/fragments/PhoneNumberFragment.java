/*
 * Registers the user's phone number with a backend through Retrofit and keeps the outcome in the
 * "prefs" SharedPreferences and in the GlobalClass application object. The register button opens
 * an input dialog. registerPhoneNumber then parses the number and asks for a code, which yields a
 * session id. askVerificationCode collects the code, confirmCode checks it, and loadUser fetches
 * or creates the user and its Nano account before saving everything. The second button sends a
 * typed Nano account through updateNanoAccount. onViewCreated must run first, because it sets
 * prefs and retrofit, which every step uses.
 */
package com.soldemex.robocash.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.soldemex.robocash.R;
import com.soldemex.robocash.services.GetUserAPI;
import com.soldemex.robocash.services.GetUserData;
import com.soldemex.robocash.services.GetUserResponse;
import com.soldemex.robocash.services.NanoAccountUpdateAPI;
import com.soldemex.robocash.services.NanoAccountUpdateData;
import com.soldemex.robocash.services.NanoAccountUpdateResponse;
import com.soldemex.robocash.services.RegisterUserAPI;
import com.soldemex.robocash.services.RegisterUserData;
import com.soldemex.robocash.services.RegisterUserResponse;
import com.soldemex.robocash.services.ServerCallback;
import com.soldemex.robocash.services.UserNanoAccountCreateApi;
import com.soldemex.robocash.services.VerifyControllerConfirmAPI;
import com.soldemex.robocash.services.VerifyControllerConfirmData;
import com.soldemex.robocash.services.VerifyControllerConfirmResponse;
import com.soldemex.robocash.services.VerifyControllerTriggerAPI;
import com.soldemex.robocash.services.VerifyControllerTriggerData;
import com.soldemex.robocash.services.VerifyControllerTriggerResponse;
import com.soldemex.robocash.utils.ProgressDialogHolder;
import com.soldemex.robocash.utils.Utils;
import com.soldemex.robocash.utils.VerifyInputPhoneNumberDialog;
import com.soldemex.robocash.utils.ViewNanoAccountDialog;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registers the user's phone number with a verification code and stores the user's globals.
 */
public class PhoneNumberFragment extends Fragment implements FragmentArguments {

    /**
     * Read once per fragment instance; onViewCreated builds Retrofit from it. Setting the system
     * property changes the base URL without code edits.
     */
    String API_URL = System.getProperty("robocash.api_url", "http://203.0.113.10:8088");
    /**
     * Passed as the first argument of every backend call below.
     */
    String API_KEY = "YOUR_API_KEY";

    /**
     * Holds the global* keys. loadUser and updateNanoAccount write them; showGlobals and
     * updateNanoAccount read them.
     */
    private SharedPreferences prefs;
    private TextView textViewPhoneNumber;
    private TextView textViewNanoAccount;
    private Retrofit retrofit;
    /**
     * Shared by registerPhoneNumber and confirmCode. Each shows it before enqueueing and dismisses
     * it in both onResponse and onFailure. loadUser never shows it.
     */
    private final ProgressDialogHolder progressDialogHolder = new ProgressDialogHolder();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The cast assumes the host is an AppCompatActivity; any other host throws
        // ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bundle != null && actionBar != null) {
            actionBar.setTitle(bundle.getString("TITLE"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The Gson converter maps the Data and Response classes to JSON through their
        // @SerializedName keys.
        retrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        textViewPhoneNumber = view.findViewById(R.id.text_view_phone_number);
        textViewNanoAccount = view.findViewById(R.id.text_view_nano_account);
        // Runs after both TextViews are found, because it writes into them.
        showGlobals();

        view.findViewById(R.id.button_register_phone_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Register_phone_number_clicked");
                // The dialog is prefilled with "+" because registerPhoneNumber parses with no
                // default region, which accepts only the international form.
                new VerifyInputPhoneNumberDialog(getActivity(), new VerifyInputPhoneNumberDialog.InputSenderDialogListener() {
                    @Override
                    public void onOK(String input) {
                        registerPhoneNumber(input);
                    }

                    @Override
                    public void onCancel(String number) {
                    }
                }).setNumber("+").show();
            }
        });

        view.findViewById(R.id.button_view_nano_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("View_nano_account_clicked");
                new ViewNanoAccountDialog(getActivity(), new ViewNanoAccountDialog.InputSenderDialogListener() {
                    @Override
                    public void onOK(String input) {
                        updateNanoAccount(input);
                    }

                    @Override
                    public void onCancel(String number) {
                    }
                }).setNumber(null).show();
            }
        });
    }

    /**
     * Builds the dialing prefix from the stored region code. For example, globalCountryCode "US"
     * and number 6505550100 display as "+1 6505550100". An empty number or account shows the
     * "none" string instead.
     */
    private void showGlobals() {
        String phoneNumber = prefs.getString("globalUserPhoneNumber", "");
        String nanoAccount = prefs.getString("globalUserNanoAccount", "");
        textViewPhoneNumber.setText(phoneNumber.isEmpty() ? getString(R.string.no_phone_number)
                : "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(prefs.getString("globalCountryCode", "")) + " " + phoneNumber);
        textViewNanoAccount.setText(nanoAccount.isEmpty() ? getString(R.string.no_nano_account) : nanoAccount);
    }

    /**
     * Splits the number in international form into its country and national number and asks the
     * backend to send a verification code.
     */
    private void registerPhoneNumber(String input) {
        final String countryCode;
        final String nationalNumber;
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // With an empty default region, libphonenumber throws unless the input starts with
            // "+". That exception, like any other parse failure, lands in the catch below.
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(input, "");
            // Stores the region code, not the digits. For example, "+1 650 555 0100" gives country
            // code 1, region "US" and national number 6505550100.
            countryCode = phoneNumberUtil.getRegionCodeForCountryCode(number.getCountryCode());
            nationalNumber = String.valueOf(number.getNationalNumber());
        } catch (Exception e) {
            FlurryAgent.logEvent("Invalid_phone_number_entered");
            showToast(R.string.invalid_phone_number);
            return;
        }

        // The progress dialog is shown before the asynchronous call and dismissed on every outcome
        // in the callbacks.
        progressDialogHolder.show(getContext(), R.string.sending_code);
        Call<VerifyControllerTriggerResponse> call = retrofit.create(VerifyControllerTriggerAPI.class)
                .getStringScalar(API_KEY, new VerifyControllerTriggerData(countryCode, nationalNumber));
        call.enqueue(new Callback<VerifyControllerTriggerResponse>() {
            @Override
            public void onResponse(Call<VerifyControllerTriggerResponse> call, Response<VerifyControllerTriggerResponse> response) {
                progressDialogHolder.dismiss();
                // A successful HTTP reply with no session id is also treated as an error, because
                // confirmation cannot proceed without one.
                if (response.isSuccessful() && response.body().getSessionId() != null) {
                    askVerificationCode(countryCode, nationalNumber, response.body().getSessionId());
                } else {
                    showToast(R.string.sorry_some_error);
                }
            }

            @Override
            public void onFailure(Call<VerifyControllerTriggerResponse> call, Throwable t) {
                progressDialogHolder.dismiss();
                showToast(R.string.sorry_some_error);
            }
        });
    }

    /**
     * Reuses the phone-number dialog for the code, with a new title and an empty prefill. The
     * closures carry the country, number and session into confirmCode. Cancelling does nothing,
     * which ends the flow.
     */
    private void askVerificationCode(final String countryCode, final String nationalNumber, final String sessionId) {
        VerifyInputPhoneNumberDialog dialog = new VerifyInputPhoneNumberDialog(getActivity(), new VerifyInputPhoneNumberDialog.InputSenderDialogListener() {
            @Override
            public void onOK(String code) {
                confirmCode(countryCode, nationalNumber, sessionId, code, new ServerCallback() {
                    @Override
                    public void onSuccess(boolean success) {
                        // A code the backend rejects gives the wrong-code toast. Only a confirmed
                        // code reaches loadUser.
                        if (success) {
                            loadUser(countryCode, nationalNumber, sessionId);
                        } else {
                            FlurryAgent.logEvent("Wrong_verification_code_entered");
                            showToast(R.string.wrong_code);
                        }
                    }

                    @Override
                    public void onError() {
                        showToast(R.string.sorry_some_error);
                    }
                });
            }

            @Override
            public void onCancel(String number) {
            }
        });
        dialog.setTitle(R.string.enter_verification_code);
        dialog.setNumber("").show();
    }

    /**
     * Turns the confirm call into ServerCallback outcomes. A 2xx reply goes to onSuccess with the
     * server's isVerified flag. A non-2xx reply or a network failure goes to onError.
     */
    private void confirmCode(String countryCode, String nationalNumber, String sessionId, String code, final ServerCallback callback) {
        progressDialogHolder.show(getContext(), R.string.verifying_code);
        Call<VerifyControllerConfirmResponse> call = retrofit.create(VerifyControllerConfirmAPI.class)
                .getStringScalar(API_KEY, new VerifyControllerConfirmData(countryCode, nationalNumber, sessionId, code));
        call.enqueue(new Callback<VerifyControllerConfirmResponse>() {
            @Override
            public void onResponse(Call<VerifyControllerConfirmResponse> call, Response<VerifyControllerConfirmResponse> response) {
                progressDialogHolder.dismiss();
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body().isVerified());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<VerifyControllerConfirmResponse> call, Throwable t) {
                progressDialogHolder.dismiss();
                callback.onError();
            }
        });
    }

    /**
     * Finds or registers the verified user, gives it a Nano account where it has none, and stores
     * the user's globals.
     */
    private void loadUser(String countryCode, String nationalNumber, String sessionId) {
        // Each backend step uses the Response returned by Utils.execute before the next step
        // starts. Any non-success reply shows the error toast and returns before anything is
        // stored, and so does any thrown exception through the catch.
        try {
            Integer userId;
            Integer walletId;
            String nanoAccount;
            Response<GetUserResponse> userResponse = Utils.execute(retrofit.create(GetUserAPI.class)
                    .getStringScalar(API_KEY, new GetUserData(countryCode, nationalNumber, sessionId)));
            // Any non-success lookup is taken to mean an unknown user, so the register call
            // follows.
            if (userResponse.isSuccessful()) {
                FlurryAgent.logEvent("Returning_user_found");
                userId = userResponse.body().getUserId();
                walletId = userResponse.body().getWalletId();
                nanoAccount = userResponse.body().getNanoAccount();
            } else {
                Response<RegisterUserResponse> registerResponse = Utils.execute(retrofit.create(RegisterUserAPI.class)
                        .getStringScalar(API_KEY, new RegisterUserData(countryCode, nationalNumber, sessionId)));
                if (!registerResponse.isSuccessful()) {
                    showToast(R.string.sorry_some_error);
                    return;
                }
                FlurryAgent.logEvent("New_user_registered");
                userId = registerResponse.body().getUserId();
                walletId = registerResponse.body().getWalletId();
                // A newly registered user always goes through account creation below.
                nanoAccount = null;
            }
            // A missing or empty account gets a new one from the create call. Its body is read
            // without a success check, so an error reply gives a null body and the exception goes
            // to the catch.
            if (nanoAccount == null || nanoAccount.isEmpty()) {
                nanoAccount = Utils.execute(retrofit.create(UserNanoAccountCreateApi.class)
                        .getUserNanoAccountCreateResponses(API_KEY)).body().getNanoNodeWalletAccount();
                Response<NanoAccountUpdateResponse> saveResponse = Utils.execute(retrofit.create(NanoAccountUpdateAPI.class).getStringScalar(API_KEY,
                        new NanoAccountUpdateData(nanoAccount, "NANO", userId, countryCode, sessionId, nationalNumber)));
                if (!saveResponse.isSuccessful()) {
                    showToast(R.string.sorry_some_error);
                    return;
                }
            }

            // The keys match the ones that showGlobals and updateNanoAccount read. putInt unboxes
            // userId and walletId, so a null id throws before apply and saves nothing.
            prefs.edit()
                    .putString("globalUserPhoneNumber", nationalNumber)
                    .putString("globalCountryCode", countryCode)
                    .putString("globalLastVerificationSession", sessionId)
                    .putInt("globalUserId", userId)
                    .putInt("globalWalletId", walletId)
                    .putString("globalUserNanoAccount", nanoAccount)
                    .apply();
            // The cast requires the application class to be GlobalClass. The same values are
            // mirrored there for in-memory use.
            GlobalClass globalClass = (GlobalClass) getContext().getApplicationContext();
            globalClass.setGlobalUserPhoneNumber(nationalNumber);
            globalClass.setGlobalCountryCode(countryCode);
            globalClass.setGlobalLastVerificationSession(sessionId);
            globalClass.setGlobalUserId(userId);
            globalClass.setGlobalWalletId(walletId);
            globalClass.setGlobalUserNanoAccount(nanoAccount);
            // apply updates the in-memory preferences at once, so showGlobals already reads the
            // new values.
            showGlobals();
            showToast(R.string.phone_number_registered);
        } catch (Exception e) {
            FlurryAgent.logEvent("Caught_exception_during_user_registration");
            showToast(R.string.sorry_some_error);
        }
    }

    /**
     * Saves another valid Nano account for the registered user with the backend, then stores it.
     */
    private void updateNanoAccount(String nanoAccount) {
        // The whole string must be xrb_ or nano_, then 1 or 3, then exactly 59 characters from the
        // lowercase alphabet without 0, 2, l and v. That makes 64 characters with xrb_ and 65 with
        // nano_.
        if (!Pattern.matches("(xrb|nano)_(1|3)[13456789abcdefghijkmnopqrstuwxyz]{59}", nanoAccount)) {
            showToast(R.string.invalid_nano_format);
            return;
        }
        // 0 is the default when loadUser has never stored an id, so it means no registered user.
        int userId = prefs.getInt("globalUserId", 0);
        if (userId == 0) {
            showToast(R.string.no_nano_account_register_please);
            return;
        }
        try {
            // Reuses the stored country, session and number; each falls back to "" when absent.
            Response<NanoAccountUpdateResponse> response = Utils.execute(retrofit.create(NanoAccountUpdateAPI.class).getStringScalar(API_KEY,
                    new NanoAccountUpdateData(nanoAccount, "NANO", userId, prefs.getString("globalCountryCode", ""),
                            prefs.getString("globalLastVerificationSession", ""), prefs.getString("globalUserPhoneNumber", ""))));
            if (response.isSuccessful()) {
                prefs.edit().putString("globalUserNanoAccount", nanoAccount).apply();
                ((GlobalClass) getContext().getApplicationContext()).setGlobalUserNanoAccount(nanoAccount);
                showGlobals();
                // A successful save shows the server's own message rather than a fixed string.
                Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                showToast(R.string.sorry_some_error);
            }
        } catch (Exception e) {
            FlurryAgent.logEvent("Caught_exception_during_nano_account_update");
            showToast(R.string.sorry_some_error);
        }
    }

    /**
     * Shows a short toast for the given string resource.
     */
    private void showToast(int stringId) {
        Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT).show();
    }
}
