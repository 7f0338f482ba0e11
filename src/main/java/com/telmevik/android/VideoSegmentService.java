/*
 * Uploads every video listed in the local database one after another from a background intent
 * handler, then reports completion once per vehicle. onHandleIntent loads the list, collects the
 * distinct vehicle ids, flags each listed video as uploading, and starts a chain in which each
 * video gets a JSON prepare POST whose reply supplies form fields for a multipart file upload. A
 * confirmed upload deletes that video's record and file and prepares the next one; after the last
 * video, one completion POST is sent per vehicle id in turn. Each step is started from the
 * previous step's callback, and the handler thread waits on a latch that is released by the final
 * completion or by showErrorNotification. One shared notification builder and id show progress and
 * errors.
 */
package com.telmevik.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.Utilities;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSegmentService extends IntentService {

    public static final String REQUEST_STRING = "myRequest";
    public static final String RESPONSE_STRING = "myResponse";
    public static final String RESPONSE_MESSAGE = "myResponseMessage";
    /**
     * Videos loaded for the current intent; callbacks pass this field, not their own list
     * argument, to revertUploadingStatus.
     */
    ArrayList<VideoVehicle> videoVehicles;
    /**
     * Distinct vehicle ids in first-seen order; sendCompleteConfirmation walks it by index, so it
     * must be filled before the chain starts.
     */
    ArrayList<String> vehicleIds;
    /**
     * Counted down when the chain ends, after the last completion or at the first failure, so
     * that the service lives until then and handles the next intent only afterwards.
     */
    CountDownLatch chainEnded;
    private String URL = null;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * A single id, so each notify call replaces the previous notification rather than adding one.
     */
    int notificationId = 1;
    private static final int REGISTRATION_TIMEOUT = 3 * 1000;
    private static final int WAIT_TIMEOUT = 30 * 1000;

    public VideoSegmentService() {
        super("VideoSegmentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is shared and mutated by every step; a setting such as the icon or
        // auto-cancel stays in effect until a later step changes it.
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("Video CR Upload");
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);

        // Created once per service instance; getVehicleIds empties it for each intent.
        vehicleIds = new ArrayList<String>();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any exception thrown here, including InterruptedException from await, is printed and the
        // intent ends.
        try {
            DbHelper dbHelper = new DbHelper(getApplicationContext());
            videoVehicles = dbHelper.getVideoListFromDb();

            // Reads videoVehicles, so it has to run after the list is loaded.
            getVehicleIds();

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            // Marks each listed video with uploading value 1; failure paths that call
            // revertUploadingStatus set it back to 0.
            setAllVideoToUploading(videoVehicles);

            // This only queues the first request. Every later step is started from the previous
            // step's callback, not from this thread, which waits until the chain ends.
            chainEnded = new CountDownLatch(1);
            uploadAllVideosInOrder(videoVehicles);
            // With an empty list, videos.get(0) in startVideoUploadPrepare throws
            // IndexOutOfBoundsException, which reaches the catch below before await is called.
            chainEnded.await();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the first occurrence of each id, for example vehicles A, B, A give [A, B]; clearing
     * first stops ids from an earlier intent carrying over.
     */
    private void getVehicleIds() {
        vehicleIds.clear();
        for (int i = 0; i < videoVehicles.size(); i++) {
            VideoVehicle currentVideo = videoVehicles.get(i);
            if (!vehicleIds.contains(currentVideo.getVehicleId())) {
                vehicleIds.add(currentVideo.getVehicleId());
            }
        }
    }

    /**
     * Opens its own DbHelper and closes it after setting every flag.
     */
    private void setAllVideoToUploading(ArrayList<VideoVehicle> videoVehicles) {
        DbHelper dbHelper = new DbHelper(getApplicationContext());
        for (int i = 0; i < videoVehicles.size(); i++) {
            VideoVehicle currentVideo = videoVehicles.get(i);
            dbHelper.setUploadingValue(currentVideo.getVideoId(), 1);
        }
        dbHelper.close();
    }

    private void revertUploadingStatus(ArrayList<VideoVehicle> videoVehicles) {
        // Reset the uploading flag of every video after a failure.
        DbHelper dbHelper = new DbHelper(getApplicationContext());
        // Walks the whole loaded list, including videos already uploaded and deleted earlier in
        // the same chain.
        for (int i = 0; i < videoVehicles.size(); i++) {
            VideoVehicle currentVideo = videoVehicles.get(i);
            dbHelper.setUploadingValue(currentVideo.getVideoId(), 0);
        }
        dbHelper.close();
    }

    private void uploadAllVideosInOrder(final ArrayList<VideoVehicle> videos) {
        // The chain always begins at index 0; every later index is reached only from a successful
        // upload callback.
        startVideoUploadPrepare(videos, 0);
    }

    /**
     * Precondition: videoPosition is a valid index into videos.
     */
    private void startVideoUploadPrepare(final ArrayList<VideoVehicle> videos,
                                         final int videoPosition) {

        VideoVehicle currentVideo = videos.get(videoPosition);
        final JSONObject prepareRequest = new JSONObject();
        // A size below 1 ends the chain as a failed upload does: the flags are reset and an
        // error is shown. getVideoListFromDb lists no video of size 0.
        if (Long.valueOf(currentVideo.getFileSize()) < 1) {
            revertUploadingStatus(videoVehicles);
            showErrorNotification("Video Prepare failed: empty video file");
            return;
        }
        try {
            // A value of 0 or below counts as missing.
            long lngTimeMillisecs = currentVideo.getTimeMillisecs();
            if (lngTimeMillisecs < 1) {
                // Falls back to the current time, in milliseconds too.
                lngTimeMillisecs = System.currentTimeMillis();
            }
            prepareRequest.put("video_id", currentVideo.getVideoId());
            prepareRequest.put("user_id", currentVideo.getUserId());
            prepareRequest.put("file_name", currentVideo.getFileName());
            prepareRequest.put("mime", "video/mp4");
            prepareRequest.put("size", currentVideo.getFileSize());
            prepareRequest.put("length", currentVideo.getLengthOfVideo());
            // Coordinates start from the stored preference values, "0" when absent, and are
            // replaced by the video's own values when those are non-empty.
            String latitude = TelmeVik.sharedPreferences.getString("latitude", "0");
            String longitude = TelmeVik.sharedPreferences.getString("longitude", "0");
            if (!currentVideo.getLatitude().isEmpty()) {
                latitude = currentVideo.getLatitude();
            }
            if (!currentVideo.getLongitude().isEmpty()) {
                longitude = currentVideo.getLongitude();
            }
            prepareRequest.put("longitude", longitude);
            prepareRequest.put("latitude", latitude);
            prepareRequest.put("time_millisecs", lngTimeMillisecs);
            Log.d("Video Prepare Post Json", prepareRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorNotification("Video Prepare failed: request fields");
            Log.d("Video Prepare fail: req", prepareRequest.toString());
            return;
        }

        // One-based for display: index 0 of 3 videos shows "Preparing Video 1 of 3".
        final int position = videoPosition + 1;
        notificationBuilder.setContentText("Preparing Video " + position + " of " + videos.size());
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        // An indeterminate bar, because no progress is known while waiting for the prepare reply.
        notificationBuilder.setProgress(0, 0, true);
        notificationManager.notify(notificationId, notificationBuilder.build());

        // Volley sends the JSON body and delivers the reply to the listener, whose "fields" object
        // supplies the upload form values.
        JsonObjectRequest videoPrepareRequest = new JsonObjectRequest(Request.Method.POST,
                ApiURLs.VEHICLE_VIDEO_SET,
                prepareRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("Video " + videoPosition + " Prepare", jsonObject.toString());
                        try {
                            // A reply without "fields" throws JSONException, which shows an error
                            // and resets the flags.
                            JSONObject resultFields = jsonObject.getJSONObject("fields");
                            startVideoUpload(videos, videoPosition, resultFields);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorNotification("Error preparing video upload.");
                            revertUploadingStatus(videoVehicles);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("Error", "" + volleyError.getMessage());
                        showErrorNotification("Error preparing video upload." + volleyError.getMessage());
                        revertUploadingStatus(videoVehicles);
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from the stored business and user ids, or empty strings if absent,
                // with empty strings for the two remaining arguments.
                return HttpRequestHeader.SetHeader(
                        TelmeVik.sharedPreferences.getString("business_id", ""),
                        TelmeVik.sharedPreferences.getString("user_id", ""),
                        "",
                        "");
            }

        };

        // Only queues the request and returns at once; the rest of the chain runs from the
        // callbacks.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(videoPrepareRequest);
    }

    /**
     * Every failure path ends here, and this is where the latch is counted down; a latch already
     * at zero ignores further calls, so paths that call this several times are harmless.
     */
    private void showErrorNotification(String error) {
        notificationBuilder.setContentText(error);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setProgress(0, 0, false);
        // Switching to the done icon, together with auto-cancel and ongoing off, turns the
        // progress notification into a dismissible final message.
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        notificationManager.notify(notificationId, notificationBuilder.build());
        chainEnded.countDown();
    }

    private void startVideoUpload(final ArrayList<VideoVehicle> videos,
                                  final int videoPosition,
                                  final JSONObject fieldsJsonObject) {
        try {
            final VideoVehicle currentVideo = videos.get(videoPosition);
            // A new client is made for each video.
            AsyncHttpClient client = new AsyncHttpClient();
            // 30 * 60 * 60 * 1000 is 108,000,000 milliseconds, that is 30 hours.
            client.setTimeout(30 * 60 * 60 * 1000);
            RequestParams params = new RequestParams();
            // Each listed field must be present in the prepare reply; any missing one throws
            // JSONException and ends the chain without resetting the flags.
            try {
                params.put("key", fieldsJsonObject.getString("key"));
                params.put("acl", fieldsJsonObject.getString("acl"));
                params.put("Content-Type", fieldsJsonObject.getString("Content-Type"));
                params.put("success_action_redirect", fieldsJsonObject.getString("success_action_redirect"));
                params.put("policy", fieldsJsonObject.getString("policy"));
                params.put("X-amz-algorithm", fieldsJsonObject.getString("X-amz-algorithm"));
                params.put("X-amz-credential", fieldsJsonObject.getString("X-amz-credential"));
                params.put("X-amz-date", fieldsJsonObject.getString("X-amz-date"));
                params.put("X-amz-expires", fieldsJsonObject.getString("X-amz-expires"));
                params.put("X-amz-signature", fieldsJsonObject.getString("X-amz-signature"));
                // If the file is missing, this put throws FileNotFoundException, which is handled
                // by the outer catch at the end of the method.
                params.put("file", new File(currentVideo.getFilePath()));
            } catch (JSONException e) {
                e.printStackTrace();
                showErrorNotification("Error video upload: params setup." + params);
                return;
            }
            // The same values as the Volley header helper, set here directly as named headers.
            client.addHeader("X-Business-Id", TelmeVik.sharedPreferences.getString("business_id", ""));
            client.addHeader("X-User-Id", TelmeVik.sharedPreferences.getString("user_id", ""));
            client.addHeader("X-User-Token", "");
            client.addHeader("X-Device-Token", "");

            // post returns at once; the handler below drives the notification and the next step.
            client.post(ApiURLs.VEHICLE_VIDEO_UPLOAD, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            int position = videoPosition + 1;
                            notificationBuilder.setContentText("Uploading Video "
                                    + position + " of " + videos.size());
                            notificationBuilder.setAutoCancel(false);
                            notificationBuilder.setOngoing(true);
                            notificationBuilder.setProgress(100, 0, false);
                            notificationManager.notify(notificationId, notificationBuilder.build());
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // For example, 250 of 1000 bytes gives 25.0 and a bar at 25; with
                            // totalSize 0 the double division gives NaN or Infinity, which the int
                            // cast turns into 0 or Integer.MAX_VALUE.
                            double percentage = (bytesWritten * 1.0 / totalSize) * 100.0;
                            Log.d("VideoSegmentService", "" + percentage);
                            notificationBuilder.setProgress(100, (int) percentage, false);
                            notificationManager.notify(notificationId, notificationBuilder.build());
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            try {
                                String responseString = new String(responseBody, "UTF-8");
                                Log.d("VideoSuccess", responseString);
                                // This exact failure body is matched as text before parsing so it
                                // gets its own message; any other body is parsed as JSON.
                                if (responseString.contains("{\"status\":\"false\",\"message\":\"Can not upload video\"}")) {
                                    revertUploadingStatus(videoVehicles);
                                    // The message shows the zero-based index, so the first video
                                    // is reported as 0.
                                    showErrorNotification("Error uploading video file: " + videoPosition);
                                } else {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // The status must be the string "true"; a missing status
                                    // throws JSONException, handled below.
                                    if (jsonObject.getString("status").equals("true")) {
                                        // Remove the uploaded video from the database and from
                                        // storage, only once the host has confirmed it.
                                        DbHelper dbHelper = new DbHelper(getApplicationContext());
                                        dbHelper.deleteVideoFromDb(videos.get(videoPosition));
                                        VideoVehicle videoVehicle = videos.get(videoPosition);
                                        File file = new File(videoVehicle.getFilePath());
                                        if (file != null) {
                                            file.delete();
                                        }

                                        // With 3 videos, index 2 equals 3 - 1 and starts the
                                        // completion chain at vehicle id index 0; lower indexes
                                        // prepare the next video.
                                        if (videoPosition == (videos.size() - 1)) {
                                            sendCompleteConfirmation(0);
                                        } else {
                                            startVideoUploadPrepare(videos, videoPosition + 1);
                                        }
                                    } else {
                                        Log.d("VideoSegmentService", "Something went wrong. Please try again.");
                                        showErrorNotification("Video Upload failed: video file status");
                                        revertUploadingStatus(videoVehicles);
                                    }
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                showErrorNotification("Video Upload failed: video file error");
                                revertUploadingStatus(videoVehicles);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorNotification("Video Upload failed: video json");
                                revertUploadingStatus(videoVehicles);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            showErrorNotification("Video Upload Failed");
                            revertUploadingStatus(videoVehicles);
                            try {
                                Log.d("VideoFailure", "" + statusCode);
                                Log.d("VideoFailure", error.toString());
                                Log.d("VideoFailure", new String(responseBody));
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorNotification("Video Upload failed: video file" + e.getMessage());
                            }
                            Log.d("VideoSegmentService", "Something went wrong. Please try again.");
                            showErrorNotification("Video Upload failed: video file");
                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("VideoSegmentService", "Video file not Found.");
            showErrorNotification("Video Upload failed: video file not found");
        }
    }

    /**
     * Sends one completion per vehicle id, chaining through the response callback. With 3 ids it
     * sends indexes 0, 1 and 2, and the reply to index 2 has nextPosition 3, which equals the
     * size, so it shows the final message.
     */
    private void sendCompleteConfirmation(final int position) {
        JSONObject requestObject = new JSONObject();
        try {
            // A JSONException here is only printed, and the request is still sent.
            requestObject.put("vehicle_id", vehicleIds.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final int nextPosition = position + 1;
        // Shows the one-based number, so index 0 reads "Vehicle 1".
        notificationBuilder.setContentText("Sending completion message of Vehicle " + nextPosition);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setProgress(0, 0, true);
        notificationManager.notify(notificationId, notificationBuilder.build());

        JsonObjectRequest completeVideoRequest = new JsonObjectRequest(Request.Method.POST,
                ApiURLs.VEHICLE_VIDEO_COMPLETE,
                requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {
                            if (jsonObject.getString("status").equals("true")) {
                                // nextPosition equal to the list size means the last vehicle id
                                // was just confirmed.
                                if (vehicleIds.size() == nextPosition) {
                                    // Print success message
                                    notificationBuilder.setContentText("Video Upload Complete");
                                    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                                    notificationBuilder.setAutoCancel(true);
                                    notificationBuilder.setOngoing(false);
                                    notificationBuilder.setProgress(0, 0, false);
                                    notificationManager.notify(notificationId, notificationBuilder.build());
                                    // The only place where the latch is released after a
                                    // successful chain.
                                    chainEnded.countDown();
                                } else {
                                    // Each further completion is sent only after the previous one
                                    // returns status "true", so the ids are confirmed strictly in
                                    // order.
                                    sendCompleteConfirmation(nextPosition);
                                }
                            } else {
                                Log.d("VideoSegmentService", "Something went wrong. Please try again.");
                                showErrorNotification("Video Upload failed: completion");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorNotification("Video Upload failed: completion - JSon");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("VideoSegmentService", "Something went wrong. Please try again.");
                        showErrorNotification("Video Upload failed: completion");
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return HttpRequestHeader.SetHeader(
                        TelmeVik.sharedPreferences.getString("business_id", ""),
                        TelmeVik.sharedPreferences.getString("user_id", ""),
                        "",
                        "");
            }

        };

        // Queued asynchronously; the directory cleanup below runs immediately for each vehicle id,
        // without waiting for this reply.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(completeVideoRequest);

        // Delete the app video folder if it is empty
        Utilities utilities = new Utilities();
        utilities.deleteDirectoryEmpty(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TelmeVik/");
    }
}
