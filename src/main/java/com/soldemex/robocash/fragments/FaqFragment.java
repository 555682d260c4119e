/*
 * Shows the FAQ text in a scrolling list and keeps the scroll position across pauses and
 * recreation. The adapter gets one title and one text item. The first visible row is copied into
 * listPosition on pause and saved under "LIST_POSITION" in the instance state. That value is read
 * back in onCreateView and reapplied after the list gets its adapter. getAppVersion reports the
 * installed versionName, or null when it can't be found.
 */
package com.soldemex.robocash.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class FaqFragment extends Fragment implements FragmentArguments {

    private static final String TAG = FaqFragment.class.getName();

    private ListView listView = null;
    private int listPosition = 0;
    private String userPhoneNumber = "";

    @Override
    public void onActivityCreated( final Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        final Bundle args = getArguments();
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if( args != null && actionBar != null ) {
            actionBar.setTitle( args.getString( "TITLE" ) );
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {
        // Read before inflation so onViewCreated can scroll to it. 0 means the top row.
        if(savedInstanceState != null) listPosition = savedInstanceState.getInt("LIST_POSITION", 0);
        return inflater.inflate(R.layout.fragment_faq, container, false );
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.help_list);

        // ArrayList of text and image items.
        final InformationArrayAdapter adapter = new InformationArrayAdapter(getContext());
        adapter.addTitle(R.string.FAQ);
        adapter.addText(R.string.Info_FAQ);

        listView.setAdapter(adapter);
        // Posting delays setSelection to a later turn of the message queue, after the adapter has
        // been attached, so the restored row applies to the populated list.
        listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(listPosition);
                    }
        });
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the index of the top visible row. listView is set in onViewCreated, so this relies
        // on the view having been created.
        outState.putInt( "LIST_POSITION", listView.getFirstVisiblePosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeping the position in the field covers the back-stack case, where the view is rebuilt
        // without saved state yet listPosition still holds the last row.
        listPosition = listView.getFirstVisiblePosition();
    }

    String getAppVersion()
    {
        Context context = getContext().getApplicationContext();
        if(context != null) {
            String packageName = context.getPackageName();
            try {
                // Flags of 0 ask only for basic package info, which already includes versionName.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                return (packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup is logged and reported as null rather than thrown.
                FlurryAgent.logEvent("Get_App_Version_Exception_Caught");
                return (null);
            }
        }
        else return null;
    }

}
