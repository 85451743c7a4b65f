/*
 * Syncs the phone's address book against the server's contacts in a background job. execute reads
 * every named device contact's email addresses into a map keyed by email, sends the key set as
 * JSON to findContacts, and merges the server answer into that same returned list. The merged list
 * is posted as a successful ContactsSyncEvent; a failed request goes through handleStatus, which
 * posts a failed event with no list. mergeContacts mutates both of its arguments, so callers must
 * not reuse them afterwards.
 */
package com.obdarix.app.profile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactsSyncTask extends ServiceTask {

    protected ContactsSyncTask() {
        // Job runs at priority 800 and has no network requirement or persistence set here.
        super(new com.path.android.jobqueue.Params(800));
    }

    @Override
    protected void execute(ObdarixService s) {
        Map<String, TeamContact> contacts = loadDeviceContacts(ObdarixApp.getInstance());
        Gson gson = new Gson();
        // The device emails go out as a JSON array of strings; the two trailing arguments are
        // passed as null.
        List<TeamContact> found = s.findContacts(gson.toJson(contacts.keySet()), null, null);
        // found is changed in place, so the list posted below is the merged result, not the raw
        // server answer.
        mergeContacts(contacts, found);
        de.greenrobot.event.EventBus.getDefault().post(new ContactsSyncEvent(true, found));
    }

    @Override
    protected void handleStatus(int status) {
        de.greenrobot.event.EventBus.getDefault().post(new ContactsSyncEvent(false, null));
    }

    /**
     * Merges contacts found on the device with contacts known to the server.
     * Pending invitations are removed from the server list and flagged on the matching device contact,
     * contacts already added are dropped, and the remaining device contacts are appended at the end.
     */
    static void mergeContacts(Map<String, TeamContact> contacts, List<TeamContact> found) {
        // Example: device map {a, b, c}, server list [a pending, b added, d]; a leaves the list
        // and device a is flagged pending, b leaves both list and map, d stays and removes any d
        // from the map, giving [d, a, c] with a and c in map order.
        Iterator<TeamContact> it = found.iterator();
        while (it.hasNext()) {
            TeamContact contact = it.next();
            if (contact.isPendingInvitation()) {
                it.remove();
                // The matching device contact is kept in the map, so it is appended below carrying
                // the pending flag instead of the server copy.
                TeamContact deviceContact = contacts.get(contact.getEmail());
                if (deviceContact != null) {
                    deviceContact.setPendingInvitation(true);
                }
            } else {
                if (contact.isAdded()) {
                    it.remove();
                }
                // Removing the email from the map stops the device copy of a contact the server
                // already knows from being appended a second time.
                contacts.remove(contact.getEmail());
            }
        }
        // Leftover device contacts follow the server contacts, in the map's iteration order, which
        // HashMap does not fix.
        found.addAll(new ArrayList<>(contacts.values()));
    }

    /**
     * Returns every email of every contact with a non-empty display name, keyed by email; one
     * contact with several emails gives several entries.
     */
    private static Map<String, TeamContact> loadDeviceContacts(Context context) {
        Map<String, TeamContact> contacts = new HashMap<>();
        final ContentResolver contentResolver = context.getContentResolver();
        final String[] CONTACTS_PROJECTION = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
        };
        // Only the id and display name are read here; emails need a second query per contact.
        final Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                CONTACTS_PROJECTION, null, null, null);

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Contacts without a display name are skipped entirely, even if they have emails.
            if (!TextUtils.isEmpty(displayName)) {
                addContactEmails(context, contacts, id, displayName);
            }
        }
        cursor.close();
        return contacts;
    }

    private static void addContactEmails(Context context, Map<String, TeamContact> contacts,
                                         long contactId, String displayName) {
        final ContentResolver contentResolver = context.getContentResolver();
        // Selects the email data rows whose contact id equals contactId, passed as a selection
        // argument.
        final Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                new String[] { String.valueOf(contactId) }, null);
        // The name is split only when the contact has at least one email, since nothing is stored
        // otherwise.
        if (cursor.getCount() > 0) {
            String firstName;
            String lastName;
            String name = displayName.trim();
            // Splits on the last space: "Mary Ann Smith" gives first "Mary Ann" and last "Smith",
            // while "Cher" gives first "Cher" and a null last name.
            int lastSpace = name.lastIndexOf(' ');
            if (lastSpace > 0) {
                firstName = name.substring(0, lastSpace).trim();
                lastName = name.substring(lastSpace + 1, name.length()).trim();
            } else {
                firstName = name;
                lastName = null;
            }
            while (cursor.moveToNext()) {
                String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                // The device contact id is stored negated as the id; an email shared by two
                // contacts keeps only the later one, because put overwrites.
                contacts.put(email, new TeamContact(-contactId, email, firstName, lastName, false));
            }
        }
        cursor.close();
    }
}
