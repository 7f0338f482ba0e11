/*
 * Exercises recording vehicle video segments, keeping them on the device and uploading them, by
 * driving the real screens under Robolectric against the backend object from AppTestBase. Helpers
 * walk from the add-vehicle screen through the VIN check and odometer entry to the segment list.
 * They play the camera's part by writing bytes to the file the capture Uri names and registering a
 * 12-second duration for it. Tests repoint the static ApiURLs to an unknown host or to local
 * servers to force offline and failing uploads, and the real endpoints are restored after each
 * test. Upload outcomes are read from the notification with id 1, waiting videos from DbHelper,
 * and stored bytes from the backend.
 */
package com.telmevik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.sun.net.httpserver.HttpServer;
import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.ApiURLs;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import telmevik.backend.BackendServer;

/** Segments are recorded, kept on the device and uploaded. */
public class RecordUploadTest extends AppTestBase {

    /**
     * Captured when JUnit creates the test instance, before any test body changes ApiURLs, so
     * restoreUrls can put the real endpoints back; the fields are static, so without the restore a
     * repointed URL would leak into later tests.
     */
    private final String checkVin = ApiURLs.CHECK_VIN;
    private final String uploadUrl = ApiURLs.VEHICLE_VIDEO_UPLOAD;
    /**
     * Maps the camera's output Uri back to a real file in record.
     */
    private MediaStoreProvider mediaStore;

    @Before
    public void setUpMediaStore() {
        // Registered under the MediaStore authority so that the EXTRA_OUTPUT Uri the app builds
        // for the capture intent can be resolved to a file.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void restoreUrls() {
        ApiURLs.CHECK_VIN = checkVin;
        ApiURLs.VEHICLE_VIDEO_UPLOAD = uploadUrl;
    }

    @Test
    public void recordedSegmentShowsItsSizeAndLengthAndOffersPlayOrRetake() {
        // 2048 bytes and the 12000 ms duration registered by record are shown as "2048" and "12",
        // so size is the raw byte count and length is in whole seconds.
        AddVehicleVideoScriptActivity scripts = record(newVehicleSegments(), 0, new byte[2048]);
        View row = row(scripts, 0);
        assertEquals("2048", text(row, R.id.segment_size));
        assertEquals("12", text(row, R.id.segment_length));
        // One recorded segment is enough to enable completing, even with the other segments empty.
        assertTrue(scripts.findViewById(R.id.complete_btn).isEnabled());
        row.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Play Video", shadowOf(choice).getItems()[0].toString());
        assertEquals("Retake Video", shadowOf(choice).getItems()[1].toString());
        // Item 0 is Play; the started activity gets the recorded .mp4 as video_url.
        shadowOf(choice).clickOnItem(0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaySingleVideoView.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("video_url").endsWith(".mp4"));
    }

    @Test
    public void completeUploadsEachVideoAndCompletesTheVehicle() throws Exception {
        AddVehicleVideoScriptActivity scripts = newVehicleSegments();
        byte[] first = "first take".getBytes(), second = "second take".getBytes();
        // Positions 0 and 2 are recorded and 1 is left empty, so an uploaded video can be told
        // apart from one that was never taken.
        scripts = record(record(scripts, 0, first), 2, second);
        // Taken before completing so the video ids are at hand once the app has moved on; the
        // order follows segment positions, which the index lookups below rely on.
        List<VideoVehicle> videos = new ArrayList<>(scripts.vehicleToAdd.getVideoList().values());
        scripts.findViewById(R.id.complete_btn).performClick();
        next(UserListActivity.class);
        runLatest(VideoSegmentService.class);
        // The service stops only once the upload has ended.
        assertEquals("Video Upload Complete", notificationText());
        assertArrayEquals(first, backend.storedFile(backend.video(videos.get(0).getVideoId()).getString("key")));
        assertArrayEquals(second, backend.storedFile(backend.video(videos.get(2).getVideoId()).getString("key")));
        // The unrecorded segment's video gets no stored key.
        assertEquals("", backend.video(videos.get(1).getVideoId()).getString("key"));
        // Vehicle "6" is the backend's record for the newly added vehicle: completing marks its
        // videos complete and gives it a thumbnail, and the local queue of waiting videos is
        // emptied.
        assertEquals("1", backend.vehicle("6").getString("videos_complete"));
        assertFalse(backend.vehicle("6").getString("thumbnail").isEmpty());
        assertTrue(new DbHelper(app).getVideoListFromDb().isEmpty());
    }

    @Test
    public void wifiOnlyPreferenceWithoutWifiKeepsTheVideosAndUploadsNothing() throws Exception {
        AddVehicleVideoScriptActivity scripts = record(newVehicleSegments(), 0, new byte[64]);
        String videoId = scripts.vehicleToAdd.getVideoList().get("0").getVideoId();
        // Turns the Wi-Fi-only preference on with Wi-Fi down, so completing must stop at the
        // warning instead of starting an upload.
        requireWifi(false);
        scripts.findViewById(R.id.complete_btn).performClick();
        assertEquals("WiFi connection is required to upload video. Video has been saved on device.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNoService(VideoSegmentService.class);
        // The one recorded video is kept in the database while the backend still holds no key for
        // it.
        assertEquals(1, new DbHelper(app).getVideoListFromDb().size());
        assertEquals("", backend.video(videoId).getString("key"));
    }

    @Test
    public void waitingVideosAreUploadedFromTheMenuOrTheAddScreen() throws Exception {
        AddVehicleVideoScriptActivity scripts = record(newVehicleSegments(), 1, "take".getBytes());
        String videoId = scripts.vehicleToAdd.getVideoList().get("1").getVideoId();
        requireWifi(false);
        scripts.findViewById(R.id.complete_btn).performClick();
        // Confirming the warning leaves the add flow; idling the looper runs what the click
        // posted, so the user list has been started before next reads it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UserListActivity list = next(UserListActivity.class);
        // While a video waits, the list's toolbar shows the Upload item.
        assertTrue(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mUpload).isVisible());

        requireWifi(true);
        shadowOf(list).clickMenuItem(R.id.mCreate_Video);
        AddVehicleActivity add = next(AddVehicleActivity.class);
        // The add screen offers an upload button while videos wait; clicking it starts the service
        // and reopens the list with afterUpload set. startedService drains the started-service
        // queue up to that service.
        View upload = add.findViewById(R.id.btn_video_segment);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        assertNotNull(startedService(VideoSegmentService.class));
        assertTrue(next(UserListActivity.class).getIntent().getBooleanExtra("afterUpload", false));

        // The menu's Upload starts the service again and this run is the one executed; once it
        // completes, the add screen hides its upload button because nothing waits.
        shadowOf(list).clickMenuItem(R.id.mUpload);
        runLatest(VideoSegmentService.class);
        waitFor(() -> "Video Upload Complete".equals(notificationText()));
        assertArrayEquals("take".getBytes(), backend.storedFile(backend.video(videoId).getString("key")));
        shadowOf(list).clickMenuItem(R.id.mCreate_Video);
        assertEquals(View.GONE, next(AddVehicleActivity.class).findViewById(R.id.btn_video_segment).getVisibility());
    }

    @Test
    public void offlineVehicleAndVideosStayOnTheDevice() {
        AddVehicleVideoScriptActivity scripts = offlineSegments();
        // CHECK_VIN points at an unresolvable host, so adding falls back to offline mode: the
        // toast, the vehicle saved locally with its VIN, and segments synced beforehand, position
        // 1 being Interior.
        assertEquals("OFFLINE MODE...", ShadowToast.getTextOfLatestToast());
        assertEquals("1HGCV1F37JA000001", new DbHelper(app).getVehiclesFromDb().get(0).getVin());
        assertEquals("Interior", text(row(scripts, 1), R.id.segment_name));
        scripts = record(scripts, 1, new byte[100]);
        scripts.findViewById(R.id.complete_btn).performClick();
        next(UserListActivity.class);
        // Completing offline starts no upload and keeps the video queued.
        assertNoService(VideoSegmentService.class);
        assertEquals(1, new DbHelper(app).getVideoListFromDb().size());
    }

    @Test
    public void failedUploadListsTheVideosAgain() throws Exception {
        // An upload host that does not hold the signing key of the prepare step refuses the file.
        BackendServer otherHost = BackendServer.start(0);
        ApiURLs.VEHICLE_VIDEO_UPLOAD = otherHost.uploadUrl();
        // A network's sign-in page answers any request with 200 and a page that is not JSON.
        HttpServer signInPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the whole request body before answering, then sends the page with its exact length
        // and closes the exchange.
        signInPage.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] page = "<html>Sign in to use this network.</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        signInPage.start();
        // Both servers are stopped in finally, so a failed assertion leaves no port bound.
        try {
            AddVehicleVideoScriptActivity scripts = record(newVehicleSegments(), 0, new byte[32]);
            String videoId = scripts.vehicleToAdd.getVideoList().get("0").getVideoId();
            scripts.findViewById(R.id.complete_btn).performClick();
            UserListActivity list = next(UserListActivity.class);
            runLatest(VideoSegmentService.class);
            // The refused upload is reported, the video stays queued, and the main backend keeps
            // an empty key for it.
            waitFor(() -> "Error uploading video file: 0".equals(notificationText()));
            assertEquals(1, new DbHelper(app).getVideoListFromDb().size());
            assertEquals("", backend.video(videoId).getString("key"));

            // The port was asked for as 0, so getAddress().getPort() supplies the one actually
            // bound.
            ApiURLs.VEHICLE_VIDEO_UPLOAD = "http://127.0.0.1:" + signInPage.getAddress().getPort() + "/";
            shadowOf(list).clickMenuItem(R.id.mUpload);
            runLatest(VideoSegmentService.class);
            // A 200 answer whose body is not JSON is reported as a failure, and both the queued
            // record and its file on disk remain.
            assertEquals("Video Upload failed: video json", notificationText());
            List<VideoVehicle> waiting = new DbHelper(app).getVideoListFromDb();
            assertEquals(1, waiting.size());
            assertTrue(new File(waiting.get(0).getFilePath()).exists());
        } finally {
            otherHost.stop();
            signInPage.stop(0);
        }
    }

    @Test
    public void prepareRefusesAVideoRecordedOfflineAndKeepsItWaiting() {
        AddVehicleVideoScriptActivity scripts = record(offlineSegments(), 0, new byte[100]);
        scripts.findViewById(R.id.complete_btn).performClick();
        UserListActivity list = next(UserListActivity.class);
        // Back online, the local video's id ("-1") is unknown to the server.
        ApiURLs.CHECK_VIN = checkVin;
        shadowOf(list).clickMenuItem(R.id.mUpload);
        runLatest(VideoSegmentService.class);
        // The prepare step refuses it, and the video stays queued under its local id.
        waitFor(() -> "Error preparing video upload.".equals(notificationText()));
        assertEquals("-1", new DbHelper(app).getVideoListFromDb().get(0).getVideoId());
    }

    @Test
    public void gpsServiceStoresThePlatformsLastKnownFix() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given a last known fix stamped with the current time.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9612);
        fix.setLongitude(-82.9988);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Adding a vehicle online is what starts GPSService here; runLatest runs it and returns
        // the instance.
        newVehicleSegments();
        GPSService gps = runLatest(GPSService.class);
        // The client connects after the service has handled its intent.
        waitFor(() -> TelmeVik.sharedPreferences.getString("latitude", "").equals("39.9612"));
        assertEquals("-82.9988", TelmeVik.sharedPreferences.getString("longitude", ""));
        // Reads the private client by reflection to check that it is disconnected once the fix is
        // stored.
        Field client = GPSService.class.getDeclaredField("mGoogleApiClient");
        client.setAccessible(true);
        assertFalse(((GoogleApiClient) client.get(gps)).isConnected());
    }

    /**
     * Drains every started service and fails on any of the given type; this consumes the queue, so
     * later lookups see only services started afterwards.
     */
    private void assertNoService(Class<?> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(type.getName().equals(i.getComponent().getClassName()));
        }
    }

    /**
     * Needs a User_Preference JSON record already saved, since parsing an empty string throws. The
     * preference is set to "true" in both cases, so only the Wi-Fi state differs. commit writes
     * synchronously, so the app reads the new value at once. The Wi-Fi NetworkInfo is then marked
     * connected or disconnected, with both of its state fields agreeing.
     */
    private void requireWifi(boolean connected) throws Exception {
        JSONObject preference = new JSONObject(TelmeVik.sharedPreferences.getString("User_Preference", ""));
        TelmeVik.sharedPreferences.edit().putString("User_Preference", preference.put("video_transfer_wifi", "true").toString()).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    // ---------------------------------------------------------------- driving the app

    /** Adds the seed Accord online, with the user's preferences synced, and returns its segment list. */
    private AddVehicleVideoScriptActivity newVehicleSegments() {
        return segmentsFor(addVehicleScreen());
    }

    /** Syncs the business's segments, then adds the Accord while the VIN check's host is unknown. */
    private AddVehicleVideoScriptActivity offlineSegments() {
        // The three segments are synced and awaited before the VIN host is broken, so the offline
        // flow finds them in the database; the toast log is reset so the offline toast is the
        // latest one read.
        UserListActivity list = logIn();
        runLatest(BusinessVideoSegmentsService.class);
        waitFor(() -> new DbHelper(app).getVehicleSegmentsFromDb().size() == 3);
        ApiURLs.CHECK_VIN = "http://host.invalid/api/vehicle/vin/";
        ShadowToast.reset();
        shadowOf(list).clickMenuItem(R.id.mCreate_Video);
        return segmentsFor(next(AddVehicleActivity.class));
    }

    private AddVehicleVideoScriptActivity segmentsFor(AddVehicleActivity add) {
        // Validates the seed VIN, enters odometer 12345 on the detail screen and finishes, then
        // waits for the segment list.
        validate(add, "1HGCV1F37JA000001");
        AddVehicleDetailActivity detail = await(AddVehicleDetailActivity.class);
        ((TextView) detail.findViewById(R.id.et_odometer)).setText("12345");
        detail.findViewById(R.id.btn_finish).performClick();
        return await(AddVehicleVideoScriptActivity.class);
    }

    /** Records the segment as the camera app would and returns the list the app reopens. */
    private AddVehicleVideoScriptActivity record(AddVehicleVideoScriptActivity scripts, int position, byte[] bytes) {
        row(scripts, position).performClick();
        AddVehicleVideo script = next(AddVehicleVideo.class);
        script.findViewById(R.id.record_button).performClick();
        AddVehicleRecord record = next(AddVehicleRecord.class);
        // The recording screen launches the camera with ACTION_VIDEO_CAPTURE, and its output Uri
        // must resolve to a file in a folder named TelmeVik.
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File file = mediaStore.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals("TelmeVik", file.getParentFile().getName());
        try {
            // Writing the bytes plays the camera's part; an IOException becomes an AssertionError
            // because the helper declares no checked exceptions.
            Files.write(file.toPath(), bytes);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Registers 12000 ms for the file's path so the app's duration read finds it; RESULT_OK is
        // then delivered to the recording screen, which reopens the segment list.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, new Intent());
        return next(AddVehicleVideoScriptActivity.class);
    }

    private View row(AddVehicleVideoScriptActivity scripts, int position) {
        RecyclerView list = (RecyclerView) scripts.findViewById(R.id.video_segment_list);
        // A RecyclerView has no view holders until it is measured and laid out; an exact 480 by
        // 1600 pass binds the rows, and a position outside the laid-out area would return null
        // here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Drains started services until one of the type is found and returns it, or returns null once
     * the queue is empty; services before the match are consumed.
     */
    private Intent startedService(Class<?> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private String notificationText() {
        // Upload notices use notification id 1; null is returned while none is posted, so waitFor
        // can poll until the text appears.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
