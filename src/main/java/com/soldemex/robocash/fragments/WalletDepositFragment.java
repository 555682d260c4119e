/*
 * Deposit screen whose view is only inflated, plus saveNanoPaymentAccount, which posts a user's
 * Nano account address to the payment API. It uses a Retrofit client built when the fragment is
 * constructed. The server's reply message decides which analytics event is logged and, for a
 * returning user, replaces the account held in GlobalClass. The outcome is always reported by
 * toast.
 */
package com.soldemex.robocash.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;
import com.soldemex.robocash.services.PaymentCryptoSaveApi;
import com.soldemex.robocash.services.PaymentCryptoSaveData;
import com.soldemex.robocash.services.PaymentCryptoSaveResponse;
import com.soldemex.robocash.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WalletDepositFragment extends Fragment implements FragmentArguments {
    private TextView textViewResult;
    String API_URL = System.getProperty("robocash.api_url", "http://203.0.113.10:8088");

    /**
     * Field initializers run top to bottom, so API_URL must stay declared above this builder or
     * baseUrl would receive null.
     */
    Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(API_URL)
            .addConverterFactory(GsonConverterFactory.create());
    Retrofit retrofit = builder.build();

    String API_KEY = "YOUR_API_KEY";

    private String transactionId;
    private String nanoUpdateMessage;
    private String userNanoAccount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_deposit_nano_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * No error propagates to the caller: a failed response or an exception ends in an analytics
     * event and a toast. The fragment must be attached, since getContext and getActivity are used
     * for global state and toasts.
     */
    public void saveNanoPaymentAccount(String nanoAccount, Integer userId){
        FlurryAgent.logEvent("Began_process_of_saving_Nano_account_to_database");
        PaymentCryptoSaveApi  saveNanoAccountApi = retrofit.create(PaymentCryptoSaveApi.class);

        // The currency is fixed to "NANO"; the server receives the address, that label and the
        // user id.
        PaymentCryptoSaveData paymentCryptoSaveData = new PaymentCryptoSaveData(nanoAccount,"NANO", userId);

        Call<PaymentCryptoSaveResponse> call = saveNanoAccountApi.getStringScalar(API_KEY, paymentCryptoSaveData);

        GlobalClass globalClass = (GlobalClass)getContext().getApplicationContext();
        try{
            Response<PaymentCryptoSaveResponse> response =  Utils.execute(call);
            PaymentCryptoSaveResponse paymentCryptoSaveResponse = response.body();
            if (response.isSuccessful()){
                nanoUpdateMessage = paymentCryptoSaveResponse.getMessage();
                // Matching is case-insensitive on the exact reply text. A null message throws and
                // is handled by the catch. Any other text logs no event but still shows the toast.
                if (nanoUpdateMessage.equalsIgnoreCase("Account address successfully saved")){
                    FlurryAgent.logEvent("New_user_Nano_account_successfully_added_to_database");
                } else if (nanoUpdateMessage.equalsIgnoreCase("Welcome back!")){
                    FlurryAgent.logEvent("exiting_user_tried_saving_other_Nano_account");
                    globalClass.setGlobalUserNanoAccount(paymentCryptoSaveResponse.getCurrentDatabaseAccountAddress());
                }
                // The message is joined directly to the GlobalClass account, which is refreshed
                // only in the "Welcome back!" case. After a new save, the toast shows whatever
                // address was stored before.
                Toast.makeText(getActivity(), nanoUpdateMessage + globalClass.getGlobalUserNanoAccount(),Toast.LENGTH_SHORT).show();
            } else{
                FlurryAgent.logEvent("Nano_Account_not_saved_to_database_likely_is_an_existing_user");
                Toast.makeText(getActivity(), nanoAccount + " updated failed", Toast.LENGTH_SHORT).show();
            }

        }catch(Exception e){
            FlurryAgent.logEvent("Exception_When_Saving_Nano_Payment_Account");
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error when saving Nano payment account", Toast.LENGTH_SHORT).show();
        }

    }

}
