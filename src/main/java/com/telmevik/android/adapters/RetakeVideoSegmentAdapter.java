/*
 * Lists the video segments of a vehicle being recorded and lets the user act on one by tapping its
 * row. The constructor stores the segment list, the vehicle and the host activity in static
 * fields, and the static view holder's click handler reads them when a tap arrives, so building a
 * new adapter redirects taps in every existing row. A tap does nothing unless the GPS check
 * reports on. A recorded segment then offers play or retake in a dialog, and an unrecorded one
 * goes straight to recording.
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

import com.telmevik.android.PlaySingleVideoView;
import com.telmevik.android.R;
import com.telmevik.android.RetakeVehicleVideo;
import com.telmevik.android.RetakeVehicleVideoActivity;
import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.utilities.Utilities;

import java.io.Serializable;
import java.util.List;

public class RetakeVideoSegmentAdapter extends RecyclerView.Adapter<RetakeVideoSegmentAdapter.VideoSegmentViewHolder> {

    /**
     * Being static lets the static holder class reach it; it is shared by all adapter instances,
     * and the last constructor call wins.
     */
    private static List<VideoSegment> videoSegments;
    private static VehicleToAdd vehicleToAdd;
    /**
     * Both launch paths call startActivityForResult on this activity with request code 100, so the
     * result comes back here, not to the tapped view's context.
     */
    private static RetakeVehicleVideoActivity parentActivity;

    public RetakeVideoSegmentAdapter(List<VideoSegment> videoSegments, VehicleToAdd vehicleToAdd, RetakeVehicleVideoActivity parentActivity) {
        RetakeVideoSegmentAdapter.videoSegments = videoSegments;
        RetakeVideoSegmentAdapter.vehicleToAdd = vehicleToAdd;
        RetakeVideoSegmentAdapter.parentActivity = parentActivity;
    }

    @Override
    public RetakeVideoSegmentAdapter.VideoSegmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.each_video_segment_item, viewGroup, false);
        // The holder keeps the parent's context for building the dialog and the playback intent.
        return new RetakeVideoSegmentAdapter.VideoSegmentViewHolder(itemView, viewGroup.getContext());
    }

    @Override
    public void onBindViewHolder(RetakeVideoSegmentAdapter.VideoSegmentViewHolder activeViewHolder, int position) {
        VideoSegment currentSegment = videoSegments.get(position);
        activeViewHolder.segmentName.setText(currentSegment.getName());
        activeViewHolder.videoLength.setText(currentSegment.getLength());
        activeViewHolder.videoSize.setText(currentSegment.getSize());
    }

    @Override
    public int getItemCount() {
        // The count comes from the static list, so it reflects whichever list the most recent
        // constructor stored.
        return videoSegments.size();
    }

    public static class VideoSegmentViewHolder extends RecyclerView.ViewHolder {

        protected TextView segmentName, videoSize, videoLength;
        protected Context context;

        public VideoSegmentViewHolder(View itemView, final Context context) {
            super(itemView);
            segmentName = (TextView) itemView.findViewById(R.id.segment_name);
            videoSize = (TextView) itemView.findViewById(R.id.segment_size);
            videoLength = (TextView) itemView.findViewById(R.id.segment_length);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the check reports GPS off, the tap is dropped with no feedback from
                    // this code.
                    boolean gpsOn = Utilities.isGpsOn(parentActivity, false);
                    if (gpsOn) {
                        // The position is read at tap time, so it names the row as currently laid
                        // out; the same index is later sent as current_position.
                        final int currentPosition = getPosition();
                        final VideoSegment currentVideoSegment = videoSegments.get(currentPosition);

                        if (currentVideoSegment.isVideoRecorded()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // Item order matters: the handler below maps index 0 to playback and
                            // index 1 to retake.
                            CharSequence[] chars = {"Play Video", "Retake Video"};
                            builder.setItems(chars, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        Intent intent = new Intent(context, PlaySingleVideoView.class);
                                        intent.putExtra("video_url", currentVideoSegment.getPath());
                                        context.startActivity(intent);
                                    } else if (which == 1) {
                                        Intent intent = new Intent(context, RetakeVehicleVideo.class);
                                        intent.putExtra("vehicle_to_add", vehicleToAdd);
                                        // The whole list is sent with the tapped index alongside,
                                        // not just one segment; the cast throws ClassCastException
                                        // unless the list's runtime class is Serializable, such as
                                        // ArrayList.
                                        intent.putExtra("video_segment", (Serializable) videoSegments);
                                        intent.putExtra("current_position", currentPosition);
                                        parentActivity.startActivityForResult(intent, 100);
                                    }
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();

                        } else {

                            // This sends the same extras and request code as the retake branch, so
                            // the receiving activity gets identical input for a first take and a
                            // retake.
                            Intent intent = new Intent(context, RetakeVehicleVideo.class);
                            intent.putExtra("vehicle_to_add", vehicleToAdd);
                            intent.putExtra("video_segment", (Serializable) videoSegments);
                            Log.d("Tapped Position", "" + currentPosition);
                            intent.putExtra("current_position", currentPosition);
                            parentActivity.startActivityForResult(intent, 100);
                        }
                    }
                }
            });
        }
    }
}
