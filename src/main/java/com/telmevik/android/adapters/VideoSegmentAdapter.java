/*
 * Shows a vehicle's recorded-video slots as RecyclerView rows and sends a tap on a row to playback
 * or to recording. The adapter keeps the vehicle in a static field that both binding and the click
 * listener read, so every row uses the vehicle given to the newest adapter. Each row's video is
 * looked up in that vehicle's video list, using the row position turned into a string. A tapped
 * slot that already holds a recording offers Play or Retake through a dialog. A slot with no
 * recording opens the recording screen straight away, passing the vehicle and the position.
 */
package com.telmevik.android.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmevik.android.AddVehicleVideo;
import com.telmevik.android.PlaySingleVideoView;
import com.telmevik.android.R;
import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.Utilities;

public class VideoSegmentAdapter extends RecyclerView.Adapter<VideoSegmentAdapter.VideoSegmentViewHolder> {

    /**
     * Static, so all adapters and view holders share it; each constructor call replaces it, and
     * the holders read it only when a tap happens.
     */
    private static VehicleToAdd vehicleToAdd;

    public VideoSegmentAdapter(VehicleToAdd vehicleToAdd) {
        VideoSegmentAdapter.vehicleToAdd = vehicleToAdd;
    }

    @Override
    public VideoSegmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.each_video_segment_item, viewGroup, false);
        return new VideoSegmentViewHolder(v, viewGroup.getContext());
    }

    @Override
    public void onBindViewHolder(VideoSegmentViewHolder activeViewHolder, int position) {

        // The lookup key is the position as text, so the row at position 2 asks for "2".
        VideoVehicle currentSegment = Utilities.getVideoVehicleFromList(vehicleToAdd.getVideoList(), String.valueOf(position));

        activeViewHolder.segmentName.setText(currentSegment.getSegmentName());
        activeViewHolder.videoLength.setText(currentSegment.getLengthOfVideo());
        activeViewHolder.videoSize.setText(currentSegment.getFileSize());

    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so onBindViewHolder looks up each position from 0
        // to size minus one.
        return vehicleToAdd.getVideoList().size();
    }

    public static class VideoSegmentViewHolder extends RecyclerView.ViewHolder {
        protected TextView segmentName;
        protected TextView videoSize;
        protected TextView videoLength;
        protected Context context;


        /**
         * Finds the three text views once for each inflated row and installs a listener that works
         * out its slot at tap time, because a recycled holder gets bound to other positions.
         */
        public VideoSegmentViewHolder(View v, Context context) {
            super(v);
            segmentName = (TextView) v.findViewById(R.id.segment_name);
            videoSize = (TextView) v.findViewById(R.id.segment_size);
            videoLength = (TextView) v.findViewById(R.id.segment_length);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Read on every tap, since the holder may now show a different slot than when
                    // the listener was set.
                    int currentPosition = getPosition();

                    VideoVehicle currentVideoSegment = Utilities.getVideoVehicleFromList(vehicleToAdd.getVideoList(), String.valueOf(currentPosition));

                    // Only a slot that already has a recording gets the Play/Retake dialog; any
                    // other slot goes straight to recording.
                    if(currentVideoSegment.isVideoRecorded()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        CharSequence[] items = {"Play Video", "Retake Video"};

                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which follows the order of items: 0 is Play Video and 1 is Retake
                                // Video. Reordering the labels means swapping these branches.
                                if(which==0 ){
                                    Intent intent = new Intent(context, PlaySingleVideoView.class);
                                    // PlaySingleVideoView receives the stored file path under the
                                    // key "video_url".
                                    intent.putExtra("video_url", currentVideoSegment.getFilePath());
                                    context.startActivity(intent);

                                } else if(which==1) {
                                    Intent intent = new Intent(context, AddVehicleVideo.class);
                                    // Retake sends the whole vehicle and the slot position, the
                                    // same extras as the branch for a slot with no recording, so
                                    // AddVehicleVideo gets the same input from both paths.
                                    intent.putExtra("vehicle_to_add", vehicleToAdd);
                                    intent.putExtra("current_position", currentPosition);
                                    context.startActivity(intent);

                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }else {
                        Intent intent = new Intent(context, AddVehicleVideo.class);
                        intent.putExtra("vehicle_to_add", vehicleToAdd);
                        Log.d("Tapped Position", "" +currentPosition);
                        intent.putExtra("current_position", currentPosition);
                        context.startActivity(intent);

                    }
                }
            });
        }
    }

}
