/*
 * Shows the user's referral code and lets them share it. On view creation it first reads a cached
 * code from the "prefs" SharedPreferences. Only when no code is cached but a nonzero user id is
 * stored does it ask the referral API through Retrofit, append the returned code to the label and
 * cache it. The share button rereads the cache on every click, so it works once either path has
 * stored a code and does nothing otherwise. The action bar title comes from the "TITLE" fragment
 * argument.
 */
package com.soldemex.robocash.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;
import com.soldemex.robocash.services.ReferralGetRequestAPI;
import com.soldemex.robocash.services.ReferralGetRequestData;
import com.soldemex.robocash.services.ReferralGetRequestResponse;
import com.soldemex.robocash.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReferralFragment extends Fragment implements FragmentArguments {
    /**
     * Text is added with append, so the code follows the label's existing layout text instead of
     * replacing it.
     */
    private TextView textViewReferralCode;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private final static String TAG = ReferralFragment.class.getName();
    /**
     * Base URL for the referral API, which the robocash.api_url system property can override.
     */
    String API_URL = System.getProperty("robocash.api_url", "http://203.0.113.10:8088");
    String API_KEY = "YOUR_API_KEY";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referral, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The defaults 0 and "" are what the branches below test for, so they mark a missing user
        // id and a missing cached code.
        prefs = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        int localStorageUserID = prefs.getInt("globalUserId", 0);
        String localReferralCode = prefs.getString("globalReferralCode", "");
        String is = getResources().getString(R.string.is);
        textViewReferralCode = view.findViewById(R.id.text_view_referral_code);

        // There are three cases: a cached code is shown without a network call, a stored user id
        // with no cached code triggers the API request, and with neither the label gets only the
        // suffix.
        if (!localReferralCode.equalsIgnoreCase("")){
            FlurryAgent.logEvent("referral_code_local_existing_checked");
            textViewReferralCode.append(" " + is + "\n" + localReferralCode);
            Log.d(TAG, "existing referral code, is:" + localReferralCode);
        } else if (localStorageUserID != 0){
            FlurryAgent.logEvent("referral_code_local_empty_calling_referral_API");
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(API_URL)
                    .addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            ReferralGetRequestAPI referralGetRequest = retrofit.create(ReferralGetRequestAPI.class);

            // The request carries the user id as a decimal string, so 42 is sent as "42".
            ReferralGetRequestData referralGetRequestData = new ReferralGetRequestData(Integer.toString(localStorageUserID));

            Call<ReferralGetRequestResponse> call = referralGetRequest.getStringScalar(API_KEY, referralGetRequestData);

            try {
                // Any exception here goes to the catch below, which logs an event and shows the
                // sorry_some_error toast. That includes dereferencing a null body when the
                // response reports success.
                Response<ReferralGetRequestResponse> response = Utils.execute(call);
                ReferralGetRequestResponse referralGetRequestResponse =response.body();

                if (response.isSuccessful()){
                    if (referralGetRequestResponse.getReferralCode() != null){
                        FlurryAgent.logEvent("Referral_code_retrieved_successfully");
                        textViewReferralCode.append(" " + is + "\n" + referralGetRequestResponse.getReferralCode());
                        Log.d(TAG, "response successful - code is " + referralGetRequestResponse.getReferralCode());
                        // Caching the code makes later openings take the first branch and skip the
                        // API. apply writes asynchronously, but the in-memory value is visible at
                        // once, so the share button can read it right away.
                        editor = prefs.edit();
                        editor.putString("globalReferralCode", referralGetRequestResponse.getReferralCode());
                        editor.apply();
                    } else {
                        FlurryAgent.logEvent("Referral_code_retrieval_failed");
                    }

                } else {
                    FlurryAgent.logEvent("Error_during_referral_code_response_API_retrieval");
                }
            } catch (Exception e) {
                FlurryAgent.logEvent("Caught_exception_during_referral_code_retrieval");
                Toast.makeText(getActivity(), R.string.sorry_some_error,Toast.LENGTH_SHORT).show();
            }
        } else {
            // localReferralCode is empty here, so the label only gains the separator and a line
            // break.
            textViewReferralCode.append(" " + is + "\n" + localReferralCode);
            Log.d(TAG, "No user Id is logged - This person needs to register/login");
        }

        Button button =  view.findViewById(R.id.button_share_referral);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlurryAgent.logEvent("referral_share_clicked");
                // The code is read at click time rather than captured, so a code cached by the API
                // branch above is picked up.
                String localReferralCode = prefs.getString("globalReferralCode", "");
                if (!localReferralCode.equalsIgnoreCase("")) {
                    FlurryAgent.logEvent("referral_share_clicked_and_available");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    sendIntent.setType("text/plain");
                    Resources res = getResources();
                    String shareBody = res.getString(R.string.shareBody);
                    // The code is appended unencoded as a query parameter, and the link goes on
                    // its own line after the shareBody text.
                    String link = "https://referral.example/login?_referralCode=" + localReferralCode;

                    shareBody = shareBody + "\n" + link;


                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "App Invite");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody );
                    startActivity(Intent.createChooser(sendIntent, "Share using"));
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // The cast expects an AppCompatActivity host. The title is set only when both an action
        // bar and an arguments bundle exist.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null && bundle != null) {
            actionBar.setTitle(bundle.getString("TITLE"));
        }
    }
}
