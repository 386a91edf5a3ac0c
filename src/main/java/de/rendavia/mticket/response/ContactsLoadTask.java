/*
 * Builds the prefix index of contacts that the adapter searches, and runs on its own thread
 * started by the adapter. When contacts are turned off or the READ_CONTACTS permission is denied,
 * the adapter gets its own new PrefixIndex instead of the contacts. Otherwise one static index is
 * filled on the first run, and later adapters reuse it. Each contact is indexed under every word
 * of its name.
 */
package de.rendavia.mticket.response;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;

class ContactsLoadTask implements Runnable {
    final LocationSearchAdapter adapter;

    ContactsLoadTask(LocationSearchAdapter a) {
        adapter = a;
    }

    @Override
    public void run() {
        // Locking the class object makes runs of this task wait for each other, so only one run
        // fills the static index even when several adapters load at once.
        synchronized (getClass()) {
            if (!adapter.contactsEnabled) {
                adapter.contactIndex = new PrefixIndex(adapter, true);
                return;
            }
            if (adapter.context.getContext().getPackageManager()
                    .checkPermission("android.permission.READ_CONTACTS",
                            adapter.context.getContext().getPackageName()) == PackageManager.PERMISSION_DENIED) {
                adapter.contactIndex = new PrefixIndex(adapter, true);
                return;
            }
            // The static index is assigned before contacts load. If loading throws
            // SecurityException, this run returns without setting adapter.contactIndex, and later
            // runs find the static index non-null and skip the load.
            if (LocationSearchAdapter.sharedContactIndex == null) {
                LocationSearchAdapter.sharedContactIndex = new PrefixIndex(adapter, true);
                ContactAccessor accessor = ContactAccessor.getInstance();
                ArrayList<HashMap<String, Object>> contacts;
                try {
                    contacts = accessor.loadContacts(
                            adapter.context.getContext());
                } catch (SecurityException e) {
                    return;
                }
                int numContacts = contacts.size();
                for (int i = 0; i < numContacts; i++) {
                    HashMap<String, Object> entry = contacts
                            .get(i);
                    String name = (String) entry.get("n");
                    String address = (String) entry.get("a");
                    // The stored request puts the address on one line, with each CR or LF turned
                    // into a comma.
                    LocationItem request = new LocationItem(
                            address.replaceAll("[\\n\\r]", ","));
                    request.setAddress(name);
                    // Type 101 is the contact type, for which iconFor draws a circle-cropped
                    // contact photo.
                    request.setType(101);
                    request.setBookmarked(true);
                    Bitmap photo = (Bitmap) entry.get("p");
                    // Photos are cropped to a circle the size of favIcon so that contact rows
                    // match the default icon; contacts without a photo use favIcon itself.
                    if (photo != null) {
                        photo = TalnolorUtils.cropCircle(
                                new Rect(0, 0, adapter.favIcon.getWidth(),
                                        adapter.favIcon.getHeight()), photo);
                    } else {
                        photo = adapter.favIcon;
                    }
                    ListItem item = new ListItem(adapter, name, address, photo,
                            request, 1);
                    item.priorityMedium = true;

                    // Each lowercase word of the name gets its own entry pointing at the same
                    // item, so "Anna Maria" is found by "anna" or "maria". A name that starts with
                    // a non-word character, or has two in a row, also yields an empty word.
                    String[] names = name.split("\\W");
                    for (String nameStr : names) {
                        String s = nameStr.trim().toLowerCase();
                        IndexEntry indexEntry = new IndexEntry(adapter, s,
                                item);
                        LocationSearchAdapter.sharedContactIndex.insertSorted(indexEntry);
                    }
                }
            }
            // Both the fresh build and the reuse path reach this line, so every adapter that
            // passes the checks shares the one static index.
            adapter.contactIndex = LocationSearchAdapter.sharedContactIndex;
        }
    }
}
