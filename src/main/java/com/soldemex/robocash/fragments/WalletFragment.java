/*
 * Shows the user's wallet: on view creation it reads the stored Nano account, wallet id and faucet
 * flag from the "prefs" shared preferences. It then fetches the Nano balance synchronously and the
 * USD price per Nano asynchronously, and appends the resulting USD value to a label. That value is
 * passed to getUserInternalWalletBalance, whose callback hands it, together with the server-side
 * wallet balance, to matchBalances, which may post the difference to the match-balance endpoint.
 * The faucet button requests a one-time payout for new users, clears the stored new-user flag, and
 * posts a fixed match amount. Every request builds its own Retrofit instance and sends API_KEY.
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
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;
import com.soldemex.robocash.services.FaucetRequestAPI;
import com.soldemex.robocash.services.FaucetRequestData;
import com.soldemex.robocash.services.FaucetRequestResponse;
import com.soldemex.robocash.services.MatchBalanceApi;
import com.soldemex.robocash.services.MatchBalanceData;
import com.soldemex.robocash.services.MatchBalanceResponse;
import com.soldemex.robocash.services.NanoPriceRequest;
import com.soldemex.robocash.services.NanoPriceRequestAPI;
import com.soldemex.robocash.services.NanoUserBalanceCheckApi;
import com.soldemex.robocash.services.NanoUserBalanceCheckData;
import com.soldemex.robocash.services.NanoUserBalanceCheckResponse;
import com.soldemex.robocash.services.WalletGetInternalBalanceRequest;
import com.soldemex.robocash.services.WalletGetInternalBalanceRequestAPI;
import com.soldemex.robocash.utils.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WalletFragment extends Fragment implements FragmentArguments {

    /**
     * Base URL for most Retrofit instances here; the system property robocash.api_url overrides
     * the built-in default, and two methods read that same property directly.
     */
    String API_URL = System.getProperty("robocash.api_url", "http://203.0.113.10:8088");
    /**
     * Sent as the first argument of every API call in this fragment.
     */
    String API_KEY= "YOUR_API_KEY";
    /**
     * Opened in onViewCreated and written only by the faucet listener through editor.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Set only by getPriceOfNano's response callback; stays 0.0 until one arrives.
     */
    private double nanoPrice;
    private TextView textViewResult;
    private TextView textViewResult_USD;
    /**
     * Written by getUserNanoBalance and read again in the price callback to compute the USD value;
     * keeps its previous value, 0.0 at first, when a balance request fails.
     */
    private double amountOfNano;
    /**
     * Last balance from the wallet endpoint, set in getUserInternalWalletBalance's callback before
     * it calls matchBalances.
     */
    private double internalWalletBalance;
    private TextView pptc;
    /**
     * Amount posted to the match-balance endpoint after a successful faucet payout.
     */
    private double matchAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_wallet_with_faucet, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The values below are read once here and captured by the listeners, so later preference
        // writes are not seen until the view is created again.
        prefs = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // An empty Nano account string means no account is registered, and every branch below
        // checks for it.
        final String globalUserPhoneNumber = prefs.getString("globalUserPhoneNumber", "");
        final String globalUserNanoAccount = prefs.getString("globalUserNanoAccount", "");
        final String globalCountryCode = prefs.getString("globalCountryCode", "");
        String globalLastVerificationSession = prefs.getString("globalLastVerificationSession", "");
        int globalWalletId = prefs.getInt("globalWalletId", 0);
        int globalUserId = prefs.getInt("globalUserId", 0);
        // Defaults to true, so a user with no stored flag is treated as eligible for the faucet.
        boolean globalNewFaucetUser = prefs.getBoolean("globalNewFaucetUser", true);


        //faucet button
        view.findViewById(R.id.button_withdraw_faucet).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("Faucet_Requested");

                        // Part 1. Build retrofit instance to make calls
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(API_URL)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();

                        //New User Faucet Check
                        if(!globalUserNanoAccount.equalsIgnoreCase("") && globalNewFaucetUser) {
                            // Hiding the button first stops a second request from this view,
                            // because globalNewFaucetUser was captured before the click and is not
                            // re-read.
                            view.findViewById(R.id.button_withdraw_faucet).setVisibility(View.GONE);
                            FlurryAgent.logEvent("Faucet_Request_From_New_User_With_Nano_Account");

                            // Part 2. Define and create the calls
                            FaucetRequestAPI api = retrofit.create(FaucetRequestAPI.class);
                            FaucetRequestData data = new FaucetRequestData(globalUserNanoAccount);
                            Call<FaucetRequestResponse> call = api.getStringScalar(API_KEY, data);

                            //Synchronous request
                            try {
                                Response<FaucetRequestResponse> faucetResponse = Utils.execute(call);
                                if(faucetResponse.isSuccessful()){
                                    Toast.makeText(getActivity(), R.string.faucet_nano_received, Toast.LENGTH_SHORT).show();
                                    FlurryAgent.logEvent("Faucet_Payout_Success");
                                    // Clearing the flag makes later views take the previous-usage
                                    // branch and hide the terms text.
                                    editor = prefs.edit();
                                    editor.putBoolean("globalNewFaucetUser", false);
                                    editor.apply();

                                    //hardcoded faucet match amount
                                    matchAmount = .0001;
                                    //Match USD value of nano with user's wallet balance
                                    // Part 2. Define and create the calls
                                    MatchBalanceApi api_mbf = retrofit.create(MatchBalanceApi.class);
                                    // Posts the fixed 0.0001 to this wallet using the same
                                    // Retrofit instance; a failure here is only logged and does
                                    // not undo the payout or the cleared flag.
                                    MatchBalanceData data_mbf = new MatchBalanceData(matchAmount, globalWalletId);
                                    Call<MatchBalanceResponse> call_mbf = api_mbf.getStringScalar(API_KEY, data_mbf);

                                    //Synchronous request
                                    try {
                                        Response<MatchBalanceResponse> mbf_response = Utils.execute(call_mbf);
                                        MatchBalanceResponse responseBody_mbf = mbf_response.body();

                                        if(mbf_response.isSuccessful()){
                                            // The server's message text becomes part of the event
                                            // name.
                                            FlurryAgent.logEvent("Faucet_Match_Balance_response_is_" + responseBody_mbf.getMessage());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FlurryAgent.logEvent("Faucet_MatchBalanceException");
                                    }
                                }else{
                                    // Only this exact reply text, ignoring case, marks the user as
                                    // already paid; any other error body leaves the flag set, so a
                                    // later view offers the faucet again.
                                    if(faucetResponse.errorBody().string().equalsIgnoreCase("This Nano account already received a faucet payout")){
                                        Toast.makeText(getActivity(), R.string.faucet_of_knowledge, Toast.LENGTH_LONG).show();
                                        editor = prefs.edit();
                                        editor.putBoolean("globalNewFaucetUser", false);
                                        editor.apply();
                                    }
                                }
                            } catch (Exception e) {
                                // Network failures and errors while reading the error body land
                                // here, leaving the stored flag unchanged.
                                FlurryAgent.logEvent("Exception_When_Using_Faucet");
                                e.printStackTrace();
                                Toast.makeText(getActivity(), R.string.error_with_faucet, Toast.LENGTH_SHORT).show();
                            }

                        }else{
                            // Reached when the account is empty or the flag is false; the empty
                            // account is checked first, so a user with neither sees the register
                            // prompt.
                            if(globalUserNanoAccount.equalsIgnoreCase("")){
                                FlurryAgent.logEvent("Faucet_Request_From_User_Without_Nano_Account");
                                Toast.makeText(getActivity(), R.string.no_nano_account_register_please, Toast.LENGTH_SHORT).show();
                            }else if(!globalNewFaucetUser){
                                FlurryAgent.logEvent("Faucet_Request_From_User_With_Previous_Faucet_Usage");
                                Toast.makeText(getActivity(), R.string.faucet_of_knowledge, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

        //Withdraw button
        view.findViewById(R.id.button_withdraw_option).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("Wallet_Withdraw");
                        // Replaces the content of frame_layout with the withdraw screen under this
                        // fragment's tag; the back-stack entry lets Back return to the wallet.
                        Fragment new_Fragment = new WalletWithdrawFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_layout, new_Fragment,
                                getTag() // current tag
                        );
                        transaction.addToBackStack(null);
                        // Commit the transaction
                        transaction.commit();
                    }
                });

        //Gift Card button
        view.findViewById(R.id.button_gift_cards).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("Wallet_GiftCard_Button_Clicked");
                        // Shows a notice only; no fragment transaction happens for gift cards.
                        Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                    }
                });



        // Results are appended, so any text set in the layout stays in front of the amount.
        textViewResult_USD = view.findViewById(R.id.text_view_usd_value);

        if(!globalUserNanoAccount.equalsIgnoreCase("")){
            //Get the nano balance of the user
            amountOfNano = getUserNanoBalance(globalUserNanoAccount);

            // A zero balance, or a lookup that failed before any balance was stored, skips the
            // price request and shows $0.00.
            if(amountOfNano > 0) {
                // Part 1. Build retrofit instance to make calls
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("robocash.api_url", "http://203.0.113.10:8088"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                // Part 2. Define and create the calls
                NanoPriceRequestAPI api = retrofit.create(NanoPriceRequestAPI.class);
                // Retrofit on Android delivers the queued callbacks below on the main thread, so
                // they update the views directly.
                Call<NanoPriceRequest> call = api.getNanoPriceRequests(API_KEY);

                // Part 3. Asynchronously Get the response, call the functions for the response and the failure
                call.enqueue(new Callback<NanoPriceRequest>() {

                    @Override
                    public void onResponse(Call<NanoPriceRequest> call, Response<NanoPriceRequest> response) {
                        if (!response.isSuccessful()) {
                            FlurryAgent.logEvent("Nano_Price_Retrieval_response_not_successful");
                            // The fragment may have been detached while the request was in flight,
                            // and getResources needs it attached, so the label is left as is.
                            if (!isAdded()) return;
                            String codeString = getResources().getString(R.string.errorRetrievingFunds);
                            // Shows the error string followed by the HTTP status code, for example
                            // 503.
                            textViewResult_USD.setText(codeString + response.code());
                            return;
                        }


                        NanoPriceRequest nanoPriceRequests = response.body();

                        double usdPerNano = nanoPriceRequests.getAmount();

                        // Keeps at most four decimals and drops trailing zeros; CEILING rounds any
                        // further digits up.
                        DecimalFormat twoDForm = new DecimalFormat("#.####");
                        twoDForm.setRoundingMode(RoundingMode.CEILING);

                        //usdPerNano from API is dollar value of one nano
                        //Multiplied by amountOfNano to determine how many dollars the user has.
                        for (Double d : Arrays.asList(usdPerNano*amountOfNano)) {
                            // Rounds to five decimals before formatting; for example, a price of
                            // 1.2345 and 0.5 Nano give 0.61725, which the CEILING format turns
                            // into .6173, since the # pattern requires no integer digit.
                            double twoDecimalPlaces = Math.round(d*100000.0)/100000.0;
                            String stringResult = twoDForm.format(twoDecimalPlaces);
                            textViewResult_USD.append(" $" +  twoDForm.format(twoDecimalPlaces) + "\n");

                            //convert string to double to match API call
                            Double usdBalance = null;
                            try {
                                // Parses the formatted text back with the default locale's number
                                // format, so the value passed on equals the displayed amount, e.g.
                                // .6173 becomes 0.6173.
                                usdBalance = NumberFormat.getInstance().parse(stringResult).doubleValue();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Starts the wallet balance lookup; its callback compares this USD
                            // value with the internal balance.
                            getUserInternalWalletBalance(globalWalletId, usdBalance.doubleValue());
                        }
                    }
                    @Override
                    public void onFailure(Call<NanoPriceRequest> call, Throwable t) {
                        FlurryAgent.logEvent("Nano_Price_Retrieval_Failed");
                        // Replaces the whole label text, including its layout prefix, with the
                        // failure message.
                        textViewResult_USD.setText(t.getMessage());
                    }
                });
            } else {
                // Appended like the zero shown below for users without an account.
                textViewResult_USD.append(" $0.00");
            }
        }else{
            //If user has no nano account, display zero here.
            FlurryAgent.logEvent("User_With_0_Nano_visited_wallet_page");
            textViewResult_USD.append(" $0.00");
        }

        //"Agree to pp and tc" text will be hidden once a user uses the faucet.
        if (!globalNewFaucetUser) {
            // Looked up only when needed; INVISIBLE hides the text but keeps its space in the
            // layout.
            pptc = view.findViewById(R.id.Agree_to_pp_tc);
            pptc.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title comes from the TITLE argument; without arguments or an action bar the title is
        // left unchanged.
        final Bundle bundle = getArguments();

        // Getting reference to the ActionBar
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // Important check for the app not from being force closed
        if (bundle != null && actionBar != null)
        {
            //Setting ActionBar title
            actionBar.setTitle(bundle.getString("TITLE"));
        }
    }


    /**
     * Queues a price request and returns at once, so the returned value is whatever nanoPrice held
     * before this call, 0.0 the first time; the response stores the new price for later reads.
     */
    public double getPriceOfNano(){
        // Part 1. Build retrofit instance to make calls
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("robocash.api_url", "http://203.0.113.10:8088"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Part 2. Define and create the calls
        NanoPriceRequestAPI api = retrofit.create(NanoPriceRequestAPI.class);
        Call<NanoPriceRequest> call = api.getNanoPriceRequests(API_KEY);

        // Part 3. Asynchronously Get the response, call the functions for the response and the failure
        call.enqueue(new Callback<NanoPriceRequest>() {

            @Override
            public void onResponse(Call<NanoPriceRequest> call, Response<NanoPriceRequest> response) {
                if (!response.isSuccessful()) {
                    if (!isAdded()) return;
                    String codeString = getResources().getString(R.string.codeColon);
                    // Shows a code label followed by the HTTP status.
                    textViewResult_USD.setText(codeString + response.code());
                    return;
                }
                NanoPriceRequest nanoPriceRequests = response.body();
                // Stored in the field only; nothing else is updated from this response.
                nanoPrice = nanoPriceRequests.getAmount();

                FlurryAgent.logEvent("Nano_Price_Retrieved_From_Wallet_Fragment");
            }
            @Override
            public void onFailure(Call<NanoPriceRequest> call, Throwable t) {
                // Replaces the label text with the failure message.
                textViewResult_USD.setText(t.getMessage());
            }
        });
        return nanoPrice;
    }

    /**
     * Blocks until the balance request finishes and returns amountOfNano: the new value on
     * success, otherwise the value left by an earlier call, 0.0 at first.
     */
    public double getUserNanoBalance(String globalUserNanoAccount) {
        // Part 1. Build retrofit instance to make calls
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Part 2. Define and create the calls
        NanoUserBalanceCheckApi api2 = retrofit.create(NanoUserBalanceCheckApi.class);
        NanoUserBalanceCheckData data2 = new NanoUserBalanceCheckData(globalUserNanoAccount);
        Call<NanoUserBalanceCheckResponse> call2 = api2.getStringScalar(API_KEY, data2);

        //Synchronous request
        try {
            Response<NanoUserBalanceCheckResponse> balanceResponse = Utils.execute(call2);
            NanoUserBalanceCheckResponse responseBody = balanceResponse.body();

            if(balanceResponse.isSuccessful()){
                // Updates the shared field, which the caller and the price callback both read.
                amountOfNano = responseBody.getNanoAmount();
                FlurryAgent.logEvent("User_Nano_Balance_Retrieved");
            }
        } catch (Exception e) {
            FlurryAgent.logEvent("Caught_exception_during_while_looking_up_Users_balance");
            // An exception leaves amountOfNano unchanged and only shows a notice.
            Toast.makeText(getActivity(), R.string.some_error_balance, Toast.LENGTH_SHORT).show();
        }

        return amountOfNano;
    }

    /**
     * Queues the balance request for this wallet, sent as a decimal string; the return value is
     * internalWalletBalance from before this response, and the real work happens in the callback.
     */
    public double getUserInternalWalletBalance(int globalWalletID, final double usdValueOfNanoAccount){
        // Part 1. Build retrofit instance to make calls
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Part 2. Define and create the calls
        WalletGetInternalBalanceRequestAPI api = retrofit.create(WalletGetInternalBalanceRequestAPI.class);
        String wallet_id = Integer.toString(globalWalletID);
        Call<WalletGetInternalBalanceRequest> call = api.getWalletGetInternalBalanceRequest(API_KEY, wallet_id);

        call.enqueue(new Callback<WalletGetInternalBalanceRequest>() {
            @Override
            public void onResponse(Call<WalletGetInternalBalanceRequest> call, Response<WalletGetInternalBalanceRequest> response) {
                if (!response.isSuccessful()) {
                    FlurryAgent.logEvent("Failed_Internal_Wallet_Balance_Check");
                    return;
                }
                FlurryAgent.logEvent("Got_Internal_Wallet_Balance");
                WalletGetInternalBalanceRequest walletData = response.body();
                // Stored in the field, then passed straight on with the USD value captured when
                // the request was queued.
                internalWalletBalance = walletData.getWalletBalance();

                matchBalances(usdValueOfNanoAccount, internalWalletBalance, globalWalletID);

            }

            @Override
            public void onFailure(Call<WalletGetInternalBalanceRequest> call, Throwable t) {
                // Failure is only logged; matchBalances is not called.
                FlurryAgent.logEvent("Failed_Internal_Wallet_Balance_Check");
            }
        });
        return internalWalletBalance;
    }

    public void matchBalances(double usdValueOfNanoAccount, double internalWalletBalance, int globalWalletId){
        // Positive when the Nano account is worth more: 0.30 and 0.20 give 0.10, which meets the
        // rule below and is sent; 0.10 and 0.25 give -0.15, also sent; any internal balance of 1
        // or more sends nothing.
        double diff = usdValueOfNanoAccount - internalWalletBalance;
        //if amount between the external (amountOfNano in USD) and internal (internalWalletBalance in USD)
        //if the difference between account is more than 5 cents and if the internal wallet balance is less than a dollar
        //matchBalanceResponse readjusts the user's wallet balance.
        if ((Math.abs(diff) > .05) && internalWalletBalance < 1) {
            FlurryAgent.logEvent("Matching_Balances_Threshold_Met");
            //use matchBalance endpoint
            // Part 1. Build retrofit instance to make calls
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Part 2. Define and create the calls
            MatchBalanceApi api2 = retrofit.create(MatchBalanceApi.class);
            // The signed difference is sent as the amount, negative when the internal balance is
            // higher.
            MatchBalanceData data2 = new MatchBalanceData(diff, globalWalletId);
            Call<MatchBalanceResponse> call2 = api2.getStringScalar(API_KEY, data2);

            //Synchronous request
            try {
                // Blocks the calling thread until the server answers.
                Response<MatchBalanceResponse> matchBalanceApiResponse = Utils.execute(call2);
                if(matchBalanceApiResponse.isSuccessful()){
                    FlurryAgent.logEvent("Match_Balance_response_WalletPage_Successful");
                }
            } catch (Exception e) {

                // Failures are only logged; no retry and no change to the displayed values.
                e.printStackTrace();
                FlurryAgent.logEvent("MatchBalanceException_WalletPage");
            }
        }
    }
}
