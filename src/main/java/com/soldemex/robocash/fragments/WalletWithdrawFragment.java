/*
 * Presents a wallet withdrawal screen. On creation it reads the stored account, session, phone and
 * wallet values from the "prefs" SharedPreferences and fetches the account balance; only a
 * positive balance leads to a price request, used to show a USD value. The withdraw button
 * validates the amount and destination account and posts a send request. When a transaction id
 * comes back, it posts a negative balance-match request for the stored wallet id, then replaces
 * itself with a fresh instance so the balance is reloaded. All requests use Retrofit with a Gson
 * converter against the base URL from the "robocash.api_url" system property and pass API_KEY. The
 * amountOfNano field is shared by the balance lookup and the asynchronous price callback, so the
 * balance must be fetched before the price request is enqueued.
 */
package com.soldemex.robocash.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;
import com.soldemex.robocash.services.MatchBalanceApi;
import com.soldemex.robocash.services.MatchBalanceData;
import com.soldemex.robocash.services.MatchBalanceResponse;
import com.soldemex.robocash.services.NanoPriceRequest;
import com.soldemex.robocash.services.NanoPriceRequestAPI;
import com.soldemex.robocash.services.NanoUserBalanceCheckApi;
import com.soldemex.robocash.services.NanoUserBalanceCheckData;
import com.soldemex.robocash.services.NanoUserBalanceCheckResponse;
import com.soldemex.robocash.services.NanoUserSendAPI;
import com.soldemex.robocash.services.NanoUserSendData;
import com.soldemex.robocash.services.NanoUserSendResponse;
import com.soldemex.robocash.utils.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The action bar title arrives as the "TITLE" argument and is applied in onActivityCreated.
 */
public class WalletWithdrawFragment extends Fragment implements FragmentArguments {

    // Retrofit and NanoServer
    String API_URL = System.getProperty("robocash.api_url", "http://203.0.113.10:8088");
    /**
     * Passed as the first argument of every API method called here.
     */
    String API_KEY = "YOUR_API_KEY";


    EditText nanoTextEntry;
    EditText nanoAmountWithdraw;
    private Button mButton;
    private TextView textViewResult;
    private TextView textViewResult_USD;


    private String destAccount;
    private double amount;
    /**
     * Last balance read by getUserNanoBalance. It starts at 0.0, keeps its previous value when a
     * lookup fails, and is read again by the price callback to compute the USD figure.
     */
    private double amountOfNano;
    /**
     * The withdrawal amount sent to the match endpoint as a negative value.
     */
    private double matchAmount;

    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain every view ID looked up in onViewCreated.
        return inflater.inflate(R.layout.fragment_wallet_withdraw, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing keys fall back to empty strings and a wallet id of 0.
        prefs = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        final String globalUserNanoAccount = prefs.getString("globalUserNanoAccount","");
        final String globalCountryCode = prefs.getString("globalCountryCode","");
        final String globalLastVerificationSession = prefs.getString("globalLastVerificationSession","");
        final String globalUserPhoneNumber = prefs.getString("globalUserPhoneNumber","");
        final int globalWalletId = prefs.getInt("globalWalletId",0);

        mButton = view.findViewById(R.id.button_withdraw_nano_submit);
        nanoTextEntry = view.findViewById(R.id.edit_text_nano_account);
        nanoAmountWithdraw = view.findViewById(R.id.edit_text_nano_amount_to_withdraw);

        textViewResult = view.findViewById(R.id.text_view_nano_value);
        textViewResult_USD = view.findViewById(R.id.text_view_usd_value);

        // With no stored account, no network call is made and zero values are appended to the
        // labels' layout text.
        if(!globalUserNanoAccount.equalsIgnoreCase("")) {
            showAmountOfNanoAndUSD(globalUserNanoAccount);
        }else {
            textViewResult.append(" 0.00");
            textViewResult_USD.append(" $0.00");
            FlurryAgent.logEvent("Wallet_Withdraw_User_with_0_Nano_visited");
        }
        // All validation and network work runs inside this listener, and every branch ends by
        // showing a toast.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Withdraw_request_button_was_clicked"); //Analytics
                // Read on each click, so the text currently in the field is what gets validated.
                String destAccount = nanoTextEntry.getText().toString();
                //check if amount field empty
                if(TextUtils.isEmpty(nanoAmountWithdraw.getText().toString())){
                    FlurryAgent.logEvent("Withdraw_submission_without_an_amount_entered"); //Analytics
                    Toast.makeText(getActivity(), R.string.enter_amount_withdraw, Toast.LENGTH_SHORT).show();
                }else {
                    //need to validate NANO account format
                    double amount;
                    try {
                        // Anything parseDouble accepts, such as "2.5" or "1e1", becomes the
                        // amount. Other text shows the same prompt as an empty field and ends the
                        // click.
                        amount = Double.parseDouble(nanoAmountWithdraw.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), R.string.enter_amount_withdraw, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The whole text must match: xrb or nano, an underscore, a 1 or 3, then
                    // exactly 59 characters from the listed lowercase alphabet, which leaves out
                    // 0, 2, l and v. For example, "nano_3" plus 59 such characters passes, while
                    // uppercase letters or a 58-character tail fail.
                    Pattern pattern = Pattern.compile("(xrb|nano)_(1|3)[13456789abcdefghijkmnopqrstuwxyz]{59}");
                    Matcher matcher = pattern.matcher(destAccount);
                    if (!matcher.matches()){
                        FlurryAgent.logEvent("Withdrawal_submission_with_invalid_Nano_Account_entered"); //Analytics
                        Toast.makeText(WalletWithdrawFragment.this.getActivity(), R.string.invalid_nano_format,
                                Toast.LENGTH_SHORT).show();
                    }else {
                        FlurryAgent.logEvent("Withdraw_submission_with_Valid_Nano_destination_account_and_send_amount_entered"); //Analytics

                        // Code for RETROFIT CALL START
                        //create a retrofit object
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(API_URL)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();

                        //getting the nano user send interface
                        NanoUserSendAPI nanoUserSendAPI = retrofit.create(NanoUserSendAPI.class);

                        //Making Nanouser withdraw request Object
                        NanoUserSendData nanoUserSendData = new NanoUserSendData(amount,
                                globalCountryCode,
                                destAccount,
                                globalLastVerificationSession,
                                globalUserNanoAccount,
                                globalUserPhoneNumber);

                        //making the call to the Server : calling the server
                        Call<NanoUserSendResponse> call = nanoUserSendAPI.getStringScalar(API_KEY, nanoUserSendData);
                        // The response is read as soon as Utils.execute returns. Any exception
                        // thrown in this block, including one from reading a null body, ends at
                        // the generic error toast.
                        try {
                            Response<NanoUserSendResponse> response = Utils.execute(call);
                            NanoUserSendResponse jsonResponse = response.body();
                            if (response.isSuccessful()) {
                                // A successful HTTP status is not enough on its own: only a
                                // non-null transaction id counts as a completed withdrawal, and
                                // anything else shows the withdraw_failed toast.
                                if (jsonResponse.getTransactionId() != null) {
                                    FlurryAgent.logEvent("Nano_withdrawn_from_own_wallet_successfully");
                                    Toast.makeText(getContext(), R.string.withdraw_success, Toast.LENGTH_LONG).show();
                                    // For example, a withdrawal of 2.5 becomes -2.5, which is sent
                                    // together with globalWalletId from prefs.
                                    matchAmount = amount * -1;
                                    /////////////match code//////////
                                    // specifying endpoints for retrofit
                                    MatchBalanceApi matchBalanceApi = retrofit.create(MatchBalanceApi.class);
                                    // creating a match balance request object
                                    MatchBalanceData matchRequest = new MatchBalanceData(matchAmount, globalWalletId);
                                    // making the rest call
                                    Call<MatchBalanceResponse> callMatch = matchBalanceApi.getStringScalar(API_KEY, matchRequest);
                                    // This try has its own catch, so a failed match call only logs
                                    // an event and the fragment reload below still runs.
                                    try {
                                        Response<MatchBalanceResponse> matchBalanceResponse = Utils.execute(callMatch);
                                        MatchBalanceResponse jsonResponseMatch = matchBalanceResponse.body();
                                        if (matchBalanceResponse.isSuccessful()) {
                                            // The server message is appended to the event name, so
                                            // each distinct message is logged as a separate event.
                                            FlurryAgent.logEvent("Withdraw_match_amount_" + jsonResponseMatch.getMessage()); // Analytics
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FlurryAgent.logEvent("Withdraw_match_amount_Exception_" + e.getMessage()); // Analytics
                                    }
                                    /////////////////// end match code ////////////////
                                    Intent i = new Intent(getContext(), WalletWithdrawFragment.class);
                                    // NOTE: getExtras may be null
                                    final Bundle extras = i.getExtras();
                                    // Extras are copied when present, otherwise an empty Bundle is
                                    // used; TITLE is set in either case.
                                    final Bundle mArgs;
                                    if (extras != null) {
                                        mArgs = new Bundle(extras);
                                    } else {
                                        mArgs = new Bundle();
                                    }
                                    WalletWithdrawFragment fragment = new WalletWithdrawFragment();
                                    mArgs.putString("TITLE", getString(R.string.Wallet));
                                    // The new instance reads TITLE in onActivityCreated to set the
                                    // action bar title.
                                    fragment.setArguments(mArgs);

                                    // The replace swaps this instance out of R.id.frame_layout for
                                    // the new one, reusing this fragment's tag.
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    // reload the withdraw fragment so the balance is refreshed
                                    transaction.replace(R.id.frame_layout, fragment, getTag());
                                    // Because of the back stack entry, pressing back returns to
                                    // the previous screen state with its earlier balance text.
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                } else {
                                    FlurryAgent.logEvent("Withdraw_failed_Either_amount_of_Nano_asked_is_too_high_or_external_nano_account_is_wrong");
                                    Toast.makeText(getActivity(), R.string.withdraw_failed, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                FlurryAgent.logEvent("Some_error_happened_during_response_to_nano_withdraw_api");
                                // Shows only the numeric HTTP status, for example "500".
                                Toast.makeText(getActivity(), String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            FlurryAgent.logEvent("Caught_exception_during_withdrawal_request");
                            Toast.makeText(getActivity(), R.string.sorry_some_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } // end else

            }
        });



    }

    /**
     * The cast requires an AppCompatActivity host. No title is set when there are no arguments or
     * no action bar.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final ActionBar actionBar = activity.getSupportActionBar();

        if ((args != null) && (actionBar != null)) {
            actionBar.setTitle(args.getString("TITLE"));
        }

    }

    /**
     * Posts the account to the balance endpoint and stores getNanoAmount() from a successful reply
     * in amountOfNano. A non-success status leaves the field unchanged, and an exception also
     * shows a balance error toast, so the method always returns the field's current value.
     */
    public double getUserNanoBalance(String nanoAccount) {
        //create a retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        //getting the nano user balance interface
        NanoUserBalanceCheckApi nanoUserBalanceCheckApi = retrofit.create(NanoUserBalanceCheckApi.class);

        //Making Nanouser request Object
        NanoUserBalanceCheckData nanoUserBalanceCheckData = new NanoUserBalanceCheckData(nanoAccount);

        //making the call to the Server : calling the server
        Call<NanoUserBalanceCheckResponse> call = nanoUserBalanceCheckApi.getStringScalar(API_KEY, nanoUserBalanceCheckData);
        try{
            Response<NanoUserBalanceCheckResponse> response = Utils.execute(call);
            NanoUserBalanceCheckResponse jsonResponse = response.body();
            if (response.isSuccessful()) {
                amountOfNano = jsonResponse.getNanoAmount();
                FlurryAgent.logEvent("Nano_Price-Retrieval_Successful_from_WalletWithdraw-Fragment");
            }
        }catch (Exception e){
            FlurryAgent.logEvent("Caught_exception_during_while_looking_up_User_balance");
            Toast.makeText(getActivity(), R.string.sorry_some_error_balance, Toast.LENGTH_SHORT).show();
        }
        return amountOfNano;
    }


    /**
     * Fills both labels: zero text when the balance is not positive, otherwise the truncated
     * balance and its USD value once the price arrives.
     */
    public void showAmountOfNanoAndUSD(String nanoAccount){

        // Runs first because the price callback below multiplies the price by this stored balance.
        amountOfNano = getUserNanoBalance(nanoAccount);

        // only look up the price when the user holds a positive balance
        if (amountOfNano > 0.00) {


                // Built from the same system property and default as API_URL, not from the field
                // itself.
                Retrofit retrofitNanoPrice = new Retrofit.Builder()
                        .baseUrl(System.getProperty("robocash.api_url", "http://203.0.113.10:8088"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                //getting the nano price interface
                NanoPriceRequestAPI nanoPriceRequestAPI = retrofitNanoPrice.create(NanoPriceRequestAPI.class);

                //making the call to the Server : calling the server
                Call<NanoPriceRequest> call = nanoPriceRequestAPI.getNanoPriceRequests(API_KEY);

                // enqueue returns immediately. Retrofit on Android delivers these callbacks on the
                // main thread, so they can update the labels directly.
                call.enqueue(new Callback<NanoPriceRequest>() {
                    @Override
                    public void onResponse(Call<NanoPriceRequest> call, Response<NanoPriceRequest> response) {
                        if (!response.isSuccessful()) {
                            // setText replaces the label text; with status 500, both labels read
                            // "Error Retrieving Funds500".
                            textViewResult.setText("Error Retrieving Funds" + response.code());
                            textViewResult_USD.setText("Error Retrieving Funds" + response.code());
                            return;
                        }

                        NanoPriceRequest nanoPrice = response.body();
                        // Treated as the USD value of one unit; the second list entry below
                        // multiplies it by the balance.
                        double amountOfUSD = nanoPrice.getAmount();

                        // i selects the label: entry 0 is the balance and entry 1 is its USD
                        // value.
                        int i = 0;
                        for (Number n : Arrays.asList(
                                amountOfNano,
                                amountOfUSD * amountOfNano
                        )) {
                            Double d = n.doubleValue();
                            // Rounds to five decimals before the four-decimal truncation below.
                            // For example, price 0.8 and balance 2.5 give 2.0, which formats as
                            // "2" because # drops trailing zeros.
                            d = Math.round(d * 100000d) / 100000d;
                            DecimalFormat df = new DecimalFormat("#.####");
                            df.setRoundingMode(RoundingMode.DOWN);
                            if (i == 0) {
                                // The balance is formatted from amountOfNano directly, so only
                                // truncation applies; for example, 1.23459 shows as "1.2345".
                                String nano_value = df.format(amountOfNano);
                                // append adds to the label's existing layout text and ends with a
                                // newline.
                                textViewResult.append(" " + nano_value + "\n");
                            } else {
                                // For example, a product of 1.234567 rounds to 1.23457 and then
                                // truncates to "1.2345".
                                String usd_value = df.format(d);
                                textViewResult_USD.append(" $" + usd_value + "\n");
                            }
                            i++;
                        }
                    }

                    @Override
                    public void onFailure(Call<NanoPriceRequest> call, Throwable t) {
                        FlurryAgent.logEvent("Nano_Price_Retrieval_OnFailure");
                        // Both labels are replaced with the failure message.
                        textViewResult.setText(t.getMessage());
                        textViewResult_USD.setText(t.getMessage());
                    }
                });
            } else {
                // Covers zero, a negative value, or a failed lookup that left the balance at 0.0;
                // no price request is made.
                textViewResult.append(" 0.00");
                textViewResult_USD.append(" $0.00");
            }
        }


}
