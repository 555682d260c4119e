/*
 * Screen with a submit button that, when pressed, writes the phone number held by the
 * application's GlobalClass instance into the result label. No request is sent.
 */
package com.soldemex.robocash.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldemex.robocash.R;

public class UpdateNanoAccountFragment extends Fragment {
    private TextView textViewResult;
    private Button button;
    String API_URL = System.getProperty("robocash.api_url", "http://203.0.113.10:8088");
    private String userAccount;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_nano_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is kept in a field because the click handler reads it after onViewCreated has
        // returned.
        textViewResult = view.findViewById(R.id.text_view_result);
        Button button = view.findViewById(R.id.button_submit_nano_account_update);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNanoAccountUpdate();
            }
        });

    }
    private void createNanoAccountUpdate(){
        // The application context is cast to GlobalClass, so the app's Application class must be
        // GlobalClass or this throws ClassCastException.
        GlobalClass globalClass = (GlobalClass)getContext().getApplicationContext();
        textViewResult.setText(globalClass.getGlobalUserPhoneNumber());
    }

}
