/*
 * Shows a vehicle's uploaded video segments in a pick list and starts playback screens. setValues
 * must run first: it stores the car, the business and user ids and the context, and starts an
 * empty segment cache. When showVideoList finds the cache empty, it fetches segments with a Volley
 * GET, keeps the uploaded ones and calls showVideoList again to open the dialog. Picking a segment
 * starts single playback and reopens the list; Play All hands the whole list to another screen.
 */
package com.telmevik.android.utilities.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmevik.android.PlayAllVideoView;
import com.telmevik.android.PlaySingleVideoView;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.VolleySingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance caches the segment list for one car between dialog openings, so later openings need
 * no new request.
 */
public class ShowVideoPlayer {
    private SellingActiveCar currentActiveCar;
    private String business_id;
    private String user_id;
    /**
     * Filled only by populateVehicleVideos. It is null until setValues runs, but showVideoList
     * never reaches it before then, because business_id is still null.
     */
    private List<VideoSegment> videoList;
    private Context context;

    public ShowVideoPlayer() {

    }

    /**
     * Replaces the cache on every call, so switching to another car forces a fresh fetch the next
     * time showVideoList runs.
     */
    public void setValues(SellingActiveCar currentActiveCr, String businessid, String userid, Context contxt) {
        currentActiveCar = currentActiveCr;
        business_id = businessid;
        user_id = userid;
        context = contxt;
        videoList = new ArrayList<VideoSegment>();
    }

    public void showVideoList() {
        // Without both ids, nothing happens: no dialog and no request.
        if (business_id != null && user_id != null) {
            // An empty cache triggers a fetch, which calls back here with segments in the cache.
            // If none are uploaded, the cache stays empty and the fetch does not call back, so
            // there is no loop.
            if (videoList.isEmpty()) {
                populateVehicleVideos(true);
            } else {
                AlertDialog.Builder videoListDialog = new AlertDialog.Builder(context);
                videoListDialog.setTitle("Select a Video");
                // Item index i matches videoList index i, which lets the click handler look up the
                // chosen segment by which.
                CharSequence[] items = new CharSequence[videoList.size()];
                for (int i = 0; i < videoList.size(); i++) {
                    items[i] = videoList.get(i).getName();
                }
                videoListDialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoSegment currentVideo = videoList.get(which);
                        String videoUrl = currentVideo.getVideoUrl();
                        Log.d("Clicked URL", videoUrl);
                        Intent video_intent = new Intent(context.getApplicationContext(), PlaySingleVideoView.class);
                        video_intent.putExtra("video_url", videoUrl);
                        context.startActivity(video_intent);
                        // Builds and shows a fresh list dialog right after starting playback,
                        // reusing the cache with no new request.
                        showVideoList();
                    }
                });
                videoListDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Play All sits on the negative button. The Serializable cast holds because the
                // list is an ArrayList, which implements Serializable.
                videoListDialog.setNegativeButton("Play All", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent playall_intent = new Intent(context.getApplicationContext(), PlayAllVideoView.class);
                        playall_intent.putExtra("video_list", (Serializable) videoList);
                        context.startActivity(playall_intent);
                    }
                });
                videoListDialog.show();
            }
        }
    }

    /**
     * showList decides whether a successful fetch opens the dialog; the only call here passes
     * true.
     */
    private void populateVehicleVideos(final boolean showList) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Fetching video list...");
        // Not cancelable, so the user waits until the response or error listener dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The car id is appended to the base path with a trailing slash; for id 42 the URL is
        // VEHICLE_VIDEO_SEGMENTS followed by 42/.
        String url = ApiURLs.VEHICLE_VIDEO_SEGMENTS + currentActiveCar.getId() + "/";
        JsonObjectRequest videoSegmentRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so a JSONException below still leaves no
                        // dialog open. That failure shows its message as a toast.
                        progressDialog.dismiss();
                        Log.d("VehicleVideo Response", response.toString());
                        try {
                            String status = response.getString("status");
                            String message = response.getString("message");
                            // status is compared with the string true, not a JSON boolean. Any
                            // other value shows the server's message as a toast and leaves the
                            // cache untouched.
                            if (status.equals("true")) {
                                String baseURL = response.getString("base_url");
                                JSONArray record = response.getJSONArray("record");
                                // Cleared before refilling so that a repeated fetch cannot
                                // duplicate segments.
                                videoList.clear();
                                for (int i = 0; i < record.length(); i++) {
                                    JSONObject currentSegmentJson = record.getJSONObject(i);
                                    // Keeps only records whose uploaded field is the string 1. For
                                    // example, three records with one not yet uploaded give two
                                    // list items.
                                    if (currentSegmentJson.getString("uploaded").equals("1")) {
                                        // The playable URL is base_url joined directly to key,
                                        // with no separator added between them.
                                        videoList.add(new VideoSegment(
                                                        currentSegmentJson.getString("video_id"),
                                                        currentSegmentJson.getString("segment_name"),
                                                        currentSegmentJson.getString("length"),
                                                        currentSegmentJson.getString("size"),
                                                        baseURL + currentSegmentJson.getString("key"),
                                                        currentSegmentJson.getString("category")
                                                )
                                        );
                                    }
                                }
                                // An empty result after filtering does not reopen the dialog, so
                                // showVideoList does not fetch again in a loop.
                                if (videoList.isEmpty()) {
                                    Toast.makeText(context.getApplicationContext(), "No video segments has been uploaded.", Toast.LENGTH_LONG).show();
                                } else {
                                    if (showList) {
                                        showVideoList();
                                    }
                                }
                            } else {
                                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Connection or HTTP errors leave the cache as it was, so if it was empty,
                        // the next showVideoList tries the fetch again.
                        Log.d("Error.Response", error.toString());
                        progressDialog.dismiss();
                        Toast.makeText(context.getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The user and device tokens are sent as empty strings here, so only the business
                // and user ids identify the caller.
                return HttpRequestHeader.SetHeader(business_id, user_id, "", "");
            }
        };

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue().add(videoSegmentRequest);
    }

}
