/*
 * Reads contacts' postal addresses through the ContactsContract provider and turns each row into a
 * small map. The map holds the display name under "n", the trimmed address under "a" and the
 * decoded contact photo, or null, under "p". loadContacts rebuilds the list and caches it in the
 * contacts field. loadPhoto reuses that cache, loading it on first use, and falls back to a
 * placeholder drawable when no matching entry has a photo. Without the READ_CONTACTS permission
 * the list is simply empty.
 */
package de.talnolor.android;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;

import de.rendavia.mticket.response.ContactAccessor;
import de.talnolor.android.qixxit.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactAccessorNewApi extends ContactAccessor {

    /**
     * Null until the first load; each loadContacts call replaces it, so loadPhoto searches the
     * latest list.
     */
    private ArrayList<HashMap<String, Object>> contacts;

    @Override
    public ArrayList<HashMap<String, Object>> loadContacts(Context activity) {

        // Assigned before the permission check, so a denied permission caches an empty list rather
        // than leaving null.
        contacts = new ArrayList<>();

        if (activity.getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return contacts;
        }

        Cursor contactCursor = null;
        try {
            // One row per postal address, so a contact with two addresses yields two entries; rows
            // come sorted by display name.
            contactCursor = activity.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                            new String[]{
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID,
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.StructuredPostal.DATA1},
                            null,
                            null,
                            ContactsContract.Contacts.DISPLAY_NAME);
            if (contactCursor != null
                    && contactCursor.moveToFirst()) {
                do {
                    long id = contactCursor.getLong(contactCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID));
                    String name = contactCursor.getString(contactCursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String address = contactCursor
                            .getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA1));

                    // Rows missing a name or an address are skipped, which keeps every "n" value
                    // non-null for the equals call in loadPhoto.
                    if (name != null && address != null) {
                        HashMap<String, Object> contact = new HashMap<>();
                        contact.put("n", name);
                        contact.put("a", address.trim());
                        // The photo is decoded here for every kept row, opening one provider
                        // stream per address.
                        contact.put("p", loadContactPhoto(activity.getContentResolver(), id));

                        contacts.add(contact);
                    }
                } while (contactCursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // Also reached after any swallowed exception, which ends the loop early; entries
            // collected before the failure are still returned.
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
            // The first entry with this name and a photo wins; entries with the name but no photo
            // are passed over.
            if (contact.get("n").equals(name)) {
                if (contact.get("p") != null) {
                    photo = (Bitmap) contact.get("p");
                    return photo;
                }
            }
        }

        // Reached when the name is absent or none of its entries has a photo.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources()
                .getDrawable(R.drawable.haf_ic_loc_unknown);
        photo = bitmapDrawable.getBitmap();
        return photo;
    }


    /**
     * Returns null when the contact has no photo stream or decoding throws; any Throwable from
     * decoding is swallowed.
     */
    public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
        Bitmap photo = null;
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
        if (input != null) {
            try {
                photo = BitmapFactory.decodeStream(input);
            } catch (Throwable t) {
            }
        }
        return photo;
    }

}
