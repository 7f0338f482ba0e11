/*
 * Shows the list of video segments for one vehicle and, when Complete is pressed, saves that
 * vehicle's recorded videos to the local database and decides whether to upload them now. onCreate
 * reads the vehicle from the launching intent, builds the toolbar, list and Complete button, and
 * may start a GPS service. On Complete, every video in the vehicle's map is written through
 * DbHelper, and then one of three paths runs. In offline mode it only moves on to the user list.
 * If the user's preference requires WiFi and the device is not on WiFi, it asks the user what to
 * do. Otherwise it starts the upload service and moves on.
 */
package com.telmevik.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevik.android.adapters.VideoSegmentAdapter;
import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.SessionPreferences;
import com.telmevik.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AddVehicleVideoScriptActivity extends ActionBarActivity {

    Toolbar toolbar;
    RecyclerView segmentRecyclerView;
    VideoSegmentAdapter videoSegmentAdapter;
    Button completeButton;
    /**
     * Shared by the list adapter, the Complete-button size check and the click handler, so it must
     * be set before initialiseAllViews runs.
     */
    VehicleToAdd vehicleToAdd;
    TextView tv_section_name;
    ProgressDialog dialog;
    /**
     * Set once GPSService has been started, so later calls to startGPSIntent on this instance
     * never start it again.
     */
    private boolean bGPS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video_scripts);
        // Must come first, because initialiseAllViews hands this object to the adapter and reads
        // its video list.
        vehicleToAdd = getVehicleInfoFromIntent();
        setupToolBar();
        initialiseAllViews();
        initialiseOnClicks();
        getGPS();
    }

    private void getGPS() {
        startGPSIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_vehicle_video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home (up) item finishes the activity and returns true, and the question item is consumed
     * with no action. Every other item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            case R.id.mQuestion:
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    private void initialiseOnClicks() {
        // Save the videos and upload them to the server
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is a LinkedHashMap, so videos are written to the database in the order
                // they were added to it.
                LinkedHashMap<String, VideoVehicle> videosHash = vehicleToAdd.getVideoList();
                Log.d("Video Count", "" + videosHash.size());
                ArrayList<VideoVehicle> videoVehicleArrayList = new ArrayList<>(videosHash.values());
                for (int i=0; i< videoVehicleArrayList.size(); i++){
                    VideoVehicle currentVideo = videoVehicleArrayList.get(i);
                    DbHelper dbHelper = new DbHelper(getApplicationContext());
                    dbHelper.addVideoToDatabase(
                            currentVideo.getVideoId(),
                            vehicleToAdd.getUserId(),
                            vehicleToAdd.getVehicleId(),
                            currentVideo.getFileName(),
                            currentVideo.getFileSize(),
                            currentVideo.getLengthOfVideo(),
                            currentVideo.getFilePath(),
                            currentVideo.getLongitude(),
                            currentVideo.getLatitude(),
                            currentVideo.getVideoCategory(),
                            currentVideo.getSegmentId(),
                            currentVideo.getVideoBusinessId(),
                            currentVideo.getSegmentName(),
                            currentVideo.getSegmentScript(),
                            currentVideo.getOrdered()
                    );
                }
                // The offline flag defaults to false. BusinessVideoSegmentsService sets it when a
                // request fails with UnknownHostException, and then videos stay only in the
                // database.
                if (!TelmeVik.sharedPreferences.getBoolean("offline", false)) {
                    // Whether WiFi is needed is worked out by SessionPreferences from the stored
                    // "User_Preference" string, which defaults to empty.
                    if (SessionPreferences.getWifiRequired(TelmeVik.sharedPreferences.getString("User_Preference",""))) {
                        if (Utilities.isConnectedToWifi(AddVehicleVideoScriptActivity.this)) {
                            startServiceIntent();
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddVehicleVideoScriptActivity.this);
                            // The dialog cannot be dismissed by back or an outside tap, so the
                            // user has to pick one of the two buttons.
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setMessage("WiFi connection is required to upload video. Video has been saved on device.");
                            alertDialogBuilder.setPositiveButton("Continue Later", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(AddVehicleVideoScriptActivity.this, UserListActivity.class);
                                    // CLEAR_TOP removes any activities above an existing
                                    // UserListActivity in the back stack, including this one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                            alertDialogBuilder.setNegativeButton("WiFi Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // After the user returns from the WiFi settings, the upload
                                    // only starts if Complete is pressed again.
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    } else {
                            startServiceIntent();
                        }
                } else {
                    setNextPage();
                }
            }
        });
    }

    /**
     * Unlike the dialog path, this adds no flags and does not finish this activity, so it stays in
     * the back stack.
     */
    private void setNextPage() {
        Intent intent = new Intent(this, UserListActivity.class);
        startActivity(intent);
    }

    /**
     * The upload service is started before leaving, so the upload carries on after this screen is
     * gone.
     */
    private void startServiceIntent() {
        Intent msgIntent = new Intent(this, VideoSegmentService.class);
        startService(msgIntent);
        setNextPage();
    }

    // To Start GPS service
    private void startGPSIntent() {
        // Starts the GPS service only when all three hold: the stored longitude is still "0" (the
        // default when unset), the service has not yet been started here, and Utilities.isGpsOn
        // reports GPS on.
        if (TelmeVik.sharedPreferences.getString("longitude", "0").equals("0") && !bGPS && Utilities.isGpsOn(this, false)) {
            bGPS = true;
            Intent msgIntent = new Intent(this, GPSService.class);
            startService(msgIntent);
        }
    }

    private void initialiseAllViews() {
        tv_section_name = (TextView) findViewById(R.id.tv_section_name);
        segmentRecyclerView = (RecyclerView) findViewById(R.id.video_segment_list);
        segmentRecyclerView.setHasFixedSize(true);
        segmentRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        videoSegmentAdapter = new VideoSegmentAdapter(vehicleToAdd);
        segmentRecyclerView.setAdapter(videoSegmentAdapter);
        completeButton = (Button) findViewById(R.id.complete_btn);
        // If the vehicle's videos add up to a total size of 0 (for example, none recorded),
        // Complete is disabled and greyed out.
        if(Utilities.getTotalVideoSizeFromList(vehicleToAdd.getVideoList()) == 0){
            completeButton.setEnabled(false);
            completeButton.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        }
        tv_section_name.setText("Pre Section Name");

    }

    private void setupToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Video Segments List");
        setSupportActionBar(toolbar);
    }

    /**
     * Back is swallowed and only shows a toast, so the screen is left through the home item or
     * Complete.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Add at least one Video and Press Complete.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the VehicleToAdd serialized under "vehicle_to_add", or a new empty one when the
     * intent has no extras. A bundle without that key yields null.
     */
    public VehicleToAdd getVehicleInfoFromIntent(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle!=null){
            return (VehicleToAdd) bundle.getSerializable("vehicle_to_add");
        }
        else
            return new VehicleToAdd();
    }
}
