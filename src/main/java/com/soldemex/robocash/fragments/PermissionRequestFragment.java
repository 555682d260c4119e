/*
 * Drives the first-run permission screen, where a checkbox triggers runtime permission requests
 * (plus the call screening role request from API 29) and a continue button decides where to go
 * next. When READ_CONTACTS and READ_PHONE_STATE are both granted, it sets the "firstStart"
 * preference to false and replaces itself in R.id.frame_layout with PhoneNumberFragment. With the
 * box unchecked, a confirmation dialog can instead set the same flag and move to
 * InformationFragment. The cancel button, and either answer in the dialog shown on API 28, finish
 * the activity and end the process.
 */
package com.soldemex.robocash.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;
import com.soldemex.robocash.utils.Permissions;
import com.soldemex.robocash.utils.Utils;

public class PermissionRequestFragment extends Fragment implements FragmentArguments {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires an AppCompatActivity host; the title comes from the "TITLE" argument and is
        // skipped when arguments or the action bar are missing.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bundle != null && actionBar != null) {
            actionBar.setTitle(bundle.getString("TITLE"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_permission_request, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Both navigation paths write "firstStart" = false through this single editor, so the flag
        // changes only when the user moves on from this screen.
        final SharedPreferences prefs = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefs.getBoolean("firstStart", true);
        final SharedPreferences.Editor editor = prefs.edit();

        // Matches API level 28 only. The dialog appears every time the view is created, before the
        // user can touch the checkbox.
        if (Build.VERSION.SDK_INT ==  Build.VERSION_CODES.P) {
            // on Android 9 either answer closes the app

                final DialogInterface.OnClickListener toTrustListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        FlurryAgent.logEvent("Clicked_Yes_To_Proceed_Without_Permissions");
                                        getActivity().finish();
                                        // System.exit ends the whole process after finish, so no
                                        // other screen of the app keeps running.
                                        System.exit(0);
                                    }

                                    break;

                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        FlurryAgent.logEvent("Clicked_No_To_Stay_on_Permissions_Page");
                                        getActivity().finish();
                                        System.exit(0);
                                    }

                                    break;
                                }
                            }
                        };

                // Shown without a title; both buttons share one listener that switches on the
                // button id.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setMessage(getContext().getString(R.string.android9Warning));

                dialog.setPositiveButton(R.string.yes, toTrustListener);
                dialog.setNegativeButton(R.string.no, toTrustListener);
                dialog.show();

        }

        final CheckBox permissionCheckbox = view.findViewById(R.id.checkBox_permission);
        permissionCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FlurryAgent.logEvent("Permissions_Checkbox_Checked");

                if( permissionCheckbox.isChecked() ) {
                    // API 28 goes through its own request helper; every other level uses the
                    // general one.
                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
                        Permissions.checkAndRequest(getActivity());
                    } else {
                       Permissions.checkAndRequestAndroid9(getActivity());
                    }

                    // request the call screening role
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // RoleManager and its request intent exist only from API 29, which is why
                        // this call is gated on Q.
                        requestRole();
                    }
                }
            }
        });

        // Ends the process without writing the firstStart flag.
        view.findViewById(R.id.button_cancel_permission).setOnClickListener(new View.OnClickListener() {
            // this button just exits the app
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("User_exited_the_permission_request_page");
                getActivity().finish();
                System.exit(0);
            }
        });

        view.findViewById(R.id.button_continue_check_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress depends on the checkbox, not only on the grants. An unchecked box
                // always leads to the confirmation dialog, even when both permissions were granted
                // earlier.
                if(permissionCheckbox.isChecked()) {
                    // Only these two permissions are checked; the call screening role result plays
                    // no part in the decision.
                    if (Permissions.isGranted(getContext(), Manifest.permission.READ_CONTACTS) && Permissions.isGranted(getContext(), Manifest.permission.READ_PHONE_STATE)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // API 28 and above is counted apart from older levels before the
                            // shared event.
                            FlurryAgent.logEvent("28+_granted_2_permissions");
                        } else {
                            FlurryAgent.logEvent("Oreo_and_lower_granted_2_permissions");
                        }
                        FlurryAgent.logEvent("Granted_2_Permissions");

                        // Marks the first start as done; apply writes the change asynchronously.
                        editor.putBoolean("firstStart", false);
                        editor.apply();

                        Utils.showToast(getContext(), R.string.registerToGetPaid, Toast.LENGTH_LONG);

                        PhoneNumberFragment phoneNumberFragment = new PhoneNumberFragment();

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // The new fragment reuses this fragment's tag, and the transaction goes on
                        // the back stack, so Back returns to this screen.
                        fragmentTransaction.replace( R.id.frame_layout, phoneNumberFragment, getTag() );
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                    } else {
                        // a required permission was rejected
                        FlurryAgent.logEvent("User_rejected_READ_CONTACTS_or_ANSWER_PHONE_CALLS");

                        // uncheck box
                        permissionCheckbox.toggle();

                        Utils.showToast(getContext(), R.string.pleaseAcceptPermissions, Toast.LENGTH_SHORT);
                    }

                } else {
                    // box not checked: ask whether to go on without permissions

                    final DialogInterface.OnClickListener listener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            // Proceeding without permissions also marks the first
                                            // start as done, then shows InformationFragment with
                                            // the same back-stack handling as the granted path.
                                            editor.putBoolean("firstStart", false);
                                            editor.apply();

                                            FlurryAgent.logEvent("Clicked_Yes_To_Proceed_Without_Permissions");
                                            InformationFragment informationFragment = new InformationFragment();
                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            fragmentTransaction.replace(R.id.frame_layout, informationFragment, getTag());
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();
                                        }

                                        break;

                                        case DialogInterface.BUTTON_NEGATIVE: {
                                            // Declining only logs; the dialog closes and the user
                                            // stays here with the box still unchecked.
                                            FlurryAgent.logEvent("Clicked_No_To_Stay_on_Permissions_Page");
                                        }

                                        break;
                                    }
                                }
                            };

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setMessage(getContext().getString(R.string.permissionWarning));

                    dialog.setPositiveButton(R.string.yes, listener);
                    dialog.setNegativeButton(R.string.no, listener);
                    dialog.show();

                }
            }
        });
    }

    /**
     * Request code sent with the role request; onActivityResult never reads it.
     */
    private final static int REQUEST_ID = 1;

    public void requestRole() {
        // ROLE_SERVICE and RoleManager arrived in API 29, so this method must only run on Q or
        // later, as the checkbox listener ensures.
        RoleManager roleManager = (RoleManager) getContext().getSystemService(Context.ROLE_SERVICE);
        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
        startActivityForResult(intent, REQUEST_ID);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the role request result is ignored
    }

}
