/*
 * Covers the vehicle detail's play and retake paths against the backend server. Play fetches the
 * uploaded segments into a dialog: an item starts PlaySingleVideoView, and the negative button
 * starts PlayAllVideoView with the whole list. Retake opens RetakeVehicleVideoActivity, where each
 * row records through RetakeVehicleVideo and the camera. The camera is simulated with
 * MediaStoreProvider's file path and ShadowMediaMetadataRetriever's duration. Complete either
 * starts VideoSegmentService or, when Wi-Fi is required and absent, leaves the video queued
 * locally.
 */
package com.telmevik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.util.ShowVideoPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Play and retake, from the vehicle detail. */
@Config(qualifiers = "w480dp-h1000dp")
public class PlayRetakeTest extends AppTestBase {

    @Test
    public void playListsUploadedPreSegmentsAndPlaysOneOrAllInTurn() throws Exception {
        // Row 0 of the Active tab, opened with the login's services, activities and dialogs
        // cleared.
        SellingActiveVehicleDetailActivity detail = openDetailWithNothingPending(logIn(), 0);
        detail.findViewById(R.id.btn_pre_play).performClick();
        // The list dialog appears only after the segment request returns; there is one title per
        // pre segment, Walkaround first.
        AlertDialog list = videoListDialog();
        String base = backend.filesUrl();
        assertEquals(3, shadowOf(list).getItems().length);
        assertEquals("Walkaround", shadowOf(list).getItems()[0]);

        // Item 1 plays only that segment: its URL is the backend files address plus the stored key
        // of video "2".
        shadowOf(list).clickOnItem(1);
        ShadowActivity.IntentForResult single = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PlaySingleVideoView.class.getName(), single.intent.getComponent().getClassName());
        String url = single.intent.getStringExtra("video_url");
        assertEquals(base + backend.video("2").getString("key"), url);
        // Built from the intent as it was sent, the player sets that URL on its VideoView and
        // finishes when playback completes.
        PlaySingleVideoView player = Robolectric.buildActivity(PlaySingleVideoView.class, single.intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(url, shadowOf(video).getVideoURIString());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        // The negative button plays all; that start goes through the main looper, hence the idle
        // before the started intent is read.
        videoListDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult all = shadowOf(detail).getNextStartedActivityForResult();
        List<VideoSegment> segments = (List<VideoSegment>) all.intent.getSerializableExtra("video_list");
        PlayAllVideoView playAll = Robolectric.buildActivity(PlayAllVideoView.class, all.intent).setup().get();
        video = (VideoView) playAll.findViewById(R.id.video_view);
        // Each completion moves the view to the next segment's URL, so three completions walk the
        // whole list and the last one finishes the activity.
        for (int i = 0; i < 3; i++) {
            assertEquals(segments.get(i).getVideoUrl(), shadowOf(video).getVideoURIString());
            assertTrue(shadowOf(video).getVideoURIString().startsWith(base));
            shadowOf(video).getOnCompletionListener().onCompletion(null);
        }
        assertTrue(playAll.isFinishing());
    }

    @Test
    public void menuPlayOnACarWithNothingUploadedSaysSo() {
        // Row 1 has no uploaded pre video, so the menu's Play answers with a toast and starts no
        // player.
        SellingActiveVehicleDetailActivity detail = openDetailWithNothingPending(logIn(), 1);
        shadowOf(detail).clickMenuItem(R.id.mPlay_Video);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No PRE video segments have been uploaded.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).peekNextStartedActivityForResult());
    }

    @Test
    public void showVideoPlayerPlaysTheUploadedVideosOfAnyCallersCar() throws Exception {
        // ShowVideoPlayer needs only a car id and a calling activity; its starts go through plain
        // startActivity, so they are read from the application rather than as for-result starts.
        UserListActivity caller = logIn();
        SellingActiveCar car = new SellingActiveCar();
        car.setId("1");
        ShowVideoPlayer player = new ShowVideoPlayer();
        player.setValues(car, "1", "1", caller);
        player.showVideoList();
        AlertDialog list = videoListDialog();
        assertEquals("Interior", shadowOf(list).getItems()[1]);
        shadowOf(list).clickOnItem(1);
        Intent single = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaySingleVideoView.class.getName(), single.getComponent().getClassName());
        assertEquals(backend.filesUrl() + backend.video("2").getString("key"), single.getStringExtra("video_url"));

        videoListDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent all = shadowOf(app).getNextStartedActivity();
        List<VideoSegment> segments = (List<VideoSegment>) all.getSerializableExtra("video_list");
        assertEquals(3, segments.size());
        // Play-all's second entry carries the same URL as the single-play intent, so both paths
        // build URLs the same way.
        assertEquals(single.getStringExtra("video_url"), segments.get(1).getVideoUrl());
    }

    @Test
    public void retakeRecordsASegmentAndUploadsIt() throws Exception {
        // Row 1 is the car that is stored as vehicle "2" on the backend and shown as "2019 Toyota
        // Camry".
        SellingActiveVehicleDetailActivity detail = openDetailWithNothingPending(logIn(), 1);
        detail.findViewById(R.id.btn_pre_record).performClick();
        ShadowActivity.IntentForResult toList = startedForResult(detail, RetakeVehicleVideoActivity.class);
        RetakeVehicleVideoActivity retakes = Robolectric.buildActivity(RetakeVehicleVideoActivity.class, toList.intent).setup().get();
        RecyclerView rows = (RecyclerView) retakes.findViewById(R.id.video_segment_list);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Location must be on before a row can be recorded, as the next test shows.
        setLocation(true);
        byte[] bytes = "retaken walkaround".getBytes(StandardCharsets.UTF_8);
        // "retaken walkaround" is 18 bytes; the row shows that file size and the length in whole
        // seconds, 12000 ms of metadata becoming "12".
        RetakeVehicleVideo record = retake(retakes, 0, bytes);
        assertTrue(text(record, R.id.script_tv).startsWith("Walk slowly around the vehicle"));
        assertEquals(String.valueOf(bytes.length), text(rows.getChildAt(0), R.id.segment_size));
        assertEquals("12", text(rows.getChildAt(0), R.id.segment_length));

        // Complete returns RESULT_OK and starts the upload service, which runService then runs on
        // its worker thread.
        retakes.findViewById(R.id.complete_btn).performClick();
        assertTrue(retakes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(retakes).getResultCode());
        runService(VideoSegmentService.class);
        // The upload is done once the backend marks the vehicle's videos complete; the new video
        // "7" is flagged uploaded, and its stored bytes equal the ones the simulated camera wrote.
        waitFor(() -> backend.vehicle("2").optString("videos_complete").equals("1"));
        JSONObject video = backend.video("7");
        assertEquals("1", video.getString("uploaded"));
        assertArrayEquals(bytes, backend.storedFile(video.getString("key")));
        // The title is cleared before the result is delivered, so the assertion proves that
        // handling the result rewrites it.
        detail.tv_ymm.setText("");
        shadowOf(detail).receiveResult(toList.intent, Activity.RESULT_OK, null);
        assertEquals("2019 Toyota Camry", text(detail, R.id.tv_ymm));
    }

    @Test
    public void retakeNeedsLocationOffersPlayAndWaitsForWifiWhenRequired() throws Exception {
        // A second account whose seller preference requires Wi-Fi for transfers; the wait makes
        // sure that preference is synced before the retake flow reads it.
        UserListActivity list = logIn("lee@northside.example", "northside2");
        runService(UserSellerPreferenceService.class);
        waitFor(() -> TelmeVik.sharedPreferences.getString("User_Preference", "").contains("video_transfer_wifi"));
        SellingActiveVehicleDetailActivity detail = openDetailWithNothingPending(list, 0);
        // The post image opens the retake list for post segments, and the section title says so.
        detail.findViewById(R.id.car_imageview_post).performClick();
        RetakeVehicleVideoActivity retakes = Robolectric.buildActivity(RetakeVehicleVideoActivity.class,
                startedForResult(detail, RetakeVehicleVideoActivity.class).intent).setup().get();
        assertEquals("POST Section Name", text(retakes, R.id.tv_section_name));
        RecyclerView rows = (RecyclerView) retakes.findViewById(R.id.video_segment_list);

        // With both providers off, tapping a row raises the location alert and starts no
        // recording.
        setLocation(false);
        rows.getChildAt(0).performClick();
        assertEquals("Please turn on your location service", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(retakes).peekNextStartedActivityForResult());
        setLocation(true);
        // After one recording, a tap on the row offers a choice, and item 0 plays the local file
        // by its absolute path.
        retake(retakes, 0, new byte[] {1, 2, 3});
        File file = MediaStoreProvider.scanned;
        rows.getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaySingleVideoView.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), play.getStringExtra("video_url"));

        // Wi-Fi reported as disconnected makes Complete refuse the upload: an alert appears, the
        // screen stays open, no service is started, and the video stays queued locally for vehicle
        // "5" with its file path.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        retakes.findViewById(R.id.complete_btn).performClick();
        assertEquals("WiFi connection is required to upload video. Video has been saved on device.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(retakes.isFinishing());
        assertNull(shadowOf(app).peekNextStartedService());
        List<VideoVehicle> waiting = new DbHelper(app).getVideoListFromDb();
        assertEquals(1, waiting.size());
        assertEquals("5", waiting.get(0).getVehicleId());
        assertEquals(file.getAbsolutePath(), waiting.get(0).getFilePath());
    }

    /** Taps a row of the retake list and records it as the camera app would; returns the record screen. */
    private RetakeVehicleVideo retake(RetakeVehicleVideoActivity retakes, int row, byte[] bytes) throws Exception {
        ((RecyclerView) retakes.findViewById(R.id.video_segment_list)).getChildAt(row).performClick();
        // The record screen must be started for a result, so its result can be passed back to the
        // retake list below.
        ShadowActivity.IntentForResult toRecord = startedForResult(retakes, RetakeVehicleVideo.class);
        // The record screen gets a parceled copy of the intent, so nothing it does to the extras
        // reaches the retake list's own intent.
        RetakeVehicleVideo record = Robolectric.buildActivity(RetakeVehicleVideo.class, delivered(toRecord.intent)).setup().get();
        // Registered before Record is tapped, because the capture start is what calls the provider
        // and sets MediaStoreProvider.scanned.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        record.findViewById(R.id.record_button).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // The camera is simulated by writing the bytes to the path the app had scanned and setting
        // that file's duration metadata to 12000 ms.
        File file = MediaStoreProvider.scanned;
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        // RESULT_OK with an empty intent is what a camera that wrote to the given URI returns; the
        // record screen then finishes, and its code and intent are forwarded to the retake list.
        shadowOf(record).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertTrue(record.isFinishing());
        shadowOf(retakes).receiveResult(toRecord.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        // Advancing the paused clock by a second lets main-thread work that the list posted while
        // handling the result run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return record;
    }

    private void setLocation(boolean on) {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are set, so location reads as on or off whichever provider the app
        // checks.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
        // The start can follow an asynchronous reply, so the test waits for it, then consumes it
        // and checks its target class.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** The intent as another activity gets it on a device: through a parcel, so its extras are copies. */
    private static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy has already read everything from the parcel, so the parcel can go back to the
        // pool.
        parcel.recycle();
        return copy;
    }

    private AlertDialog videoListDialog() {
        // ProgressDialog is a subclass of AlertDialog, so without this check the loading spinner
        // would be taken for the list.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing the latest-dialog record makes the next call wait for a newly shown dialog
        // instead of returning this one.
        ShadowAlertDialog.reset();
        return dialog;
    }

    /** Taps the row of the Active tab and opens the detail with no service, activity or dialog left from before. */
    private SellingActiveVehicleDetailActivity openDetailWithNothingPending(UserListActivity list, int row) {
        RecyclerView cars = (RecyclerView) list.findViewById(R.id.active_car_list);
        waitFor(() -> cars.getChildCount() > row);
        cars.getChildAt(row).performClick();
        // Drops services started by the login and the list, so later runService calls find the one
        // under test.
        shadowOf(app).clearStartedServices();
        SellingActiveVehicleDetailActivity detail = next(SellingActiveVehicleDetailActivity.class);
        // Clears what the detail queued while it opened, and dialogs left over from earlier, so
        // later checks see only what the test triggers.
        shadowOf(detail).clearNextStartedActivities();
        ShadowAlertDialog.reset();
        return detail;
    }
}
