/*
 * Builds the same name, address and photo maps as the ContactsContract accessor, but from the
 * legacy android.provider.Contacts ContactMethods table, filtered on its kind column and sorted by
 * display name. No photo is read, so every "p" value is null. loadPhoto therefore always returns
 * the placeholder drawable, after loading and caching the list once if it is not cached yet.
 */
package de.talnolor.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import de.rendavia.mticket.response.ContactAccessor;
import de.talnolor.android.qixxit.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Silences the deprecation warnings from the legacy Contacts API used throughout.
 */
@SuppressWarnings("deprecation")
public class ContactAccessorOldApi extends ContactAccessor {

    /**
     * Cached list from the last loadContacts call; null until then.
     */
    private ArrayList<HashMap<String, Object>> contacts;

    @Override
    public ArrayList<HashMap<String, Object>> loadContacts(Context activity) {

        // Set before the permission check, so a denied permission leaves an empty cached list.
        contacts = new ArrayList<>();

        if (activity.getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return contacts;
        }

        Cursor contactCursor = null;
        try {
            contactCursor = activity.getContentResolver()
                    .query(android.provider.Contacts.ContactMethods.CONTENT_URI,
                            new String[] {
                                    android.provider.Contacts.ContactMethods.PERSON_ID,
                                    "display_name",
                                    android.provider.Contacts.ContactMethods.DATA },
                            "kind=2",
                            null, "display_name");
            if (contactCursor != null
                    && contactCursor.moveToFirst()) {
                do {
                    contactCursor.getLong(contactCursor
                            .getColumnIndex(android.provider.Contacts.ContactMethods.PERSON_ID));
                    String name = contactCursor.getString(contactCursor
                            .getColumnIndex("display_name"));
                    String address = contactCursor
                            .getString(contactCursor.getColumnIndex(android.provider.Contacts.ContactMethods.DATA));

                    // Entries need both a name and an address, so the name lookup in loadPhoto
                    // never calls equals on null.
                    if (name != null && address != null) {
                        HashMap<String, Object> contact = new HashMap<>();

                        contact.put("n", name);
                        contact.put("a", address.trim());
                        // The key is kept with a null value so entries have the same shape as
                        // those from the ContactsContract accessor.
                        contact.put("p", null);

                        contacts.add(contact);
                    }

                } while (contactCursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // Also reached after any swallowed exception; entries added before the failure are
            // still returned.
            if (contactCursor != null) {
                contactCursor.close();
            }
        }

        return contacts;
    }

    @Override
    public Bitmap loadPhoto(Context context, String name) {

        if (contacts == null) {
            contacts = loadContacts(context);
        }

        Bitmap photo;
        for (HashMap<String, Object> contact : contacts) {
            // Because "p" is always null in this class, the loop never returns and only the
            // fallback below is used.
            if (contact.get("n").equals(name)) {
                if (contact.get("p") != null) {
                    photo = (Bitmap) contact.get("p");
                    return photo;
                }
            }
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources()
                .getDrawable(R.drawable.haf_ic_loc_unknown);
        photo = bitmapDrawable.getBitmap();
        return photo;
    }
}
