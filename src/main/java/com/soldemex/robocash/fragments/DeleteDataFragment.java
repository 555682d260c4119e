/*
 * Lets the user ask the server to delete their account data after a yes/no confirmation. When the
 * view is created, the user id, country code, last verification session and phone number are read
 * from the "prefs" file and captured by the click handler. On yes, deleteData builds a Retrofit
 * client with a Gson converter and sends a DeleteUserData body along with the API key, then waits
 * on Utils.execute. A successful response clears the app's local data, while an error status or an
 * exception shows a short error toast. Analytics events mark each step and each dialog choice.
 */
package com.soldemex.robocash.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;
import com.soldemex.robocash.services.DeleteUserApi;
import com.soldemex.robocash.services.DeleteUserData;
import com.soldemex.robocash.services.DeleteUserResponse;
import com.soldemex.robocash.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DeleteDataFragment extends Fragment implements FragmentArguments {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * The base URL comes from the robocash.api_url system property when it is set. deleteData
     * reads that property again instead of using this field.
     */
    String API_URL = System.getProperty("robocash.api_url", "http://203.0.113.10:8088");
    /**
     * Passed as the first argument of every getStringScalar call.
     */
    String API_KEY = "YOUR_API_KEY";

    private static final String TAG = DeleteDataFragment.class.getName();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate(R.layout.fragment_delete_user_data, container, false );
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Missing keys give 0 for the id and empty strings for the rest, and these defaults are
        // sent unchanged if nothing was stored.
        final int globalUserId = prefs.getInt("globalUserId", 0);
        final String globalCountryCode = prefs.getString("globalCountryCode","");
        final String globalLastVerificationSession = prefs.getString("globalLastVerificationSession","");
        final String globalUserPhoneNumber = prefs.getString("globalUserPhoneNumber","");

        view.findViewById(R.id.button_delete_data).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                FlurryAgent.logEvent("delete_data_button_clicked");

                // One listener serves both dialog buttons, told apart by which. Any other value
                // falls through the switch and does nothing.
                DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                FlurryAgent.logEvent("Clicked_yes_to_delete_data");
                                // Sends the values captured when the view was created, so prefs
                                // changes made after that are not included.
                                deleteData(globalCountryCode,globalLastVerificationSession,globalUserId,globalUserPhoneNumber);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                FlurryAgent.logEvent("Clicked_no_did_not_delete_data");
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Builder.show creates and displays the dialog in one call. Dismissing it without
                // a button press triggers neither branch.
                builder.setMessage(getContext().getString(R.string.delete_data_popup_message)).setPositiveButton(R.string.yes, dl)
                        .setNegativeButton(R.string.no, dl).show();

            }

        });
    }

    @Override
    public void onActivityCreated( final Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        final Bundle args = getArguments();
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if( args != null && actionBar != null ) {
            actionBar.setTitle( args.getString( "TITLE" ) );
        }
    }

    public void deleteData(String countryCode, String lastVerificationSession, int userId, String phoneNumber){
        FlurryAgent.logEvent("delete_user_data_begin");

        // Retrofit requires the base URL to have no path or to end with a slash; a bare host and
        // port satisfies this.
        DeleteUserApi deleteUserApi = new Retrofit.Builder()
                .baseUrl(System.getProperty("robocash.api_url", "http://203.0.113.10:8088"))
                .addConverterFactory(GsonConverterFactory.create())
                .build().
                        create(DeleteUserApi.class);

        DeleteUserData data = new DeleteUserData(countryCode,lastVerificationSession,userId,phoneNumber);
        // Only builds the call. The request is sent when Utils.execute runs it below.
        Call<DeleteUserResponse> call = deleteUserApi.getStringScalar(API_KEY,data);

        try {
            Response<DeleteUserResponse> response = Utils.execute(call);
            // isSuccessful is true only for HTTP status 200 to 299. Any other status falls to the
            // else branch and shows the toast.
            if(response.isSuccessful()) {
                FlurryAgent.logEvent("user_successfully_deleted");
                // Local data is cleared only after the server confirms the deletion.
                clearPreferences();
            }
            else{
                FlurryAgent.logEvent("user_delete_failed");
                Toast.makeText(getActivity(), R.string.sorry_some_error, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            FlurryAgent.logEvent("Caught_exception_during_delete_user_request");
            Toast.makeText(getActivity(), R.string.sorry_some_error, Toast.LENGTH_SHORT).show();
        }



    }

    private void clearPreferences(){

        try
        {
            // Runs the package manager's clear command for this package. Any exception from exec
            // is printed and otherwise ignored, so the caller gets no sign of failure.
            Runtime.getRuntime().exec("pm clear com.soldemex.robocash");

        }
        catch( Exception e ) {e.printStackTrace();}

    }
}
