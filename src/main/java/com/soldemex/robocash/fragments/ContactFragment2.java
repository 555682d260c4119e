/*
 * Contact screen that takes its action bar title from the "TITLE" argument and logs an analytics
 * event when the user taps send. The send button builds a mailto intent carrying recipient, CC and
 * subject extras, then lets the user pick an email app through a chooser. A list position can be
 * read back from saved state under "LIST_POSITION".
 */
package com.soldemex.robocash.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;
import com.soldemex.robocash.adapters.InformationArrayAdapter;

public class ContactFragment2 extends Fragment implements FragmentArguments {

    private static final String TAG = ContactFragment2.class.getName();

    private ListView listView = null;
    private int listPosition = 0;
    /**
     * Initialized empty and not assigned elsewhere in this class.
     */
    private String userPhoneNumber = "";

    @Override
    public void onActivityCreated( final Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        final Bundle args = getArguments();
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if( args != null && actionBar != null ) {
            // A missing "TITLE" makes getString return null, which setTitle receives as is.
            actionBar.setTitle( args.getString( "TITLE" ) );
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {
        // Restores a position saved under "LIST_POSITION", defaulting to 0 (the top row) when the
        // key is absent. Nothing in this class writes that key.
        if(savedInstanceState != null) listPosition = savedInstanceState.getInt("LIST_POSITION", 0);
        return inflater.inflate(R.layout.fragment_contact_email_send, container, false );
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.help_list);

        // ArrayList of text and image items.
        final InformationArrayAdapter adapter = new InformationArrayAdapter(getContext());
        adapter.addTitle(R.string.Contact_Us);

        view.findViewById(R.id.button_send_email).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The event is logged before the chooser opens, so it counts taps even if the user
                // cancels the picker.
                FlurryAgent.logEvent("User_has_clicked_send_email_button.");
                String[] TO = {"support@mail.example"};
                String[] CC = {""};
                // ACTION_SENDTO with an empty mailto: URI keeps non-email apps out of the chooser,
                // while the address list is passed in EXTRA_EMAIL.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_CC, CC);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SampleApp Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                // createChooser forces the picker to appear with the given prompt rather than
                // opening a default app directly.
                startActivity(Intent.createChooser(emailIntent, "Select Your Email Application"));
            }

        });

    }

}
