/*
 * Checks, without driving any screen, the rules the app's screens and services use. These cover
 * preference parsing with its defaults and clamps, price parsing and video-size sums, the
 * seller-listing and saved-search parsers, sales-hour minimums, segment categories and request
 * headers. Listing data is taken from vehicles held by the backend object of AppTestBase, and the
 * video helper builds queue entries that differ only in id, file name and size.
 */
package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telmevik.android.models.SavedSearchItem;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VehicleListing;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.SessionPreferences;
import com.telmevik.android.utilities.Utilities;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the screens and services rest on, one method per class of rules. */
public class RulesTest extends AppTestBase {

    @Test
    public void sessionPreferencesFallBackAndClamp() {
        String prefs = "{\"video_transfer_wifi\":\"true\",\"video_quality\":\"720\",\"cr_prefix\":\"NSM\","
                + "\"cr_postfix\":\"A\",\"min_sales_length\":\"-3\",\"sales_length\":\"48\"}";
        assertTrue(SessionPreferences.getWifiRequired(prefs));
        assertEquals("720", SessionPreferences.getVideoQuality(prefs));
        assertEquals("NSM-A", SessionPreferences.getCrPrefix(prefs) + "-" + SessionPreferences.getCrPostfix(prefs));
        // min_sales_length "-3" is clamped up to 1, while sales_length "48" is kept as it is.
        assertEquals(1, SessionPreferences.getMinSalesLength(prefs));
        assertEquals(48, SessionPreferences.getDefaultSalesLength(prefs));
        // Only the exact string "true" turns Wi-Fi-only on, so "yes" does not. An empty quality
        // falls back to "240", and a zero sales length rises to 1.
        assertFalse(SessionPreferences.getWifiRequired("{\"video_transfer_wifi\":\"yes\"}"));
        assertEquals("240", SessionPreferences.getVideoQuality("{\"video_quality\":\"\"}"));
        assertEquals(1, SessionPreferences.getDefaultSalesLength("{\"sales_length\":\"0\"}"));
        // No record yet, or a malformed one: the defaults.
        for (String none : new String[] {"", "{not json", "{}"}) {
            assertFalse(SessionPreferences.getWifiRequired(none));
            assertEquals("240", SessionPreferences.getVideoQuality(none));
            // The prefix and postfix are both empty in every one of these cases.
            assertEquals("", SessionPreferences.getCrPrefix(none) + SessionPreferences.getCrPostfix(none));
            assertEquals(1, SessionPreferences.getMinSalesLength(none));
            assertEquals(1, SessionPreferences.getDefaultSalesLength(none));
        }
    }

    @Test
    public void utilitiesConvertPricesAndSumVideoLists() {
        assertEquals(12500, Utilities.convertPriceToInteger("$12,500"));
        // The sign is dropped, so "-$1,250" gives 1250; spaces are stripped too, so " 1 000" gives
        // 1000.
        assertEquals(1250, Utilities.convertPriceToInteger("-$1,250"));
        assertEquals(1000, Utilities.convertPriceToInteger(" 1 000"));
        // 3,000,000,000 is above the int maximum of 2,147,483,647, so the int parser returns 0
        // while the long parser returns the full value; null and "n/a" both give 0.
        assertEquals(0, Utilities.convertPriceToInteger("$3,000,000,000"));
        assertEquals(3000000000L, Utilities.convertPriceToLong("$3,000,000,000"));
        assertEquals(0, Utilities.convertPriceToInteger(null) + Utilities.convertPriceToLong("n/a"));

        LinkedHashMap<String, VideoVehicle> videos = new LinkedHashMap<>();
        assertEquals(0L, Utilities.getTotalVideoSizeFromList(videos));
        videos.put("0", video("21", "3000000000"));
        videos.put("1", video("22", "2048"));
        // Sizes are summed as longs: 3000000000 + 2048 = 3000002048, which an int sum would
        // overflow. An empty map sums to 0.
        assertEquals(3000002048L, Utilities.getTotalVideoSizeFromList(videos));
        // A key lookup returns the stored instance itself; a missing key returns an empty
        // VideoVehicle with a null id rather than null.
        assertSame(videos.get("1"), Utilities.getVideoVehicleFromList(videos, "1"));
        VideoVehicle missing = Utilities.getVideoVehicleFromList(videos, "7");
        assertNull(missing.getVideoId());
    }

    @Test
    public void vehicleListingParsesTheSellerListAndKeepsWhatPrecedesAFault() throws Exception {
        JSONObject accord = backend.vehicle("1");
        JSONObject civic = backend.vehicle("3");
        List<SellingActiveCar> shown = new ArrayList<>();
        shown.add(new SellingActiveCar());
        // The record may come as an array or as an array encoded in a string.
        String response = new JSONObject().put("record", new JSONArray().put(accord).put(civic).toString()).toString();
        // setListing fills and returns the list it is given, so the one placeholder is replaced by
        // the two parsed cars.
        List<SellingActiveCar> cars = new VehicleListing().setListing(shown, response);
        assertSame(shown, cars);
        assertEquals(2, cars.size());
        SellingActiveCar car = cars.get(0);
        // Fields are given in order: id, year, make, model, odometer, sales hours, hours number,
        // high bid, bid count and pickup city. Image URLs end with the thumbnail path, and an
        // absent post image reads as empty.
        assertEquals("1 2018 Honda Accord 42150 24 24 15100 4 Columbus",
                car.getId() + " " + car.getYear() + " " + car.getMake() + " " + car.getModel() + " " + car.getOdometer()
                + " " + car.getSalesHour() + " " + car.getSalesHourNumber() + " " + car.getHighBid() + " "
                + car.getNumberOfBids() + " " + car.getPreCity());
        assertTrue(car.getImagePreURL().endsWith("thumbs/1-pre.png"));
        assertEquals("", car.getImagePostURL());
        assertEquals("2024-05-02 14:10:00", car.getAuctionDate());
        car = cars.get(1);
        // The second car has 0 sales hours but 24 as its hours number, and its notes are read.
        assertEquals("0 24 Sold to Lakeview.", car.getSalesHour() + " " + car.getSalesHourNumber() + " " + car.getNotes());
        assertTrue(car.getImagePostURL().endsWith("thumbs/3-post.png"));

        JSONObject camry = backend.vehicle("2");
        // Without notes, the middle record is a fault: parsing keeps only the record before it,
        // drops the rest and leaves 1 car in the list it was passed.
        camry.remove("notes");
        response = new JSONObject().put("record", new JSONArray().put(accord).put(camry).put(civic)).toString();
        cars = new VehicleListing().setListing(cars, response);
        assertEquals(1, cars.size());
        assertEquals("1", cars.get(0).getId());
        // An error status, or a null response with a null list, yields an empty list rather than
        // null.
        assertTrue(new VehicleListing().setListing(null, "{\"status\":\"false\",\"message\":\"not found\"}").isEmpty());
        assertTrue(new VehicleListing().setListing(null, null).isEmpty());
    }

    @Test
    public void savedSearchesSkipEntriesThatAreNotObjects() throws Exception {
        JSONArray array = new JSONArray("[{\"saved_search_id\":5,\"description\":\"Hondas\"}, \"x\", 3,"
                + " {\"saved_search_id\":\"7\",\"description\":\"Trucks\"}]");
        // "x" and 3 are skipped; ids are read from the number 5 and from the string "7" alike.
        ArrayList<SavedSearchItem> items = SavedSearchItem.fromJson(array);
        assertEquals(2, items.size());
        assertEquals("5 Hondas 7 Trucks", items.get(0).getSearchId() + " " + items.get(0).getDescription() + " "
                + items.get(1).getSearchId() + " " + items.get(1).getDescription());
    }

    @Test
    public void salesHoursAreRaisedToTheMinimum() {
        SellingActiveCar car = new SellingActiveCar();
        // The number form returns the stored value raised to the minimum: a new car's default "1"
        // becomes "3" with minimum 3, and a stored "2" becomes "4" with minimum 4.
        assertEquals("3", car.getSalesHourNumber(3));
        assertEquals("1", car.getSalesHourNumber());
        assertEquals("1", car.getSalesHour(1));
        car.setSalesHourNumber("2");
        assertEquals("4", car.getSalesHourNumber(4));
        assertEquals("2", car.getSalesHourNumber());
        // Setting with a minimum stores the raised value: 6 over 4 stays 6, and an empty value is
        // stored as the minimum itself, 3.
        car.setSalesHourNumber("6", 4);
        assertEquals("6", car.getSalesHourNumber());
        car.setSalesHourNumber("", 3);
        assertEquals("3", car.getSalesHourNumber());
        car.setSalesHour("48");
        // Sales hours of 48 are kept against a minimum of 24 but raised to 72 against a minimum of
        // 72.
        assertEquals("48", car.getSalesHour(24));
        assertEquals("72", car.getSalesHour(72));
    }

    @Test
    public void videoSegmentCategoriesMapPickupAndDelivery() {
        // "pickup" maps to "pre" and "delivered" to "post", while the four-argument form defaults
        // to "pre". An unrecorded segment's video id is its fourth argument with a minus sign, so
        // "3" gives "-3".
        assertEquals("pre", new VideoSegment("1", "Walkaround", "Walk.", "3", "pickup").getVideoCategory());
        assertEquals("-3", new VideoSegment("1", "Walkaround", "Walk.", "3", "pickup").getVideoId());
        assertEquals("post", new VideoSegment("9", "Walkaround", "Walk.", "12", "4096", "/v.mp4", "1", "k", true,
                "delivered").getVideoCategory());
        assertEquals("pre", new VideoSegment("9", "Walkaround", "12", "4096", "http://v", "pickup").getVideoCategory());
        assertEquals("pre", new VideoSegment("1", "Walkaround", "Walk.", "3").getVideoCategory());
    }

    @Test
    public void requestHeadersCarryIdentityInAFreshMap() {
        HashMap<String, String> first = HttpRequestHeader.SetHeader("1", "2", "tok", "dev");
        // JSON headers carry the four identity values and Connection close.
        assertEquals("application/json; charset=utf-8", first.get("Content-Type"));
        assertEquals("1 2 tok dev close", first.get("X-Business-Id") + " " + first.get("X-User-Id") + " "
                + first.get("X-User-Token") + " " + first.get("X-Device-Token") + " " + first.get("Connection"));
        first.put("X-User-Id", "9");
        HashMap<String, String> second = HttpRequestHeader.SetHeader("1", "2", "", "");
        // Each call builds a fresh map, so changing one returned map leaves the next call's map
        // untouched.
        assertNotSame(first, second);
        assertEquals("2", second.get("X-User-Id"));
        // The string variant sends text/plain, adds an Accepts header and keeps the identity
        // values.
        HashMap<String, String> plain = HttpRequestHeader.SetStringHeader("3", "4", "", "");
        assertEquals("text/plain; charset=utf-8 text/plain 3 4", plain.get("Content-Type") + " " + plain.get("Accepts")
                + " " + plain.get("X-Business-Id") + " " + plain.get("X-User-Id"));
    }

    /**
     * Builds a pre-category video entry in which only the id, its .mp4 file name and the size
     * vary.
     */
    private static VideoVehicle video(String id, String size) {
        return new VideoVehicle(id, "1", "6", id + ".mp4", size, "12", "", "", "pre", "1", "1", "Walkaround", "Walk.", "1");
    }
}
