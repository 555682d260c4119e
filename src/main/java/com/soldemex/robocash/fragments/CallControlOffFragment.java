/*
 * Shows the screen for when call blocking is off and lets the user turn it on or manage their
 * phone number. Tapping the logo or the turn-on button does the same thing. It starts
 * BackgroundReceiverService if it is not running, clears the "stopScreening" flag in the "prefs"
 * shared preferences, and sends a start intent again to screening components that are already
 * running. It then swaps itself for a CallControlOnFragment on the back stack. The stored account
 * number is read once each time the view is built; when it is empty, an error icon is shown and a
 * toast asks the user to register.
 */
package com.soldemex.robocash.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;
import com.soldemex.robocash.receivers.CallBroadcastReceiver;
import com.soldemex.robocash.services.BackgroundReceiverService;
import com.soldemex.robocash.services.CallScreenService;

public class CallControlOffFragment extends Fragment implements FragmentArguments {

    /**
     * Assigned in onViewCreated and used by both start helpers, so those helpers may only run
     * after the view exists, as they do from the click listeners.
     */
    private SharedPreferences prefs;
    /**
     * Replaced with a fresh editor on each start call rather than reused.
     */
    private SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_call_control_off, container, false);

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prefs = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // An empty default stands for no stored account. The value is captured by the listeners
        // below, so a change made elsewhere shows up only when this view is created again, such as
        // on returning through the back stack.
        final String userAccountNumber = prefs.getString("globalUserNanoAccount", "");

        final Button managePhoneNumberButton = view.findViewById(R.id.button_manage_phone_number_blocking_off);

        if (userAccountNumber.equalsIgnoreCase("")) {
            // The arguments are start, top, end and bottom, so the error icon goes at the end of
            // the button and 0 leaves the other sides empty.
            managePhoneNumberButton.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_baseline_error_24, 0);
        }

        view.findViewById(R.id.robocash_logo_start_blocking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Foreground_service_stopped_from_call_control_on_LogoButton");

                // Nougat is API 24. Only the branch for API 24 and up also sends a start intent to
                // CallScreenService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    startBackgroundReceiverService();
                } else {
                    startBackgroundReceiverServiceLowerThanNougat();
                }

                Intent intent = new Intent(getContext(), CallControlOnFragment.class);
                // A freshly built Intent carries no extras, so getExtras returns null here and an
                // empty Bundle is used.
                Bundle b = intent.getExtras();

                Bundle bundle;
                if (b != null) {
                    bundle = new Bundle(b);
                } else {
                    bundle = new Bundle();
                }

                CallControlOnFragment fragment = new CallControlOnFragment();
                // "TITLE" is the same key this class reads in onActivityCreated to set the action
                // bar title.
                bundle.putString("TITLE", getString(R.string.blockingOn));

                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Replaces whatever fragment is in frame_layout and gives the new fragment this
                // fragment's tag.
                transaction.replace(R.id.frame_layout, fragment, getTag());
                // Adding to the back stack lets Back return to this off screen.
                transaction.addToBackStack(null);
                transaction.commit();

                if (userAccountNumber.equalsIgnoreCase("")) {
                    FlurryAgent.logEvent("Start_blocking_without_registered_phone_number_logoClick");
                    showToastLongInt(R.string.registerToGetPaid);
                } else {
                    FlurryAgent.logEvent("Start_blocking_with_registered_phone_number_logoClick");
                }
            }
        });


        // Repeats the logo handler step for step; only the logged event names differ.
        view.findViewById(R.id.button_turn_blocking_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FlurryAgent.logEvent("Foreground_service_started_from_call_control_off");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    startBackgroundReceiverService();
                } else {
                    startBackgroundReceiverServiceLowerThanNougat();
                }

                Intent intent = new Intent(getContext(), CallControlOnFragment.class);
                Bundle b = intent.getExtras();

                Bundle bundle;
                if (b != null) {
                    bundle = new Bundle(b);
                } else {
                    bundle = new Bundle();
                }

                CallControlOnFragment fragment = new CallControlOnFragment();
                bundle.putString("TITLE", getString(R.string.blockingOn));

                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, fragment, getTag());
                transaction.addToBackStack(null);
                transaction.commit();

                if (userAccountNumber.equalsIgnoreCase("")) {
                    FlurryAgent.logEvent("Start_blocking_without_registered_phone_number");
                    showToastLongInt(R.string.registerToGetPaid);
                } else {
                    FlurryAgent.logEvent("Start_blocking_with_registered_phone_number");
                }
            }
        });

        // Opens PhoneNumberFragment in the same container, with a back stack entry so Back returns
        // here.
        view.findViewById(R.id.button_manage_phone_number_blocking_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FlurryAgent.logEvent("Manage_phone_number_blocking_off");

                PhoneNumberFragment fragment = new PhoneNumberFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, fragment, getTag());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    private void startBackgroundReceiverService() {
        // The guard skips a second startService call when the service is already running.
        if (!isServiceRunning(getContext(), BackgroundReceiverService.class)) {
            Intent backReceiverService = new Intent(getContext(), BackgroundReceiverService.class);
            getContext().startService(backReceiverService);
        }

        // Screening is switched back on for the running services
        editor = prefs.edit();
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.putBoolean("stopScreening", false);
        editor.apply();

        // These components only get a start intent again when they are already running; a stopped
        // one is never launched from here.
        if (isServiceRunning(getContext(), CallScreenService.class)) {
            Intent callService = new Intent(getContext(), CallScreenService.class);
            getContext().startService(callService);
        }

        if (isServiceRunning(getContext(), CallBroadcastReceiver.class)) {
            Intent broadcastReceiver = new Intent(getContext(), CallBroadcastReceiver.class);
            getContext().startService(broadcastReceiver);
        }
    }

    /**
     * Same steps as startBackgroundReceiverService minus the CallScreenService step.
     */
    private void startBackgroundReceiverServiceLowerThanNougat() {
        if (!isServiceRunning(getContext(), BackgroundReceiverService.class)) {
            Intent backReceiverService = new Intent(getContext(), BackgroundReceiverService.class);
            getContext().startService(backReceiverService);
        }

        editor = prefs.edit();
        editor.putBoolean("stopScreening", false);
        editor.apply();

        if (isServiceRunning(getContext(), CallBroadcastReceiver.class)) {
            Intent broadcastReceiver = new Intent(getContext(), CallBroadcastReceiver.class);
            getContext().startService(broadcastReceiver);
        }
    }

    /**
     * Matches the fully qualified class name against each entry in the running-services list. It
     * returns false when nothing matches or the list is empty.
     */
    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on how many running services are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is set only when both arguments and an action bar exist. If the "TITLE" key is
        // absent, the title is set to null.
        if (bundle != null && actionBar != null) {
            actionBar.setTitle(bundle.getString("TITLE"));
        }
    }

    /**
     * Takes a string resource id; the two methods below use the long duration, one with a resource
     * id and one with literal text.
     */
    public void showToast(int stringId) {
        Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    public void showToastLongInt(int stringId) {
        Toast.makeText(getContext(), stringId, Toast.LENGTH_LONG).show();
    }

    public void showToastLong(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }
}
