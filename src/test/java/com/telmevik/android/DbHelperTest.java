/*
 * Checks the four stores of DbHelper in one pass: the video upload queue with its uploading flag,
 * the segment table and its ordering, offline vehicles, and the single preference record. Each
 * block writes through an add method and reads back through the matching get method, so the test
 * catches values that land in the wrong column.
 */
package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.models.VideoVehicle;

import java.util.List;

import org.junit.Test;

/** The local store keeps the upload queue, the segments, offline vehicles and the preference record. */
public class DbHelperTest extends AppTestBase {

    @Test
    public void localStoreKeepsVideosSegmentsVehiclesAndPreference() {
        DbHelper db = new DbHelper(app);

        // Videos: a second add of the same id updates the row; only sized, idle videos are listed.
        assertTrue(db.addVideoToDatabase("11", "1", "6", "a.mp4", "0", "0", "/a.mp4", "-82.9", "39.9",
                "pre", "1", "1", "Walkaround", "Walk.", "1") > 0);
        // A second add of id "11" returns -1 instead of a row id, yet its size "2048" and length
        // "12" replace the zeros, as the queue read below shows.
        assertEquals(-1, db.addVideoToDatabase("11", "1", "6", "a.mp4", "2048", "12", "/a.mp4", "-82.9", "39.9",
                "pre", "1", "1", "Walkaround", "Walk.", "1"));
        // Video "12" keeps size "0", so it stays out of the queue and only one row is listed.
        db.addVideoToDatabase("12", "1", "6", "b.mp4", "0", "0", "/b.mp4", "", "", "pre", "2", "1", "Interior", "Open.", "2");
        List<VideoVehicle> queue = db.getVideoListFromDb();
        assertEquals(1, queue.size());
        VideoVehicle video = queue.get(0);
        // Joining the getters checks each column at once; here longitude is passed before
        // latitude, "-82.9" then "39.9".
        assertEquals("11 6 2048 12 /a.mp4 -82.9 39.9 pre Walkaround 1", video.getVideoId() + " " + video.getVehicleId()
                + " " + video.getFileSize() + " " + video.getLengthOfVideo() + " " + video.getFilePath() + " "
                + video.getLongitude() + " " + video.getLatitude() + " " + video.getVideoCategory() + " "
                + video.getSegmentName() + " " + video.getOrdered());
        // Setting uploading to 1 changes exactly one row and hides it from the queue; setting it
        // back to 0 lists it again.
        assertEquals(1, db.setUploadingValue("11", 1));
        assertTrue(db.getVideoListFromDb().isEmpty());
        db.setUploadingValue("11", 0);
        assertEquals(1, db.getVideoListFromDb().size());

        // Segments come back in numeric order.
        db.addVideoSegmentToDatabase("7", "1", "Engine", "Start it.", "10");
        // Ids 7 and 3 carry order values "10" and "2"; a numeric sort on either puts 3 first,
        // whereas a string sort on the order value would put "10" first.
        db.addVideoSegmentToDatabase("3", "1", "Interior", "Open.", "2");
        List<VideoSegment> segments = db.getVehicleSegmentsFromDb();
        assertEquals("3 7", segments.get(0).getSegmentId() + " " + segments.get(1).getSegmentId());
        assertEquals("Interior", segments.get(0).getName());

        // An offline vehicle reads back with the values it was stored with.
        db.addVehicleToDatabase("1HGCV1F37JA000001", "Speculation", "101", "42,150", "miles", "39.9612",
                "-82.9988", "16777215", "500", "9000", "NSM-000001-A", "clean", "One owner.");
        SellingActiveCar car = db.getVehiclesFromDb().get(0);
        // Unlike videos, vehicles take latitude before longitude, "39.9612" then "-82.9988"; the
        // values "101" and "miles" are stored but not read back here.
        assertEquals("1HGCV1F37JA000001 Speculation 42,150 16777215 500 39.9612 -82.9988 9000 NSM-000001-A clean One owner.",
                car.getVin() + " " + car.getSellingType() + " " + car.getOdometer() + " " + car.getSalesHour() + " "
                + car.getBuyNow() + " " + car.getLatitude() + " " + car.getLongitude() + " " + car.getReserve() + " "
                + car.getCrNumber() + " " + car.getVehicleState() + " " + car.getNotes());

        // The preference record: the first one stored, gone once deleted.
        db.addPreferenceToDatabase("{\"video_quality\":\"480\"}");
        assertEquals("{\"video_quality\":\"480\"}", db.getPreferenceFromDb());
        db.deletePreferenceFromDb();
        // Once the record is deleted, the getter returns an empty string, not null.
        assertEquals("", db.getPreferenceFromDb());
    }
}
