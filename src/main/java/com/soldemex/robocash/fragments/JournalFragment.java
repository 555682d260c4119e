/*
 * Shows the call journal as a multiple-choice list and lets the user delete the checked records
 * through a button bar. The list reloads whenever an InternalEventBroadcast reports a journal
 * write. onViewCreated builds the list and the bar, loads the records and registers the receiver;
 * onDestroyView unregisters the receiver and drops the bar. Deletion depends on records staying
 * index-aligned with the adapter rows: checked position i deletes records.get(i).
 */
package com.soldemex.robocash.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.soldemex.robocash.R;
import com.soldemex.robocash.receivers.InternalEventBroadcast;
import com.soldemex.robocash.utils.ButtonsBar;
import com.soldemex.robocash.utils.DatabaseAccessHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the blocked calls, newest first; selected records can be deleted from the snackbar.
 */
public class JournalFragment extends Fragment implements FragmentArguments {

    private ListView listView = null;
    private ButtonsBar snackBar = null;
    /**
     * Mirrors the adapter rows one-to-one in the same order. It is refilled on every loadRecords,
     * so it always matches the rows on screen.
     */
    private final List<DatabaseAccessHelper.JournalRecord> records = new ArrayList<>();
    /**
     * Fires on the journal-written event, which BlockEventProcessService sends after storing a
     * blocked call. The list then shows the new record without user action.
     */
    private final InternalEventBroadcast internalEventBroadcast = new InternalEventBroadcast() {
        @Override
        public void onJournalWasWritten() {
            loadRecords();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bundle != null && actionBar != null) {
            actionBar.setTitle(bundle.getString("TITLE"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_journal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.journal_list);
        listView.setEmptyView(view.findViewById(R.id.text_empty));
        // In multiple-choice mode, tapping toggles the check state. The click listener below reads
        // that state to show or hide the bar.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The bar must exist before loadRecords runs, because loadRecords dismisses it.
        snackBar = new ButtonsBar(view, R.id.three_buttons_bar);
        snackBar.setButton(R.id.button_delete, getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedRecords();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The bar is visible exactly while at least one row is checked. Unchecking the
                // last row hides it.
                if (listView.getCheckedItemCount() > 0) {
                    snackBar.show();
                } else {
                    snackBar.dismiss();
                }
            }
        });
        // The list is loaded before the receiver is registered, so the first broadcast always
        // finds listView and snackBar set.
        loadRecords();
        internalEventBroadcast.register(getContext());
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops a later broadcast from calling loadRecords after the views are
        // gone.
        internalEventBroadcast.unregister(getContext());
        // With the bar set to null, dismissSnackBar returns false once the view is destroyed.
        snackBar = null;
        super.onDestroyView();
    }

    /**
     * Rebuilds records and the row strings from the database, installs a fresh adapter and clears
     * the old check marks. Stale marks would otherwise point at positions that now hold different
     * records.
     */
    private void loadRecords() {
        records.clear();
        List<String> rows = new ArrayList<>();
        DatabaseAccessHelper db = DatabaseAccessHelper.getInstance(getContext());
        // Without a database the list stays empty, and the empty-text view is shown in its place.
        if (db != null) {
            records.addAll(db.getJournalRecords());
        }
        for (DatabaseAccessHelper.JournalRecord record : records) {
            // The caller name is appended after two spaces only when it is known. Otherwise the
            // row ends with the number, after the yyyy-MM-dd HH:mm time.
            String caller = record.caller != null ? "  " + record.caller : "";
            rows.add(DateFormat.format("yyyy-MM-dd HH:mm", record.time) + "  " + record.number + caller);
        }
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, rows));
        snackBar.dismiss();
    }

    private void deleteSelectedRecords() {
        DatabaseAccessHelper db = DatabaseAccessHelper.getInstance(getContext());
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // A missing database ends the loop at once, so nothing is deleted, but the list is still
        // reloaded.
        for (int i = 0; db != null && i < records.size(); i++) {
            if (checked.get(i)) {
                db.deleteJournalRecord(records.get(i).id);
            }
        }
        loadRecords();
    }

    /**
     * Dismisses the snackbar and clears the selection; true when the snackbar was shown.
     */
    public boolean dismissSnackBar() {
        // Returns false without touching the list when the bar is gone or was not showing.
        if (snackBar == null || !snackBar.dismiss()) {
            return false;
        }
        listView.clearChoices();
        listView.requestLayout();
        return true;
    }
}
