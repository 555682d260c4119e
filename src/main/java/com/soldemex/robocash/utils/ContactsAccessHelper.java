/*
 * Looks up names in the phone's address book through the contacts provider and reduces numbers to
 * the form in which they are compared; one shared instance serves all callers.
 */
package com.soldemex.robocash.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads the phone's contacts.
 */
public class ContactsAccessHelper {
    private static ContactsAccessHelper instance = null;

    public static synchronized ContactsAccessHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsAccessHelper();
        }
        return instance;
    }

    /**
     * Keeps the digits and the plus sign, the form in which numbers are compared.
     */
    public static String normalizePhoneNumber(String number) {
        // Everything but digits and the plus sign is dropped: "+1 (201) 555-0123" becomes
        // "+12015550123". A null number throws NullPointerException.
        return number.replaceAll("[^+0-9]", "");
    }

    /**
     * Returns the display name of the phone's contact with this number, or null.
     */
    public String getContact(Context context, String number) {
        // PhoneLookup matches the number by the platform's own rules, so a stored contact can
        // match even when it is formatted differently.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        // The resolver can return null, for instance when the provider is missing; that is treated
        // as no contact.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first match is returned when several contacts share the number; the finally
            // closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
