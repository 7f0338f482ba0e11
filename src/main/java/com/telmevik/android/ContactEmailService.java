/*
 * Reads the device's contacts together with their email addresses and saves them as JSON text
 * under the shared preference "shareContacts". The service builds one ContactEmail in its
 * constructor and, for each intent, calls its doInBackground directly on the service's worker
 * thread. Because it is not run through execute, onPreExecute and onPostExecute are never called.
 * doInBackground walks the contacts sorted by name without regard to case and, for each contact,
 * queries that contact's email rows. It appends one JSON object per address and stores the joined
 * result.
 */
package com.telmevik.android;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.telmevik.android.models.ShareContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactEmailService extends IntentService {


    /**
     * Created once per service instance and reused for every intent that instance handles.
     */
    ContactEmail contactEmail;

    public ContactEmailService() {
        super("ContactEmailService");
        this.contactEmail = new ContactEmail();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            contactEmail.doInBackground();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private class ContactEmail extends AsyncTask<Void, Void, List<ShareContact>> {

        ContentResolver cr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<ShareContact> doInBackground(Void... params) {
            JSONObject jResult = new JSONObject();
            List<ShareContact> shareInfos=new ArrayList<ShareContact>();
            cr = getContentResolver();

            // load contacts list

            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");

            // With no contacts, nothing is written, and any earlier "shareContacts" value is kept.
            if (cur.getCount() > 0) {
                StringBuilder contacts=new StringBuilder();
                try
                {
                    // Marks whether the next object is the first, so a comma goes only between
                    // objects and the array text stays valid.
                    boolean firstTime=true;
                    while (cur.moveToNext()) {
                        String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // A contact with no display name is listed with an empty one.
                        if (contactName == null) contactName = "";
                        // One query per contact, with the selection limited to email rows whose
                        // CONTACT_ID equals this contact's id. A contact with no email adds
                        // nothing.
                        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{
                                        ContactsContract.CommonDataKinds.Email._ID,
                                        ContactsContract.CommonDataKinds.Email.DATA1
                                },
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
                                null, null);

                        if (emails != null) {
                            try {
                                while (emails.moveToNext()) {
                                    String emailRowId = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
                                    String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                                    if(firstTime) {
                                        // The id is contactId_emailRowId, e.g. "12_40", so each
                                        // address gets its own id even when one contact has several.
                                        // Double quotes are removed from the name and address, and
                                        // JSONObject.quote escapes what else JSON strings need.
                                        contacts.append("{\"id\":\"" + contactId + "_" + emailRowId + "\",\"name\":" + JSONObject.quote(contactName.replace("\"", "")) + ",\"email\":" + JSONObject.quote(emailAddress.replace("\"", "")) + "}");
                                        firstTime=false;
                                    }
                                    else
                                        contacts.append(",{\"id\":\"" + contactId + "_" + emailRowId + "\",\"name\":" + JSONObject.quote(contactName.replace("\"", "")) + ",\"email\":" + JSONObject.quote(emailAddress.replace("\"", "")) + "}");

                                }
                            } finally {
                                // Closed in finally, so each contact's email cursor is released
                                // even if reading a row throws.
                                emails.close();
                            }
                        }

                    }
                    // The array is put as a string value, so the saved text nests it escaped, e.g.
                    // {"itemDetail":"[{\"id\":\"12_40\",...}]"}. A reader must parse the
                    // itemDetail string a second time.
                    jResult.put("itemDetail", "[" + contacts + "]");
                    // commit writes synchronously. If any step above throws, the catch below skips
                    // this write and the old value remains.
                    TelmeVik.sharedPreferences.edit().putString("shareContacts", jResult.toString()).commit();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Closed after both paths, whether or not any contacts were found.
            cur.close();
            return shareInfos;
        }

        @Override
        protected void onPostExecute(List<ShareContact> shareContacts) {
            super.onPostExecute(shareContacts);
        }
    }


}
