package com.telmevik.android;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;

import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.Utilities;

import java.io.File;

/**
 * Records the segment at "current_position" of the vehicle's video list with the camera app, into
 * the TelmeVik folder, then reopens the segment list with the recording attached. A cancelled
 * recording goes back to the script.
 */
public class AddVehicleRecord extends ActionBarActivity {

    private static final int REQUEST_VIDEO_CAPTURE = 1;
    VehicleToAdd vehicleToAdd;
    int currentPosition;
    File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehicleToAdd = (VehicleToAdd) getIntent().getSerializableExtra("vehicle_to_add");
        currentPosition = getIntent().getIntExtra("current_position", 0);
        VideoVehicle videoSegment = Utilities.getVideoVehicleFromList(vehicleToAdd.getVideoList(), String.valueOf(currentPosition));
        videoFile = getVideoFile(vehicleToAdd.getVehicleId() + "_" + videoSegment.getVideoId());
        startActivityForResult(getVideoCaptureIntent(videoFile), REQUEST_VIDEO_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            VideoVehicle videoSegment = Utilities.getVideoVehicleFromList(vehicleToAdd.getVideoList(), String.valueOf(currentPosition));
            videoSegment.setFileName(videoFile.getName());
            videoSegment.setFilePath(videoFile.getAbsolutePath());
            videoSegment.setFileSize(String.valueOf(videoFile.length()));
            videoSegment.setLengthOfVideo(getVideoLength(videoFile));
            videoSegment.setLatitude(TelmeVik.sharedPreferences.getString("latitude", "0"));
            videoSegment.setLongitude(TelmeVik.sharedPreferences.getString("longitude", "0"));
            videoSegment.setTimeMillisecs(System.currentTimeMillis());
            videoSegment.setVideoRecorded(true);

            // CLEAR_TOP closes the script and record screens above the list, which is recreated
            // with the updated vehicle.
            Intent intent = new Intent(this, AddVehicleVideoScriptActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("vehicle_to_add", vehicleToAdd);
            startActivity(intent);
        }
        finish();
    }

    /**
     * The recording's file in the TelmeVik folder, which is made again if the upload has removed
     * it as empty.
     */
    static File getVideoFile(String name) {
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TelmeVik");
        directory.mkdirs();
        return new File(directory, name + ".mp4");
    }

    /**
     * The camera app's video capture, writing into the given file.
     */
    static Intent getVideoCaptureIntent(File videoFile) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        return intent;
    }

    /**
     * Length in whole seconds read from the file's metadata, or "0" when it has none.
     */
    static String getVideoLength(File videoFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return String.valueOf(Long.parseLong(duration) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }
}
