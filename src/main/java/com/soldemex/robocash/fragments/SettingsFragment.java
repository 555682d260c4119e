/*
 * Settings screen that sets the action bar title from the "TITLE" argument and wires two buttons.
 * Each button swaps the content of R.id.frame_layout for a new fragment: ContactFragment for
 * contact us, and UpdateNanoAccountFragment for the Nano account. Each swap is added to the back
 * stack, so pressing Back returns to this screen.
 */
package com.soldemex.robocash.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;

public class SettingsFragment extends Fragment implements FragmentArguments {

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; arguments are
     * read later with getArguments.
     */
    public SettingsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after the activity exists, so getActivity is non-null here. The title is
        // skipped when there is no action bar or no arguments bundle.
        Bundle bundle = getArguments();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null && bundle != null) {
            actionBar.setTitle(bundle.getString("TITLE"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         Button button_contact_us = view.findViewById(R.id.button_contact_us);
         button_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Settings_ContactUs");
                ContactFragment contactFragment = new ContactFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // replace removes whatever fragment occupies frame_layout, and the new fragment is
                // registered under this fragment's own tag.
                transaction.replace(R.id.frame_layout, contactFragment, getTag());
                // The back-stack entry has a null name; popping it restores this settings screen.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

         Button button_update_nano_account = view.findViewById(R.id.button_update_my_nano_account);
         button_update_nano_account.setOnClickListener(new View.OnClickListener(){
             @Override
             public void onClick(View v){
                 FlurryAgent.logEvent("Settings_UpdateNano");
                 UpdateNanoAccountFragment nanoAccountFragment = new UpdateNanoAccountFragment();
                 FragmentTransaction transaction = getFragmentManager().beginTransaction();
                 transaction.replace(R.id.frame_layout, nanoAccountFragment, getTag());
                 transaction.addToBackStack(null);
                 transaction.commit();
             }
         });

    }
}
