/*
 * Shows the script for one video segment of the vehicle being added and lets the user move on to
 * recording it. onCreate reads the VehicleToAdd and a current_position extra, looks up the segment
 * whose key is that position as a string, and uses that segment for the toolbar title and the
 * script text. The record button passes the same vehicle and position on to AddVehicleRecord.
 */
package com.telmevik.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class AddVehicleVideo extends ActionBarActivity {

    TextView scriptTV;
    Button recordButton;
    VehicleToAdd vehicleToAdd;
    VideoVehicle videoSegment;
    /**
     * Index into the vehicle's video list. It is turned into a string key to match the "0", "1",
     * ... keys built when the list was filled.
     */
    int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video);
        vehicleToAdd = getVehicleInfoFromIntent();
        // Bundle.getInt returns 0 when the key is absent, so a missing position selects the first
        // segment.
        currentPosition = getIntent().getExtras().getInt("current_position");
        Log.d("Position", currentPosition + "");
        // The segment must be found before setupToolBar and initialiseAllViews, which read its
        // name and script.
        videoSegment = Utilities.getVideoVehicleFromList(vehicleToAdd.getVideoList(), String.valueOf(currentPosition));
        setupToolBar();
        initialiseAllViews();
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while starting the recorder is swallowed, so the tap then does
                // nothing visible.
                try {
                    Intent intent = new Intent(getApplicationContext(), AddVehicleRecord.class);
                    intent.putExtra("vehicle_to_add", vehicleToAdd);
                    intent.putExtra("current_position", currentPosition);
                    startActivity(intent);
                } catch (Exception ex) {

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_vehicle_video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // For home, finish() runs and execution continues into the mQuestion case, so both
            // return true.
            case android.R.id.home:
                finish();
            case R.id.mQuestion:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initialiseAllViews() {
        recordButton = (Button) findViewById(R.id.record_button);
        scriptTV = (TextView) findViewById(R.id.script_tv);
        scriptTV.setText(videoSegment.getSegmentScript());
    }

    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(videoSegment.getSegmentName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public VehicleToAdd getVehicleInfoFromIntent() {
        VehicleToAdd vehicleToAdd;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            vehicleToAdd = (VehicleToAdd) bundle.getSerializable("vehicle_to_add");
        } else {
            vehicleToAdd = new VehicleToAdd();
        }
        return vehicleToAdd;
    }

    /**
     * Reads a list stored under "video_segment", or returns an empty list when the intent has no
     * extras.
     */
    public List<VideoSegment> getVideoSegments() {
        List<VideoSegment> videoSegmentList;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            videoSegmentList = (List<VideoSegment>) bundle.getSerializable("video_segment");
        } else {
            videoSegmentList = new ArrayList<VideoSegment>();
        }
        return videoSegmentList;
    }
}
