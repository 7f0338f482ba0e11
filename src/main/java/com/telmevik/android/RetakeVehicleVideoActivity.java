/*
 * Shows the segments to retake and saves the retaken ones. onCreate copies the matching segments
 * of "video_segment" into videoSegments, the list the adapter displays. A result with request code
 * 100 replaces that list's contents and enables Complete. completeRetakes writes each recorded
 * segment through DbHelper. It then either starts VideoSegmentService and closes with RESULT_OK
 * or, off Wi-Fi when Wi-Fi is required, shows the no-Wi-Fi message and stays open.
 */
package com.telmevik.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telmevik.android.adapters.RetakeVideoSegmentAdapter;
import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.utilities.SessionPreferences;
import com.telmevik.android.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists an existing vehicle's segments of the "category" extra (all of them when there is none) for
 * retaking. Complete stores the new takes, starts their upload and returns RESULT_OK.
 */
public class RetakeVehicleVideoActivity extends ActionBarActivity {

    RecyclerView segmentRecyclerView;
    RetakeVideoSegmentAdapter videoSegmentAdapter;
    Button completeButton;
    TextView tv_section_name;
    VehicleToAdd vehicleToAdd;
    List<VideoSegment> videoSegments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video_scripts);
        vehicleToAdd = (VehicleToAdd) getIntent().getSerializableExtra("vehicle_to_add");
        String category = getIntent().getStringExtra("category");
        List<VideoSegment> allSegments = (List<VideoSegment>) getIntent().getSerializableExtra("video_segment");
        // A new list, so filtering leaves the extra's list untouched; the order follows the
        // extra's.
        videoSegments = new ArrayList<VideoSegment>();
        for (VideoSegment segment : allSegments) {
            // When a category is given, a segment whose category is null is left out, since
            // equals(null) is false.
            if (category == null || category.equals(segment.getVideoCategory())) {
                videoSegments.add(segment);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Retake Video Segments");
        setSupportActionBar(toolbar);
        tv_section_name = (TextView) findViewById(R.id.tv_section_name);
        // For example, category "exterior" shows "EXTERIOR Section Name".
        tv_section_name.setText(category == null ? "All Sections" : category.toUpperCase() + " Section Name");
        segmentRecyclerView = (RecyclerView) findViewById(R.id.video_segment_list);
        segmentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        videoSegmentAdapter = new RetakeVideoSegmentAdapter(videoSegments, vehicleToAdd, this);
        segmentRecyclerView.setAdapter(videoSegmentAdapter);
        completeButton = (Button) findViewById(R.id.complete_btn);
        // Enabled once a segment has been retaken.
        completeButton.setEnabled(false);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeRetakes();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 100 are used; any other code, or a cancel, leaves the list
        // and the Complete button as they were.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Refilled in place: the adapter holds this same list.
            List<VideoSegment> retaken = (List<VideoSegment>) data.getSerializableExtra("video_segment");
            videoSegments.clear();
            // The returned list replaces the current contents completely, so after a retake the
            // screen shows exactly the list that came back.
            videoSegments.addAll(retaken);
            videoSegmentAdapter.notifyDataSetChanged();
            completeButton.setEnabled(true);
        }
    }

    private void completeRetakes() {
        DbHelper dbHelper = new DbHelper(getApplicationContext());
        // The order sent is the 1-based place in this filtered list: with three segments shown,
        // the second gets "2" whatever its place in the full list.
        for (int i = 0; i < videoSegments.size(); i++) {
            VideoSegment segment = videoSegments.get(i);
            // Segments that were not retaken are skipped, so only new takes are written.
            if (segment.isVideoRecorded()) {
                // The file name is the last part of the stored path, e.g. ".../TelmeVik/7_3.mp4"
                // gives "7_3.mp4". Longitude is passed before latitude.
                dbHelper.addVideoToDatabase(segment.getVideoId(), vehicleToAdd.getUserId(), vehicleToAdd.getVehicleId(),
                        new File(segment.getPath()).getName(), segment.getSize(), segment.getLength(), segment.getPath(),
                        segment.getLongitude(), segment.getLatitude(), segment.getVideoCategory(), segment.getSegmentId(),
                        TelmeVik.sharedPreferences.getString("business_id", ""), segment.getName(), segment.getScript(),
                        String.valueOf(i + 1));
            }
        }
        // Off Wi-Fi, when the preference requires it, the takes wait in the database for the
        // menu's Upload.
        if (SessionPreferences.getWifiRequired(TelmeVik.sharedPreferences.getString("User_Preference", ""))
                && !Utilities.isConnectedToWifi(this)) {
            Utilities.showNoWifiMessage(this);
        } else {
            // The service is started with no extras; what this screen hands over is the rows
            // written above.
            startService(new Intent(this, VideoSegmentService.class));
            // RESULT_OK is set only on this path. Leaving by Back returns RESULT_CANCELED, even
            // when takes were already saved.
            setResult(RESULT_OK);
            finish();
        }
    }
}
