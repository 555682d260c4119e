/*
 * Keeps the app's listed contacts with their numbers, and a journal of calls, in one SQLite
 * database reached through a process-wide helper. Callers get it from getInstance, ask getContacts
 * which list a number sits on, and add, read and delete journal entries. Each method reaches the
 * database through getReadableDatabase or getWritableDatabase, which reuse the helper's single
 * open connection.
 */
package com.soldemex.robocash.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the black (type 1) and white (type 2) lists and the journal of blocked calls.
 */
public class DatabaseAccessHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "robocash.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Set only after the database has opened once, so a failed open leaves it null and the next
     * getInstance tries again.
     */
    private static DatabaseAccessHelper instance = null;

    public static class Contact {
        public final String name;
        /**
         * The list the contact belongs to, as stored in contact.type.
         */
        public final int type;

        Contact(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    public static class JournalRecord {
        /**
         * The journal row's _id, which deleteJournalRecord takes.
         */
        public final long id;
        /**
         * As stored by addJournalRecord; the journal is ordered by it.
         */
        public final long time;
        public final String caller;
        public final String number;

        JournalRecord(long id, long time, String caller, String number) {
            this.id = id;
            this.time = time;
            this.caller = caller;
            this.number = number;
        }
    }

    private DatabaseAccessHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns null when the database can't be opened.
     */
    public static synchronized DatabaseAccessHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared helper from holding on to whichever
            // activity asked first.
            DatabaseAccessHelper helper = new DatabaseAccessHelper(context.getApplicationContext());
            try {
                // Opening here makes a database that can't be created or written show up at once,
                // as a null return, rather than in a later query.
                helper.getWritableDatabase();
            } catch (SQLiteException e) {
                return null;
            }
            instance = helper;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A contact may own many rows in contact_number, each pointing back at it through
        // contact_id.
        db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, type INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE contact_number (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "contact_id INTEGER NOT NULL REFERENCES contact(_id) ON DELETE CASCADE, number TEXT NOT NULL)");
        // caller and number are nullable, so an entry can be written for a call with no known name
        // or number.
        db.execSQL("CREATE TABLE journal (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, "
                + "caller TEXT, number TEXT, text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The list contacts holding this number; partialMatch also finds numbers that contain it.
     */
    public List<Contact> getContacts(String number, boolean partialMatch) {
        // The number is always a bound parameter, even in the LIKE form, where it is joined
        // between two percent signs: "555" then matches "+12015550123". A % or _ inside the number
        // acts as a wildcard there.
        String where = partialMatch ? "n.number LIKE '%' || ? || '%'" : "n.number = ?";
        // DISTINCT lists a contact once even when several of its numbers match.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT c._id, c.name, c.type FROM contact c "
                + "JOIN contact_number n ON n.contact_id = c._id WHERE " + where, new String[]{number});
        List<Contact> contacts = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Column 0, the _id, is selected only so that DISTINCT works per contact; it is
                // not read.
                contacts.add(new Contact(cursor.getString(1), cursor.getInt(2)));
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    public long addJournalRecord(long time, String caller, String number, String text) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("caller", caller);
        values.put("number", number);
        values.put("text", text);
        // Returns the new row's id, or -1 if the insert failed.
        return getWritableDatabase().insert("journal", null, values);
    }

    /**
     * The journal, newest first.
     */
    public List<JournalRecord> getJournalRecords() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT _id, time, caller, number FROM journal ORDER BY time DESC, _id DESC", null);
        List<JournalRecord> records = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                records.add(new JournalRecord(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public void deleteJournalRecord(long id) {
        // An id that is not in the journal deletes nothing.
        getWritableDatabase().delete("journal", "_id = ?", new String[]{String.valueOf(id)});
    }
}
