/*
 * Re-records one segment of a passed-in list and returns the whole list. onCreate picks the
 * segment by its index in the "video_segment" list and shows its name and script. The button
 * starts the camera app, writing into the file named from the vehicle id and the video id. After a
 * successful capture, onActivityResult fills that same element from the file and sends the list
 * back.
 */
package com.telmevik.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoSegment;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Shows the script of the segment at "current_position" and records it again with the camera app.
 * The segment list comes back to the caller under "video_segment" with that segment recorded.
 */
public class RetakeVehicleVideo extends ActionBarActivity {

    private static final int REQUEST_VIDEO_CAPTURE = 1;
    TextView scriptTV;
    Button recordButton;
    VehicleToAdd vehicleToAdd;
    List<VideoSegment> videoSegments;
    VideoSegment videoSegment;
    File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video);
        vehicleToAdd = (VehicleToAdd) getIntent().getSerializableExtra("vehicle_to_add");
        videoSegments = (List<VideoSegment>) getIntent().getSerializableExtra("video_segment");
        // Here current_position is a list index, not a map key; a missing extra picks the first
        // segment.
        videoSegment = videoSegments.get(getIntent().getIntExtra("current_position", 0));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(videoSegment.getName());
        setSupportActionBar(toolbar);
        scriptTV = (TextView) findViewById(R.id.script_tv);
        scriptTV.setText(videoSegment.getScript());
        recordButton = (Button) findViewById(R.id.record_button);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same vehicleId_videoId name as the first recording, so the capture
                // targets the path of the earlier file.
                videoFile = AddVehicleRecord.getVideoFile(vehicleToAdd.getVehicleId() + "_" + videoSegment.getVideoId());
                startActivityForResult(AddVehicleRecord.getVideoCaptureIntent(videoFile), REQUEST_VIDEO_CAPTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture sets no result and leaves this screen open, so the user can press
        // record again.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            // videoSegment is an element of videoSegments, so these setters change the list that
            // is returned below.
            videoSegment.setPath(videoFile.getAbsolutePath());
            videoSegment.setSize(String.valueOf(videoFile.length()));
            videoSegment.setLength(AddVehicleRecord.getVideoLength(videoFile));
            videoSegment.setLatitude(TelmeVik.sharedPreferences.getString("latitude", "0"));
            videoSegment.setLongitude(TelmeVik.sharedPreferences.getString("longitude", "0"));
            videoSegment.setVideoRecorded(true);

            Intent result = new Intent();
            // The cast selects the Serializable overload of putExtra. It succeeds because this is
            // the same list object that was read from a Serializable extra in onCreate.
            result.putExtra("video_segment", (Serializable) videoSegments);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
