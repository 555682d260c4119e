/*
 * Shows the screen used while call blocking is on, and lets the user turn blocking off or open
 * phone-number management. The logo and the stop button run the same steps. They stop the
 * background services by the path that suits the Android release and write a stopScreening flag to
 * the shared "prefs" file. They then swap CallControlOffFragment into the frame with a title
 * argument and log an analytics event that depends on whether a nano account is saved. The manage
 * button instead replaces the frame with PhoneNumberFragment. The preferences handle is opened in
 * onViewCreated and reused by the stop helpers, so those helpers only work after the view has been
 * created.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;
import com.soldemex.robocash.receivers.CallBroadcastReceiver;
import com.soldemex.robocash.services.BackgroundReceiverService;
import com.soldemex.robocash.services.CallScreenService;

/**
 * The action bar title is read from the "TITLE" string in this fragment's arguments once the host
 * activity exists.
 */
public class CallControlOnFragment extends Fragment implements FragmentArguments {

    /**
     * Opened in onViewCreated and written through by both stop helpers, so it is null until the
     * view exists.
     */
    private SharedPreferences prefs;
    /**
     * Reassigned by each stop helper just before the stopScreening flag is written.
     */
    private SharedPreferences.Editor editor;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_call_control_on, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The default when the key is missing is an empty string, and an empty value counts as "no
        // registered account" both for the warning icon and for the toast shown after stopping.
        final String globalUserNanoAccount = prefs.getString("globalUserNanoAccount","");
        Button managePhoneNumberButton = view.findViewById(R.id.button_manage_phone_number_blocking_on);
        if(globalUserNanoAccount.equalsIgnoreCase("")){
            // The resource sits in the third slot (right), so the error icon appears at the right
            // edge of the manage button. The zeros leave the other sides without a drawable.
            managePhoneNumberButton.setCompoundDrawablesWithIntrinsicBounds( 0,0,
                    R.drawable.ic_baseline_error_24,0 );
        }

        // The logo and the stop button below run identical steps and differ only in their
        // analytics event names, so a change to one should be mirrored in the other.
        view.findViewById(R.id.robocash_logo_stop_blocking).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Foreground_service_stopped_from_call_control_on_LogoButton");

                // On Nougat and later the helper also stops CallScreenService, while the older
                // path leaves that service alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopBackgroundReceiverService();
                }
                else{
                    stopBackgroundReceiverServiceLowerThanNougat();
                }

                // Enter fragment.
                Intent intent = new Intent(getContext(), CallControlOffFragment.class);
                // A freshly built Intent has no extras, so getExtras returns null here and an
                // empty Bundle is used. The copy branch only runs if extras were put on the
                // intent.
                Bundle args = intent.getExtras();
                if(args != null) {
                    args = new Bundle(args);
                } else {
                    args = new Bundle();
                }
                Fragment fragment = new CallControlOffFragment();
                // Uses the same "TITLE" key that onActivityCreated in this class reads for the
                // action bar title.
                args.putString("TITLE", getString(R.string.blockingOff));
                fragment.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replace swaps out whatever is in frame_layout, so only one control screen shows
                // at a time. The new fragment is given this fragment's tag.
                fragmentTransaction.replace(R.id.frame_layout, fragment, getTag());
                // Back returns to this screen, but nothing here restarts the services that were
                // just stopped.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                // The account value was captured when the view was created, so an account
                // registered later is not seen until the view is rebuilt.
                if (globalUserNanoAccount.equalsIgnoreCase("")) {
                    FlurryAgent.logEvent("Stop_blocking_without_registered_phone_number_logoClick");
                    // Only users without an account get the long reminder toast after stopping.
                    showToastLongInt(R.string.registerToGetPaid);
                }
                else{
                    FlurryAgent.logEvent("Stop_blocking_with_registered_phone_number_logoClick");
                }
            }

        });

        // Same sequence as the logo handler, logged under different event names.
        view.findViewById(R.id.button_turn_blocking_off).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Foreground_service_stopped_from_call_control_on_StopBlocking");


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopBackgroundReceiverService();
                }
                else{
                    stopBackgroundReceiverServiceLowerThanNougat();
                }

                // Enter fragment.
                Intent intent = new Intent(getContext(), CallControlOffFragment.class);
                Bundle args = intent.getExtras();
                if(args != null) {
                    args = new Bundle(args);
                } else {
                    args = new Bundle();
                }
                Fragment fragment = new CallControlOffFragment();
                args.putString("TITLE", getString(R.string.blockingOff));
                fragment.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment, getTag());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                if (globalUserNanoAccount.equalsIgnoreCase("")) {
                    FlurryAgent.logEvent("Stop_blocking_without_registered_phone_number");
                    showToastLongInt(R.string.registerToGetPaid);
                }
                else{
                    FlurryAgent.logEvent("Stop_blocking_with_registered_phone_number");
                }
            }

        });

        // Opens phone-number management without arguments, so no "TITLE" is passed to it.
        view.findViewById(R.id.button_manage_phone_number_blocking_on).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Manage_phone_number_blocking_off");

                PhoneNumberFragment fragment = new PhoneNumberFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment, getTag());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

        });

    }



//------------------------------------------------------------------------------------------------------------------------------------------
//Foreground Service functions
//------------------------------------------------------------------------------------------------------------------------------------------

    private void stopBackgroundReceiverService(){

        // Both branches send the same stop request, so BackgroundReceiverService is always asked
        // to stop whatever the running check says. Calling stopService for a service that isn't
        // running has no effect.
        if(isServiceRunning(getContext(), BackgroundReceiverService.class)) {
            Intent serviceIntent = new Intent(getContext(), BackgroundReceiverService.class);
            getContext().stopService(serviceIntent);
        }
        else{
            Intent serviceIntent = new Intent(getContext(), BackgroundReceiverService.class);
            getContext().stopService(serviceIntent);
        }

        // Records in "prefs" that screening was stopped. apply updates the in-memory value at once
        // and writes to disk in the background.
        editor = prefs.edit();
        editor.putBoolean("stopScreening", true);
        editor.apply();

        // CallScreenService is stopped only when the activity manager lists it as running.
        if (isServiceRunning(getContext(), CallScreenService.class)) {
            Intent serviceIntent = new Intent(getContext(), CallScreenService.class);
            getContext().stopService(serviceIntent);
        }

        if (isServiceRunning(getContext(), CallBroadcastReceiver.class)) {
            Intent serviceIntent = new Intent(getContext(), CallBroadcastReceiver.class);
            getContext().stopService(serviceIntent);
        }
    }

    private void stopBackgroundReceiverServiceLowerThanNougat() {

        // Same steps as the Nougat-and-later helper, except that CallScreenService is not touched.
        if (isServiceRunning(getContext(), BackgroundReceiverService.class)) {
            Intent serviceIntent = new Intent(getContext(), BackgroundReceiverService.class);
            getContext().stopService(serviceIntent);
        } else {
            Intent serviceIntent = new Intent(getContext(), BackgroundReceiverService.class);
            getContext().stopService(serviceIntent);
        }

        editor = prefs.edit();
        editor.putBoolean("stopScreening", true);
        editor.apply();

        if (isServiceRunning(getContext(), CallBroadcastReceiver.class)) {
            Intent serviceIntent = new Intent(getContext(), CallBroadcastReceiver.class);
            getContext().stopService(serviceIntent);
        }
    }

    /**
     * Matches running services by fully qualified class name, and Integer.MAX_VALUE asks for the
     * whole list. From Android 8.0 on, getRunningServices reports only the caller's own services,
     * which still covers this app's services checked here.
     */
    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated( final Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        final Bundle args = getArguments();
        // The cast assumes the host is an AppCompatActivity; any other host throws
        // ClassCastException.
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // Without arguments or an action bar, the existing title is left unchanged.
        if( args != null && actionBar != null ) {
            actionBar.setTitle( args.getString( "TITLE" ) );
        }
    }

    public void showToast(int id){
        Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a string resource id, while showToastLong takes literal text.
     */
    public void showToastLongInt(int id){
        Toast.makeText(getContext(), id, Toast.LENGTH_LONG).show();
    }

    public void showToastLong(String stringToPrint){
        Toast.makeText(getContext(), stringToPrint, Toast.LENGTH_LONG).show();
    }

}
