/*
 * Exercises sharing a vehicle's video from its detail screen, and the cache of contact addresses.
 * The contacts come from a content provider registered under the Contacts authority that serves an
 * in-memory table. Before each test, deviceContacts refills that table and registers the provider.
 * openShare opens the first vehicle's detail, picks the share menu item and builds the share
 * screen from the intent the detail started for a result. Tests tap contacts into the address
 * field, send, and read the backend's outbox. restoreShareUrl puts back the share URL that one
 * test points at an unreachable host.
 */
package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.telmevik.android.utilities.ApiURLs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sharing from the vehicle detail, and the contacts cache. */
public class ShareTest extends AppTestBase {

    private static final String SHARE_URL = ApiURLs.VIDEO_SHARE;

    @Before
    public void deviceContacts() {
        // rows is static and shared across tests, so it is cleared first. Alex has an email and a
        // phone, Bea's name holds quotes, and Cy has only a phone.
        ContactsProvider.rows.clear();
        ContactsProvider.rows.add(new String[] {"1", "Alex Park", "email", "11", "alex@example.com"});
        ContactsProvider.rows.add(new String[] {"1", "Alex Park", "phone", "12", "555-0100"});
        ContactsProvider.rows.add(new String[] {"2", "Bea \"B\" Cole", "email", "21", "bea@example.com"});
        ContactsProvider.rows.add(new String[] {"3", "Cy Noaddress", "phone", "31", "555-0199"});
        // Registering under ContactsContract.AUTHORITY routes the app's contacts queries to
        // ContactsProvider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void tappedContactsGetTheVideoAndTheDetailReopens() {
        ShareVideoActivity share = openShare(logIn());
        ListView contacts = (ListView) share.findViewById(R.id.lst_contact);
        waitFor(() -> contacts.getAdapter() != null);
        // The list has one entry per address, four in all: Alex's phone and email, Bea's email and
        // Cy's phone.
        assertEquals(4, contacts.getAdapter().getCount());
        for (int i = 0; i < 3; i++) tap(contacts, i);
        EditText field = (EditText) share.findViewById(R.id.et_email_address);
        // Each tap appends the value followed by ", ", in tap order.
        assertEquals("555-0100, alex@example.com, bea@example.com, ", field.getText().toString());

        // Only the two email addresses reach the outbox; the phone number in the field is not
        // sent. The share screen then finishes and the detail of vehicle 1 opens again.
        share.findViewById(R.id.btn_send_video).performClick();
        waitFor(() -> share.isFinishing());
        assertEquals("Video has been shared.", ShadowToast.getTextOfLatestToast());
        List<JSONObject> outbox = backend.outbox();
        assertEquals(2, outbox.size());
        assertEquals("alex@example.com", outbox.get(0).optString("to"));
        assertEquals("1", outbox.get(0).optString("vehicle_id"));
        assertEquals("bea@example.com", outbox.get(1).optString("to"));
        SellingActiveVehicleDetailActivity detail = next(SellingActiveVehicleDetailActivity.class);
        assertEquals("1HGCV1F37JA000001", text(detail, R.id.tv_vin));
    }

    @Test
    public void contactServiceCachesTheAddressesAndTheShareScreenListsTheCache() throws Exception {
        UserListActivity list = logIn();
        // The two started-service intents already queued are drained before ContactEmailService is
        // run directly.
        shadowOf(app).getNextStartedService();
        shadowOf(app).getNextStartedService();
        runService(ContactEmailService.class);
        // The cache is a JSON object stored under "shareContacts", whose "itemDetail" string holds
        // an array. Only Alex and Bea are cached. An id joins the contact id and the data row id,
        // so 1 and 11 give "1_11". The quotes are removed from Bea's name.
        JSONArray cached = new JSONArray(new JSONObject(TelmeVik.sharedPreferences.getString("shareContacts", "")).getString("itemDetail"));
        assertEquals(2, cached.length());
        assertEquals("1_11", cached.getJSONObject(0).getString("id"));
        assertEquals("alex@example.com", cached.getJSONObject(0).getString("email"));
        assertEquals("Bea B Cole", cached.getJSONObject(1).getString("name"));

        // With the provider emptied, the two entries the share screen lists can only come from the
        // cache.
        ContactsProvider.rows.clear();
        ShareVideoActivity share = openShare(list);
        ListView contacts = (ListView) share.findViewById(R.id.lst_contact);
        assertEquals(2, contacts.getAdapter().getCount());
        tap(contacts, 1);
        assertEquals("bea@example.com, ", text(share, R.id.et_email_address));
    }

    @Test
    public void aFieldWithNoValidAddressGetsTheServersMessage() {
        ShareVideoActivity share = openShare(logIn());
        EditText field = (EditText) share.findViewById(R.id.et_email_address);
        // Neither "alex@" nor the phone number is a valid address, so the send is refused with a
        // toast.
        field.setText("alex@, 555-0100, ");
        share.findViewById(R.id.btn_send_video).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // An unresolvable host makes the request fail: the screen stays open and nothing reaches
        // the outbox.
        ApiURLs.VIDEO_SHARE = "http://host.invalid/api/video/share/";
        field.setText("alex@example.com, ");
        share.findViewById(R.id.btn_send_video).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error in Connection!!! Try Again...", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
        assertTrue(backend.outbox().isEmpty());
    }

    @After
    public void restoreShareUrl() {
        ApiURLs.VIDEO_SHARE = SHARE_URL;
    }

    private static void tap(ListView list, int position) {
        // getView builds a fresh row for the position. performItemClick passes the position as
        // both position and id, so the screen's item listener runs as it would on a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private ShareVideoActivity openShare(UserListActivity list) {
        SellingActiveVehicleDetailActivity detail = openDetail(list, 0);
        // Intents recorded while the detail opened are cleared, so the next one read is the share
        // screen's.
        shadowOf(detail).clearNextStartedActivities();
        shadowOf(detail).clickMenuItem(R.id.mShare_Video);
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ShareVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The share screen is built from the captured intent, so it gets the extras that the
        // detail put in.
        return Robolectric.buildActivity(ShareVideoActivity.class, started.intent).setup().get();
    }

    /** The device's contacts: rows of contact id, name, kind (email or phone), data row id, value. */
    public static class ContactsProvider extends EmptyContentProvider {
        /**
         * Each row holds the contact id, the display name, the kind ("email" or "phone"), the data
         * row id and the value.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the caller's projection, and every row added below has two
            // values.
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getPath();
            // The contact id is the first selection argument if there is one, otherwise the digits
            // of the selection text, and null when neither exists.
            String contact = args != null ? args[0] : selection == null ? null : selection.replaceAll("\\D", "");
            List<String> seen = new ArrayList<>();
            for (String[] row : rows) {
                // The /contacts path lists each contact once, in first-seen order, with id and
                // name, so Alex's two rows yield one contact.
                if (path.equals("/contacts")) {
                    if (seen.contains(row[0])) continue;
                    seen.add(row[0]);
                    cursor.addRow(new Object[] {row[0], row[1]});
                } else if (row[0].equals(contact) && path.endsWith(row[2].equals("email") ? "/emails" : "/phones")) {
                    cursor.addRow(new Object[] {row[3], row[4]});
                }
            }
            return cursor;
        }
    }
}
