/*
 * Drives the add-vehicle flow against the backend server that AppTestBase starts. Each test logs
 * in, reaches the add-vehicle screen and follows the app from VIN entry to the detail form, the
 * video-script screen or the segment sync service. Server replies arrive asynchronously, so every
 * check that depends on them goes through waitFor or await, which run the main looper until the
 * condition holds. One test points the static ApiURLs.VIDEO_SEGMENTS at an unreachable host, so
 * restoreUrls puts the captured value back after each test.
 */
package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.VolleySingleton;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A vehicle is added by typed or scanned VIN, its detail form posts it; segments sync. */
public class AddVehicleTest extends AppTestBase {

    /**
     * Set when the test instance is built, before any test body changes the static URL, so it
     * holds the configured endpoint.
     */
    private final String videoSegments = ApiURLs.VIDEO_SEGMENTS;

    /**
     * Runs even when a test fails midway, so a failed offline check cannot leave later tests in
     * the same JVM pointed at the unreachable host.
     */
    @After
    public void restoreUrls() {
        ApiURLs.VIDEO_SEGMENTS = videoSegments;
    }

    @Test
    public void typedVinOpensTheDetailFormOrIsRefused() {
        AddVehicleActivity add = addVehicleScreen();
        // Validate with an empty field must raise the alert on the spot, before any request, so
        // the latest dialog is read without waiting.
        add.findViewById(R.id.btn_validate).performClick();
        assertEquals("Please Enter/Scan the VIN Number.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // This VIN differs from the accepted one below only in the ninth character, the
        // check-digit position, so it must be refused.
        validate(add, "1HGCV1F30JA000001");
        // The refusal arrives as a toast after the check runs; peeking then confirms that nothing
        // was started, without consuming the queue.
        waitFor(() -> "Invalid VIN: check digit mismatch.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The corrected VIN passes, and await blocks until the detail form is started with the
        // make, model and year filled in.
        validate(add, "1HGCV1F37JA000001");
        AddVehicleDetailActivity detail = await(AddVehicleDetailActivity.class);
        assertEquals("Honda", text(detail, R.id.et_make));
        assertEquals("Accord", text(detail, R.id.et_model));
        assertEquals("2018", text(detail, R.id.et_year));
    }

    @Test
    public void scannedVinIsShownRescannedAndValidated() {
        AddVehicleActivity add = addVehicleScreen();
        add.findViewById(R.id.btn_scan_vin).performClick();
        // The scanner's initial prompt is kept so the rescan can be checked against it.
        VinScannerActivity scanner = next(VinScannerActivity.class);
        String prompt = text(scanner, R.id.vin_tv);
        // A Code 39 VIN label may carry a leading import mark: 18 characters, the first dropped.
        scanner.handleResult(new Result("I1HGCV1F37JA000001", null, null, BarcodeFormat.CODE_39));
        // 18 characters go in and 17 are shown, so the leading character has been dropped.
        assertEquals("Scanned Vin Code: 1HGCV1F37JA000001", text(scanner, R.id.vin_tv));

        // Rescan resets the screen: both buttons are disabled and the prompt returns to its text
        // from before the first scan.
        scanner.findViewById(R.id.rescan_btn).performClick();
        assertFalse(scanner.findViewById(R.id.vin_validate).isEnabled());
        assertFalse(scanner.findViewById(R.id.rescan_btn).isEnabled());
        assertEquals(prompt, text(scanner, R.id.vin_tv));

        // A 17-character scan is kept as it is, and Validate on the scanner leads to the same
        // detail form as a typed VIN.
        scanner.handleResult(new Result("4T1B11HK3KU000003", null, null, BarcodeFormat.CODE_39));
        scanner.findViewById(R.id.vin_validate).performClick();
        AddVehicleDetailActivity detail = await(AddVehicleDetailActivity.class);
        assertEquals("Toyota", text(detail, R.id.et_make));
        assertEquals("Camry", text(detail, R.id.et_model));
    }

    @Test
    public void detailFormPrefillsTheCrNumberAndPostsTheVehicle() throws Exception {
        AddVehicleActivity add = addVehicleScreen();
        validate(add, "1HGCV1F37JA000001");
        AddVehicleDetailActivity detail = await(AddVehicleDetailActivity.class);
        // The CR number is already filled in from the server before anything is typed.
        assertEquals("NSM-000001-A", text(detail, R.id.et_cr));
        // Finish with no odometer is refused by an alert and posts nothing: no vehicle "6" exists
        // on the backend yet.
        detail.findViewById(R.id.btn_finish).performClick();
        assertEquals("Please fill odometer.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(backend.vehicle("6"));
        TextView odometer = (TextView) detail.findViewById(R.id.et_odometer);
        // Setting the text fires the field's watcher, which regroups the digits, so the field
        // shows "12,345"; the posted "miles" below is still "12345" without the comma.
        odometer.setText("12345");
        assertEquals("12,345", odometer.getText().toString());

        detail.findViewById(R.id.btn_finish).performClick();
        AddVehicleVideoScriptActivity scripts = await(AddVehicleVideoScriptActivity.class);
        JSONObject vehicle = backend.vehicle("6");
        assertEquals("12345", vehicle.getString("miles"));
        assertEquals("NSM-000001-A", vehicle.getString("cr_number"));
        // The stand-in made pre and post videos; only the three pre ones are listed and stored.
        assertEquals(3, scripts.vehicleToAdd.getVideoList().size());
        for (VideoVehicle video : scripts.vehicleToAdd.getVideoList().values()) assertEquals("pre", video.getVideoCategory());
        // The same three segments are stored locally, and Complete stays disabled while nothing
        // has been recorded.
        assertEquals(3, new DbHelper(app).getVehicleSegmentsFromDb().size());
        assertFalse(scripts.findViewById(R.id.complete_btn).isEnabled());
    }

    @Test
    public void businessSegmentsAreStoredAndAnUnknownHostMeansOffline() {
        UserListActivity list = logIn();
        // The lists' loads would clear the flag when they arrive; only the service is wanted here.
        VolleySingleton.getInstance(app).getRequestQueue().cancelAll(request -> true);
        // A host under .invalid never resolves; the service must treat that failure as offline,
        // set the "offline" preference and store no segments.
        ApiURLs.VIDEO_SEGMENTS = "http://host.invalid/api/video";
        runLatest(BusinessVideoSegmentsService.class);
        waitFor(() -> TelmeVik.sharedPreferences.getBoolean("offline", false));
        assertTrue(new DbHelper(app).getVehicleSegmentsFromDb().isEmpty());

        // With the URL restored, the menu's Refresh starts the service again; runLatest passes
        // over any services queued before it.
        ApiURLs.VIDEO_SEGMENTS = videoSegments;
        shadowOf(list).clickMenuItem(R.id.mRefresh);
        runLatest(BusinessVideoSegmentsService.class);
        // Segments are read back in order, so index 0 and index 2 are the first and third segment.
        waitFor(() -> new DbHelper(app).getVehicleSegmentsFromDb().size() == 3);
        List<VideoSegment> segments = new DbHelper(app).getVehicleSegmentsFromDb();
        assertEquals("Walkaround", segments.get(0).getName());
        assertEquals("Engine and Odometer", segments.get(2).getName());
    }
}
