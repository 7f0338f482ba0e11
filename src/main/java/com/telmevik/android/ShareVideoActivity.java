/*
 * Lets the user pick recipients for a vehicle's video and post the share request to the server.
 * onCreate reads the vehicle from the launching intent, then builds the toolbar, the views and the
 * send button's handler. The contact list comes from a JSON cache in shared preferences when that
 * cache holds entries, and otherwise from a background query of the device's contacts. Either way,
 * tapping a row appends its address to the recipient field. Sending posts the typed recipients
 * with the vehicle id; on success it reopens the vehicle detail screen and closes this one.
 */
package com.telmevik.android;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmevik.android.adapters.ShareContactsListViewAdapter;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.ShareContact;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.IndexableListView;
import com.telmevik.android.utilities.Utilities;
import com.telmevik.android.utilities.VehicleDetail;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareVideoActivity extends ActionBarActivity {

    /**
     * Comma-separated recipient text; both contact-tap handlers append to it and the send button
     * reads it as emails_to.
     */
    private EditText et_email_address;
    private Button btn_send_video;
    IndexableListView contactListView;
    /**
     * Vehicle being shared, set once in onCreate; its id goes into both the request URL and body,
     * and it is handed back when returning to the detail screen.
     */
    private SellingActiveCar sellingActiveCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_contact_list_fragment);
        sellingActiveCar = getVehicleInfoFromIntent();
        setupToolBar();
        initialiseAllViews();
        initialiseOnClicks();
    }

    private void initialiseAllViews()
    {
        btn_send_video = (Button) findViewById(R.id.btn_send_video);
        et_email_address = (EditText) findViewById(R.id.et_email_address);

        contactListView = (IndexableListView) findViewById(R.id.lst_contact);
        // The fast-scroll thumb is shown at all times, not only while the list is scrolling.
        contactListView.setFastScrollEnabled(true);
        contactListView.setFastScrollAlwaysVisible(true);

        // Called only after the list view and email field are found, since both the cached and the
        // fetched paths set an adapter on the list and a tap listener that writes to the field.
        getContacts();
    }

    /**
     * Fills the list from the cached JSON under "shareContacts", or starts FetchContactEmail when
     * that cache is absent, unparseable or empty. itemDetail is read with getString and parsed as
     * an array, so it may be stored either as a nested array or as array text, each entry holding
     * id, name and email. Each failure stage shows its own toast code (1.d, 1.g, 1.z) and leaves
     * the list empty.
     */
    private void getContacts()
    {
        JSONObject prefObj = new JSONObject();
        List<ShareContact> shareContacts = new ArrayList<ShareContact>();
        JSONArray jArray = new JSONArray();
        try {
            // A missing key yields the empty default, which the JSONObject constructor rejects;
            // the catch then leaves an empty object, so the next step queries the device.
            String contactsJson = TelmeVik.sharedPreferences.getString("shareContacts", "");
            prefObj = new JSONObject(contactsJson);
        }
        catch (Exception e){
            prefObj = new JSONObject();
        }
        try {
            // An object with no keys triggers the device query; the return stops the cached path
            // from also running.
            if (prefObj.length() == 0) {
                new FetchContactEmail().execute();
                return;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            new Utilities().showToast(getApplicationContext(), "Unable to load contacts: 1.d "+e.getMessage());
            return;
        }
        try {
            // An object that has keys but no itemDetail entry stops here with toast 1.g, and no
            // device query is started in that case.
            jArray = new JSONArray(prefObj.getString("itemDetail"));
        }
        catch (Exception e){
            e.printStackTrace();
            new Utilities().showToast(getApplicationContext(), "Unable to load contacts: 1.g "+e.getMessage());
            return;
        }

        try {
            // An empty cached array also falls back to the device query.
            if (jArray.length() == 0) {
                new FetchContactEmail().execute();
            } else {

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jsonObject = (JSONObject) jArray.get(i);

                    // An entry missing id, name or email sends the whole loop into toast 1.z; the
                    // adapter is only set after the loop, so no partial list appears.
                    ShareContact shareContact = new ShareContact(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("email"));
                    shareContacts.add(shareContact);
                }

                final ShareContactsListViewAdapter adapter = new ShareContactsListViewAdapter(shareContacts, this.getApplicationContext());

                contactListView.setAdapter(adapter);

                contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        ShareContact currentContact = (ShareContact) adapter.getItem(position);

                        et_email_address.setText(et_email_address.getText() + currentContact.getEmail() + ", ");
                        //Setting cursor to the end of text
                        et_email_address.setSelection(et_email_address.getText().length());
                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
            new Utilities().showToast(getApplicationContext(), "Unable to load contacts: 1.z "+e.getMessage());
            return;
        }
    }

    /**
     * Reads the device's contacts off the main thread and shows them in the list. onPreExecute
     * runs on the main thread, taking the content resolver and showing a progress dialog.
     * doInBackground builds the rows, and onPostExecute dismisses the dialog and installs the same
     * adapter and tap handler as the cached path.
     */
    private class FetchContactEmail extends AsyncTask<Void, Void, List<ShareContact>> {

        ContentResolver cr;
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            cr = getContentResolver();
            progressDialog = new ProgressDialog(ShareVideoActivity.this);
            progressDialog.setMessage("Fetching contacts...");
            progressDialog.show();
        }

        @Override
        protected List<ShareContact> doInBackground(Void... args) {

            List<ShareContact> result = new ArrayList<ShareContact>();

            // Contacts are sorted by display name without regard to case, so "alice" comes before
            // "Bob".
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME }, null, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");

            // Each contact yields one row per phone number and then one per email address, all
            // under the contact's name; a contact with neither adds no rows.
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    String contactName = cur
                            .getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // get the phone number

                    Cursor pCur = cr.query(Phone.CONTENT_URI, new String[] {
                                    Phone._ID, Phone.NUMBER }, Phone.CONTACT_ID + " = ?",
                            new String[] { id }, null);
                    // Phone numbers go into the third ShareContact argument, the same slot email
                    // rows use, so tapping a phone row appends the number to the recipient field.
                    while (pCur.moveToNext()) {
                        String dataRowId = pCur.getString(pCur
                                .getColumnIndex(Phone._ID));
                        String phoneOfContact = pCur.getString(pCur
                                .getColumnIndex(Phone.NUMBER));

                        // Row ids join the contact id and the data row id, e.g. contact 12 with
                        // data row 40 gives "12_40", keeping ids distinct across one contact's
                        // several numbers and addresses.
                        result.add(new ShareContact(id + "_" + dataRowId,
                                contactName, phoneOfContact));
                    }
                    // Closed before the next contact's query opens new cursors.
                    pCur.close();

                    Cursor emailCur = cr.query(
                            Email.CONTENT_URI,
                            new String[] { Email._ID, Email.DATA },
                            Email.CONTACT_ID + " = ?", new String[] { id }, null);

                    while (emailCur.moveToNext()) {
                        String dataRowId = emailCur.getString(emailCur
                                .getColumnIndex(Email._ID));
                        String emailAddress = emailCur.getString(emailCur
                                .getColumnIndex(Email.DATA));

                        result.add(new ShareContact(id + "_" + dataRowId,
                                contactName, emailAddress));

                    }
                    emailCur.close();
                }
            }
            cur.close();

            return result;

        }

        @Override
        protected void onPostExecute(List<ShareContact> shareContacts) {
            super.onPostExecute(shareContacts);
            progressDialog.dismiss();

            // The list here is never null, since doInBackground always returns a list, possibly
            // empty.
            final ShareContactsListViewAdapter adapter = new ShareContactsListViewAdapter(shareContacts, getApplicationContext());

            contactListView.setAdapter(adapter);

            contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ShareContact currentContact = (ShareContact) adapter.getItem(position);

                    et_email_address.setText(et_email_address.getText() + currentContact.getEmail() + ", ");
                    //Setting cursor to the end of text
                    et_email_address.setSelection(et_email_address.getText().length());
                }
            });

        }

    }

    /**
     * Wires the send button. Each tap builds a JSON body, shows a dialog and queues a POST on the
     * shared Volley queue; whichever of the success or error callbacks runs dismisses the dialog.
     */
    private void initialiseOnClicks() {

        btn_send_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                JSONObject object = new JSONObject();
                try {
                    object.put("emails_to", et_email_address.getText().toString());
                    object.put("vehicle_id", sellingActiveCar.getId());
                    object.put("user_message", "");
                    Log.d("JSON POST", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final ProgressDialog progressDialog = new ProgressDialog(ShareVideoActivity.this);
                progressDialog.setMessage("Sharing Video...");
                // Not cancelable, so the user cannot dismiss it and send again while a request is
                // pending.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The vehicle id appears both in the path and in the body's vehicle_id.
                String url= ApiURLs.VIDEO_SHARE+sellingActiveCar.getId()+"/";

                JsonObjectRequest shareVideoRequest = new JsonObjectRequest(Request.Method.POST, url,
                        object, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();

                        Log.d("VideoShare Response", response.toString());

                        try {
                            String responseStatus=response.getString("status") ;
                            // message is read before status is tested, so a reply without it falls
                            // into the catch even when status is "true"; nothing is then shown,
                            // since the dialog is already gone.
                            String message = response.getString("message");

                            // status is compared as text; getString turns a JSON boolean true into
                            // "true", so that form matches as well.
                            if(responseStatus.equals("true")){

                                new Utilities().showToast(getApplicationContext(),"Video has been shared.");

                                // Opens the vehicle detail screen for the stored VehicleRole
                                // before this activity finishes.
                                new VehicleDetail().returnToDetail(getBaseContext(), TelmeVik.sharedPreferences.getString("VehicleRole", ""), sellingActiveCar);

                                finish();
                            }
                            else{
                                new Utilities().showToast(getApplicationContext(),message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("Error.Response", error.toString());
                        progressDialog.dismiss();

                        // The error detail is only logged; the user sees a generic connection
                        // message.
                        new Utilities().showConnectionErrorToast(getApplicationContext());

                    }

                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Headers use the stored business id, user id and token, read at send
                        // time, so a login change made since onCreate is picked up.
                        return HttpRequestHeader.SetHeader(TelmeVik.sharedPreferences.getString("business_id", ""), TelmeVik.sharedPreferences.getString("user_id", ""), TelmeVik.sharedPreferences.getString("user_token", ""), "");
                    }
                };

                VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(shareVideoRequest);

            }

        });
    }

    // this function used to get selling vehicle object
    public SellingActiveCar getVehicleInfoFromIntent(){
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // With no extras a blank SellingActiveCar is returned; with extras that lack
        // "active_vehicle", getSerializable returns null.
        if(extras!=null)
            return (SellingActiveCar)extras.getSerializable("active_vehicle");
        else
            return new SellingActiveCar();
    }

    // To give a Title to ToolBar and setting the DisplayHomeAsUpEnabled
    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Share Video");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Up reopens the vehicle detail screen for the stored role and finishes this one;
                // true is then returned to consume the event.
                new VehicleDetail().returnToDetail(getBaseContext(), TelmeVik.sharedPreferences.getString("VehicleRole", ""), sellingActiveCar);
                finish();

                break;

            // Consumed without any action.
            case R.id.mQuestion:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
