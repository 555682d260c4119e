/*
 * Shows a fixed help list of two titled sections in a ListView, sets the action bar title from the
 * "TITLE" argument, and keeps the list's scroll position when the view is rebuilt. onPause copies
 * the first visible row into listPosition and onSaveInstanceState writes it to the saved bundle.
 * onCreateView reads it back from that bundle, and onViewCreated applies it once the list has been
 * laid out. It can also read the app's own version name from the package manager.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.soldemex.robocash.R;
import com.soldemex.robocash.adapters.InformationArrayAdapter;

public class InformationFragment extends Fragment implements FragmentArguments {
    private static final String TAG = InformationFragment.class.getName();

    /**
     * Assigned in onViewCreated and read afterwards by onPause and onSaveInstanceState.
     */
    private ListView listView = null;
    /**
     * Index of the first visible row. It survives in this field when the fragment sits on the back
     * stack and only its view is rebuilt with a null bundle, and in the bundle when the whole
     * fragment is recreated.
     */
    private int listPosition = 0;

    private String userPhoneNumber = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The cast requires the host to be an AppCompatActivity; without arguments or an action
        // bar the title is left unchanged.
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (bundle != null && actionBar != null) {
            actionBar.setTitle(bundle.getString("TITLE"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to row 0 when the key is absent.
            listPosition = savedInstanceState.getInt("LIST_POSITION", 0);
        }
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.help_list);
        InformationArrayAdapter adapter = new InformationArrayAdapter(getContext());
        // Rows appear in the order they are added: a title, its text, then the second title and
        // its text.
        adapter.addTitle(R.string.Welcome);
        adapter.addText(R.string.Info_welcome);
        adapter.addTitle(R.string.About_us);
        adapter.addText(R.string.About_us_message);
        listView.setAdapter(adapter);
        // restore the scroll position once the list has been laid out
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listPosition);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("LIST_POSITION", listView.getFirstVisiblePosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        listPosition = listView.getFirstVisiblePosition();
    }

    /**
     * Returns the versionName of the app's own package, or null when the lookup throws
     * NameNotFoundException; that failure is only reported as an analytics event, not rethrown.
     */
    String getAppVersion() {
        String appVer = null;
        Context context = getContext().getApplicationContext();
        if (context != null) {
            String pkgName = context.getPackageName();
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                appVer = pkgInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                FlurryAgent.logEvent("Get_App_Version_Exception_Caught");
            }
        }
        return appVer;
    }


}
