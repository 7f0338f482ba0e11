/*
 * Drives the selling adapters and the bids adapter inside a real RecyclerView under Robolectric.
 * The lists they show are parsed from the backend's JSON. The tests check row text, the toasts
 * from long-pressing the status dots, the detail intent a click starts, rebinding after the list
 * is swapped, and the bid PIN flow against the backend's awarded flag. Each test builds a list
 * with recycler, then bind sets an adapter and lays the list out at a fixed size so every row is
 * attached; rows are then read with getChildAt. backend, text, waitFor and waitForImages are
 * inherited from AppTestBase.
 */
package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevik.android.adapters.SellingActiveAdapter;
import com.telmevik.android.adapters.SellingArchiveAdapter;
import com.telmevik.android.adapters.SellingBidsAdapter;
import com.telmevik.android.adapters.SellingPendingAdapter;
import com.telmevik.android.adapters.SellingViewPagerAdapter;
import com.telmevik.android.adapters.UserListActiveAdapter;
import com.telmevik.android.adapters.UserListArchiveAdapter;
import com.telmevik.android.models.BidListing;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VehicleBid;
import com.telmevik.android.models.VehicleListing;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.util.DotStrings;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The selling lists and the bids, bound in a RecyclerView as any caller would. */
public class SellingAdaptersTest extends AppTestBase {

    @Test
    public void sellingListsShowRowsExplainDotsAndOpenTheDetail() throws Exception {
        // setListing gets null as its first argument and the raw JSON that fetch reads from the
        // active-listing URL with "1" appended; the archive list is read the same way.
        List<SellingActiveCar> active = new VehicleListing().setListing(null, fetch(ApiURLs.SELLING_VEHICLE_ACTIVE + "1"));
        List<SellingActiveCar> archive = new VehicleListing().setListing(null, fetch(ApiURLs.SELLING_VEHICLE_ARCHIVE + "1"));
        // A bare Activity is enough here: it gives the adapters a context, and its shadow records
        // the intent a row click starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = recycler(activity);

        // Two active cars give two rows, with the Accord in row 0. The high-bid field joins the
        // top bid and the bid count, so 15100 with 4 bids reads "15100 (4)".
        View row = bind(list, new SellingActiveAdapter(active), 2).getChildAt(0);
        assertEquals("2018 Honda Accord", text(row, R.id.tv_ymm));
        assertEquals("2024-05-02 14:10:00", text(row, R.id.bid_date_tv));
        assertEquals("15100 (4)", text(row, R.id.high_bid_tv));
        assertEquals("42150", text(row, R.id.tv_miles));
        assertEquals("24", text(row, R.id.tv_timeleft));
        assertEquals("1", text(row, R.id.dot_green));
        assertEquals("0", text(row, R.id.dot_yellow));
        // performLongClick must return true, meaning the dot consumed the press, and the latest
        // toast must be the DotStrings text for that dot.
        assertToastOnLongPress(row, R.id.dot_yellow, DotStrings.seller_active_yellow_dot);
        // Row 1 holds the second car, whose id is "2".
        assertOpensDetail(activity, list.getChildAt(1), "2");

        // The pending adapter takes the same list, so its row 1 is also the Camry with id 2.
        row = bind(list, new SellingPendingAdapter(active), 2).getChildAt(1);
        assertEquals("2019 Toyota Camry", text(row, R.id.tv_ymm));
        assertEquals("18250 (2)", text(row, R.id.high_bid_tv));
        assertToastOnLongPress(row, R.id.dot_black, DotStrings.seller_pending_black_dot);
        assertOpensDetail(activity, row, "2");

        // The archive list holds one car, the Civic, with id 3.
        row = bind(list, new SellingArchiveAdapter(archive), 1).getChildAt(0);
        assertEquals("2019 Honda Civic", text(row, R.id.tv_ymm));
        assertEquals("18800", text(row, R.id.tv_miles));
        assertEquals("2024-04-20 11:30:00", text(row, R.id.bid_date_tv));
        assertToastOnLongPress(row, R.id.dot_green, DotStrings.seller_archive_green_dot);
        assertOpensDetail(activity, row, "3");

        // The tab adapter needs a support FragmentManager, so it gets a FragmentActivity host
        // instead of the bare Activity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SellingViewPagerAdapter tabs = new SellingViewPagerAdapter(host.getSupportFragmentManager());
        assertEquals(3, tabs.getCount());
        assertEquals("Active Pending Archive", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1) + " " + tabs.getPageTitle(2));
        // The three titles map onto two fragment classes: tab 0 gets the active list, and both
        // Pending and Archive get the archive fragment.
        assertTrue(tabs.getItem(0) instanceof UserListActiveFragment);
        assertTrue(tabs.getItem(1) instanceof UserListArchiveFragment);
        assertTrue(tabs.getItem(2) instanceof UserListArchiveFragment);
    }

    @Test
    public void reboundRowsOpenTheNewListsCarAndDropTheOldImage() throws Exception {
        List<SellingActiveCar> cars = new VehicleListing().setListing(null, fetch(ApiURLs.SELLING_VEHICLE_ACTIVE + "1"));
        // Only the copy is reversed, so the adapter's own list keeps its bound order until setCars
        // hands over the new one.
        List<SellingActiveCar> swapped = new ArrayList<>(cars);
        Collections.reverse(swapped); // the Camry, which has no image, comes first
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = recycler(activity);

        SellingActiveAdapter active = new SellingActiveAdapter(cars);
        // The last argument tells assertRebound whether the row has a car image to check; the two
        // user-list adapters are checked without one.
        assertRebound(activity, list, active, () -> active.setCars(swapped), true);
        SellingPendingAdapter pending = new SellingPendingAdapter(cars);
        assertRebound(activity, list, pending, () -> pending.setCars(swapped), true);
        SellingArchiveAdapter archive = new SellingArchiveAdapter(cars);
        assertRebound(activity, list, archive, () -> archive.setCars(swapped), true);
        UserListActiveAdapter userActive = new UserListActiveAdapter(cars, "1", "1");
        assertRebound(activity, list, userActive, () -> userActive.setCars(swapped), false);
        UserListArchiveAdapter userArchive = new UserListArchiveAdapter(cars);
        assertRebound(activity, list, userArchive, () -> userArchive.setCars(swapped), false);
    }

    @Test
    public void bidsShowOwnAndCompanyColoursAndAcceptOnlyWithTheRightPin() throws Exception {
        // The ids LoginActivity stores for the seed user; the award request sends them as headers.
        TelmeVik.sharedPreferences.edit().putString("business_id", "1").putString("user_id", "1").commit();
        // BidListing turns the JSON array from backend.bids("1", "1") into VehicleBid objects.
        List<VehicleBid> bids = BidListing.getBidListFromJsonArray(backend.bids("1", "1"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter gets the activity, which hosts its dialogs and toasts, then the bids, true
        // and "1"; bind checks that four rows appear.
        RecyclerView list = bind(recycler(activity), new SellingBidsAdapter(activity, bids, true, "1"), 4);

        // Highest first: user 4 (another company), user 3 (another company), user 2 (same company), user 1.
        assertEquals("15100", text(list.getChildAt(0), R.id.bid_value));
        assertEquals("Cincinnati, OH", text(list.getChildAt(0), R.id.bid_city));
        // Row 2, the same-company bid, and row 3, the user's own bid, each get a distinct colour.
        // The own bid's colour is applied to both the value and the city.
        assertEquals(Color.parseColor("#277cb7"), color(list.getChildAt(2), R.id.bid_value));
        assertEquals(Color.parseColor("#ff00af64"), color(list.getChildAt(3), R.id.bid_value));
        assertEquals(Color.parseColor("#ff00af64"), color(list.getChildAt(3), R.id.bid_city));

        // An empty PIN is rejected before any request: a toast appears and the dialog stays open,
        // so it is dismissed by hand before the next attempt.
        Dialog pin = openPinDialog(list.getChildAt(0));
        pin.findViewById(R.id.submit_button).performClick();
        assertEquals("Please enter the PIN Code.", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        pin.dismiss();

        // A wrong PIN goes to the server. Its toast arrives later, hence waitFor, and bid 4 stays
        // at "0".
        submitPin(openPinDialog(list.getChildAt(0)), "1111");
        waitFor(() -> "Invalid PIN Code.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", award("4"));

        // The right PIN awards bid 4, the top bid in row 0, and the backend's flag becomes "1".
        submitPin(openPinDialog(list.getChildAt(0)), "2468");
        waitFor(() -> "Bid accepted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", award("4"));
        // After the award, a fresh layout must hide the accept button on every row, not only on
        // the accepted one.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.accept_bid).getVisibility());
        }

        // Reordered, the rows that showed the flagged bids show plain ones, which stay plain.
        int plain = color(list.getChildAt(0), R.id.bid_value);
        // The adapter's own list is reversed and then notified. This puts plain bids into the rows
        // that showed coloured ones, so a rebind must reset the colour rather than keep the
        // earlier bid's.
        Collections.reverse(bids);
        list.getAdapter().notifyDataSetChanged();
        layOut(list);
        assertEquals(plain, color(list.getChildAt(2), R.id.bid_value));
        assertEquals(plain, color(list.getChildAt(3), R.id.bid_city));
    }

    /** GETs a URL with the seed user's identity headers, as the list fragments send them. */
    private static String fetch(String url) throws Exception {
        // Opens a GET on the URL and reads the whole body as UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each header that HttpRequestHeader.SetHeader builds from "1", "1" and two empty strings
        // is copied onto the request.
        for (Map.Entry<String, String> header : HttpRequestHeader.SetHeader("1", "1", "", "").entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // try-with-resources closes the stream. An error status makes getInputStream throw, which
        // fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static RecyclerView recycler(Activity activity) {
        RecyclerView list = new RecyclerView(activity);
        // A RecyclerView with no layout manager lays out no children, so one is set before the
        // list becomes the activity's content.
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        return list;
    }

    /**
     * Setting a new adapter on the same list drops the previous adapter's rows. The count check
     * confirms that the layout attached every item.
     */
    private static RecyclerView bind(RecyclerView list, RecyclerView.Adapter<?> adapter, int rows) {
        list.setAdapter(adapter);
        layOut(list);
        assertEquals(rows, list.getChildCount());
        return list;
    }

    private static void layOut(RecyclerView list) {
        // Measuring and laying out by hand makes the children exist at once. 4000 pixels of height
        // is enough to attach every row of these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    /** Binds the Accord and the Camry, swaps in the Camry first, and checks the first row as rebound. */
    private static void assertRebound(Activity activity, RecyclerView list, RecyclerView.Adapter<?> adapter,
                                      Runnable setCars, boolean image) {
        // Row 0 first shows the Accord, and its image is allowed to finish loading. This lets the
        // test see whether the rebound row drops the loaded image.
        bind(list, adapter, 2);
        if (image) waitForImages((ImageView) list.getChildAt(0).findViewById(R.id.car_imageview));
        setCars.run();
        adapter.notifyDataSetChanged();
        layOut(list);
        // The Camry has no image, so the ImageView of the rebound row must hold no drawable.
        if (image) assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.car_imageview)).getDrawable());
        // Row 0 now holds the Camry, id 2, so the click must use the new list rather than the car
        // bound first.
        assertOpensDetail(activity, list.getChildAt(0), "2");
    }

    private static void assertToastOnLongPress(View row, int dot, String expected) {
        assertTrue(row.findViewById(dot).performLongClick());
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static void assertOpensDetail(Activity activity, View row, String vehicleId) {
        row.performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // that this click caused; the car travels as a Serializable extra under "car".
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SellingActiveVehicleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(vehicleId, ((SellingActiveCar) intent.getSerializableExtra("car")).getId());
    }

    private static int color(View row, int id) {
        // getCurrentTextColor gives the resolved int colour, which can be compared directly with
        // Color.parseColor.
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private static Dialog openPinDialog(View row) {
        row.findViewById(R.id.accept_bid).performClick();
        // ShadowDialog.getLatestDialog returns the dialog that the accept button has just shown.
        return ShadowDialog.getLatestDialog();
    }

    private static void submitPin(Dialog dialog, String pin) {
        ((TextView) dialog.findViewById(R.id.pin_edittext)).setText(pin);
        dialog.findViewById(R.id.submit_button).performClick();
    }

    /** The awarded flag of a bid on vehicle 1 as the stand-in holds it. */
    private static String award(String bidId) throws Exception {
        // The bid array is read fresh on each pass, so the value returned is the current awarded
        // flag.
        for (int i = 0; i < backend.bids("1").length(); i++) {
            JSONObject bid = backend.bids("1").getJSONObject(i);
            if (bid.getString("bid_id").equals(bidId)) return bid.getString("awarded");
        }
        // An unknown bid id fails the test instead of returning a default.
        throw new AssertionError("no bid " + bidId);
    }
}
