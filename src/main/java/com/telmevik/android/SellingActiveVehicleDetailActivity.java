/*
 * Shows one active selling vehicle and lets the user play, record again, share, edit or archive
 * it. The vehicle arrives as a serialized object in the launching intent, and fillCarData copies
 * it into the views. Child screens are started with request codes 100 to 104, and onActivityResult
 * either swaps in a returned vehicle or just redraws. Two methods call the same video-segment
 * endpoint. populateVehicleVideos filters segments into a pre or post list for playback dialogs,
 * while getVideoSegment passes every segment and a VehicleToAdd to the retake screen. Every
 * request sends business and user ids from shared preferences as headers.
 */
package com.telmevik.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.Utilities;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellingActiveVehicleDetailActivity extends ActionBarActivity {


    public static final String ACTION_EDIT = "android.intent.action.EDIT";
    /**
     * Set as the action on the intent that opens the share screen.
     */
    public static final String ACTION_SEARCH = "android.intent.action.SEARCH";
    /**
     * Tapping either image opens the retake flow for its side, post here and pre below.
     */
    protected ImageView car_imageview_post;
    protected ImageView car_imageview_pre;
    protected TextView bidDateTV;
    protected TextView citystateTV;
    protected TextView updateTV;
    protected TextView tv_vin;
    protected TextView tv_cr_number;
    protected TextView tv_ymm;
    protected TextView tv_miles;
    protected TextView tv_notes;
    protected TextView precitystateTV;
    protected TextView postcitystateTV;
    protected Button btn_pre_play;
    protected Button btn_pre_record;
    protected Button btn_post_record;
    protected Button btn_post_play;
    protected Button btn_archive;
    protected Button btn_details;
    /**
     * Holds the segments of the last requested category that have a non-empty key.
     * populateVehicleVideos clears and refills it, and onResume replaces it with an empty list.
     */
    List<VideoSegment> videoList;
    /**
     * Holds only the videoList entries whose size is above zero, in dialog order, so the index of
     * a picked dialog item is its index here.
     */
    List<VideoSegment> videoPlayList;
    /**
     * The vehicle on screen. Every request builds its URL from this id, and the share and edit
     * screens replace it when they return RESULT_OK.
     */
    SellingActiveCar currentActiveCar;


    /**
     * Views must be found before the click handlers are set and before fillCarData writes into
     * them. getCurrentActiveCar can close the screen when no extras were passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selling_active_vehicle_detail);
        setupToolBar();
        initialiseAllViews();
        getCurrentActiveCar();
        // finish() does not stop onCreate, and with no extras currentActiveCar was never assigned.
        // Returning here keeps fillCarData from reading fields of a vehicle that is not there.
        if (isFinishing()) return;
        initialiseOnClicks();
        setViewPagerAdapter();

        fillCarData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_selling_active_vehicle_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The return value of this call is ignored, and result decides what is reported for each
        // item.
        super.onOptionsItemSelected(item);
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow enabled in setupToolBar arrives with this id and closes the screen, the
            // same as the back key in onKeyDown.
            case android.R.id.home:
                finish();
                break;
            // Nothing happens for this item, but result stays true, so the selection is still
            // reported as handled.
            case R.id.mQuestion:


                break;
            // From the menu only the pre list is offered; the post list is reached through
            // btn_post_play.
            case R.id.mPlay_Video: {
                showVideoList("pre");
                break;
            }
            // Request 100 goes to the share screen, which gets the vehicle and the name of this
            // activity. On RESULT_OK it returns a vehicle under "car".
            case R.id.mShare_Video: {
                Intent shareIntent = new Intent(getBaseContext(), ShareVideoActivity.class);
                shareIntent.setAction(ACTION_SEARCH);
                shareIntent.putExtra("active_vehicle", currentActiveCar);
                shareIntent.putExtra("from_activity", "SellingActiveVehicleDetailActivity");
                startActivityForResult(shareIntent, 100);
                break;
            }

            // Request 101 goes to the edit screen, the same request the details button starts. The
            // edited vehicle comes back under "edit_car".
            case R.id.mEdit_Listing:{
                    Intent editIntent = new Intent(getBaseContext(),EditVehicleDetailActivity.class);
                    editIntent.putExtra("car", currentActiveCar);
                    startActivityForResult(editIntent, 101);
                break;
            }
            // On success archiveVehicle closes this screen.
            case R.id.mArchive_Vehicle: {
                archiveVehicle(currentActiveCar.getId());
                break;
            }


            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    /**
     * Request codes: 100 is share, 101 is edit, 102 is retake, 103 is single playback and 104 is
     * play all. Codes 103 and 104, and any result other than RESULT_OK, leave the screen as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK reply must carry a vehicle under this key, because fillCarData reads
                // its fields straight away.
                currentActiveCar = (SellingActiveCar) data.getSerializableExtra("car");
                fillCarData();
            }
        }
        else if (requestCode == 101){
            if(resultCode == RESULT_OK){
                currentActiveCar = (SellingActiveCar) data.getSerializableExtra("edit_car");
                fillCarData();
            }
        }
        else  if(requestCode == 102 && resultCode == RESULT_OK){
            fillCarData();

        }
    }

    /**
     * The back key closes the screen just as the up arrow does, and the method reports it handled.
     * Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Always asks for the dialog, so a selection list appears whenever at least one playable
     * segment exists.
     */
    private void showVideoList(String category){
        populateVehicleVideos(true, category);
    }

    /**
     * Fetches every segment of the vehicle and keeps those whose mapped category equals category,
     * either "pre" or "post". When showList is true, it offers the segments with a positive size
     * in a dialog. The progress dialog cannot be cancelled, and both the success and error paths
     * dismiss it before doing anything else.
     */
    private void populateVehicleVideos(final boolean showList, final String category){

        final ProgressDialog progressDialog = new ProgressDialog(SellingActiveVehicleDetailActivity.this);
        progressDialog.setMessage("Fetching video list...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The URL is the segment endpoint followed by the vehicle id and a trailing slash.
        String url = ApiURLs.VEHICLE_VIDEO_SEGMENTS + currentActiveCar.getId() + "/";

        final JsonObjectRequest  videoSegmentRequest = new JsonObjectRequest (Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        progressDialog.dismiss();
                        Log.d("VehicleVideo Response", jsonObject.toString());

                        try {
                            // A missing status or message throws JSONException into the catch
                            // below. By then the progress dialog is already gone, so the screen
                            // stays usable but the user sees nothing.
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            // status is compared as the text "true"; any other value shows the
                            // server's message instead.
                            if (status.equals("true")) {
                                String baseURL = jsonObject.getString("base_url");
                                JSONArray record = jsonObject.getJSONArray("record");
                                // Cleared first so segments from an earlier request, possibly of
                                // the other category, are not mixed in.
                                videoList.clear();

                                for (int i = 0; i < record.length(); i++) {
                                    JSONObject currentSegmentJson = record.getJSONObject(i);
                                    // A segment is kept only if its key is non-empty, and its
                                    // playback URL is base_url followed by that key.
                                    if(currentSegmentJson.getString("key") != null && !currentSegmentJson.getString("key").equals("")) {
                                        // server categories "pickup"/"delivered" correspond to "pre"/"post"
                                        String segmentCategory = currentSegmentJson.getString("category").replace("pickup", "pre").replace("delivered", "post");

                                        if(segmentCategory.equals(category)) {
                                            videoList.add(new VideoSegment(currentSegmentJson.getString("video_id"),
                                                    currentSegmentJson.getString("segment_name"),
                                                    currentSegmentJson.getString("length"),
                                                    currentSegmentJson.getString("size"),
                                                    baseURL + currentSegmentJson.getString("key"),
                                                    currentSegmentJson.getString("category")
                                            ));
                                        }
                                    }

                                }
                                // For example, with category "post" and nothing matching, the
                                // toast reads "No POST video segments have been uploaded."
                                if(videoList.isEmpty()){
                                    Toast.makeText(getApplicationContext(), "No " + category.toUpperCase() + " video segments have been uploaded." , Toast.LENGTH_LONG).show();
                                }
                                else if(showList){
                                    // Built fresh for each dialog so the indexes match this
                                    // dialog's items and no earlier one.
                                    videoPlayList = new ArrayList<VideoSegment>();

                                    final List<String> listItems = new ArrayList<String>();
                                    AlertDialog.Builder videoListDialog = new AlertDialog.Builder(SellingActiveVehicleDetailActivity.this);
                                    videoListDialog.setTitle("Select a " + category.toUpperCase() + " Video");
                                    for (int i = 0; i < videoList.size(); i++) {
                                        VideoSegment item = videoList.get(i);

                                        // size must be whole-number text. If three segments report
                                        // sizes "0", "512" and "2048", only the last two are
                                        // listed and become videoPlayList entries 0 and 1.
                                        if(Long.valueOf(item.getSize()) > 0){
                                            videoPlayList.add(item);

                                            // Names are added in the same step as videoPlayList,
                                            // which keeps the two lists aligned index by index.
                                            listItems.add(videoList.get(i).getName());
                                        }
                                    }

                                    if(listItems.size() == 0)
                                        Toast.makeText(getApplicationContext(), "No " + category.toUpperCase() + " video segments available to play." , Toast.LENGTH_LONG).show();
                                    else {

                                        CharSequence [] items = listItems.toArray(new CharSequence[listItems.size()]);


                                        // Picking an item starts the single-video player with
                                        // request 103. It then calls showVideoList again, which
                                        // fetches and builds the list anew on this screen so it is
                                        // open when playback ends.
                                        videoListDialog.setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                VideoSegment currentVideo = videoPlayList.get(which);
                                                String videoUrl = currentVideo.getVideoUrl();


                                                Log.d("Clicked URL", videoUrl);
                                                Intent singleIntent = new Intent(getBaseContext(), PlaySingleVideoView.class);
                                                singleIntent.putExtra("video_url", videoUrl);
                                                startActivityForResult(singleIntent, 103);
                                                showVideoList(category);
                                            }
                                        });

                                        // Close only dismisses the dialog; nothing is fetched or
                                        // started.
                                        videoListDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        // Play All hands the whole filtered list to the player
                                        // with request 104. The cast holds because videoPlayList
                                        // is created as an ArrayList.
                                        videoListDialog.setNegativeButton("Play All", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent allIntent = new Intent(getBaseContext(), PlayAllVideoView.class);
                                                allIntent.putExtra("video_list", (Serializable) videoPlayList );
                                                startActivityForResult(allIntent, 104);
                                            }
                                        });


                                        videoListDialog.show();

                                    }
                                }

                            }
                            // on failure notify user
                            else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Parse failures are only logged, so a malformed response leaves the
                            // user with no feedback.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            /*
             * Callback method that an error has been occurred with the
             * provided error code and optional user-readable message.
             */
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Covers network and HTTP failures: the error is logged, the progress dialog
                // closed and a retry hint shown.
                Log.d("Error.Response", volleyError.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
            }
        }) {

            /*
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The business and user ids come from shared preferences and fall back to empty
                // text if absent. The last two header values are always empty.
                return HttpRequestHeader.SetHeader(
                        TelmeVik.sharedPreferences.getString("business_id",""),
                        TelmeVik.sharedPreferences.getString("user_id",""),
                        "",
                        ""
                );
            }
        };
        // Volley delivers both callbacks on the main thread, so they can touch dialogs and views
        // directly.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(videoSegmentRequest);
    }

    private void setViewPagerAdapter() {
    }

    /**
     * Each side has a play path (its play button) and a retake path (its image and its record
     * button, both calling getVideoSegment). The details button opens the edit screen, and the
     * archive button calls archiveVehicle.
     */
    private void initialiseOnClicks() {
        btn_pre_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoList("pre");
            }
        });


        // Starts the same edit request, 101, as the Edit Listing menu item, so both return through
        // one branch of onActivityResult.
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent editIntent = new Intent(getBaseContext(), EditVehicleDetailActivity.class);
                editIntent.putExtra("car", currentActiveCar);
                startActivityForResult(editIntent, 101);

            }
        });

        btn_post_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoList("post");
            }
        });
        btn_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                archiveVehicle(currentActiveCar.getId());
            }
        });

        car_imageview_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoSegment("post");
            }
        });
        car_imageview_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoSegment("pre");
            }
        });



        // The record buttons and the images share one action per side, whether their label reads
        // Retake or not.
        btn_pre_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoSegment("pre");
            }
        });
        btn_post_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoSegment("post");


            }
        });



    }

    /**
     * Sends a GET to the renew endpoint for id. If status is "true" it shows a toast and closes
     * the screen; otherwise it shows the server's message. A network error shows an alert instead
     * of a toast.
     */
    private void renewVehicle(String id){
        final ProgressDialog dialog = new ProgressDialog(SellingActiveVehicleDetailActivity.this);
        dialog.setMessage("Renewing Vehicle Auction...");
        dialog.setCancelable(false);
        dialog.show();

        JsonObjectRequest request = new JsonObjectRequest (Request.Method.GET, ApiURLs.VEHICLE_RENEW + id + "/", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {
                        dialog.dismiss();
                        try {
                            // Closing here returns the user to whatever screen launched this one.
                            if(responseObject.getString("status").equals("true")) {
                                Toast.makeText(getApplicationContext(), "Vehicle Auction Started!!!", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), responseObject.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {


            /*
             * Callback method that an error has been occurred with the
             * provided error code and optional user-readable message.
             */
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                Utilities.showAlertMessage(SellingActiveVehicleDetailActivity.this, "Something went wrong. Please try again.");
            }
        }) {

            /*
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return HttpRequestHeader.SetHeader(
                        TelmeVik.sharedPreferences.getString("business_id",""),
                        TelmeVik.sharedPreferences.getString("user_id",""),
                        "",
                        ""
                );
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);

    }

    /**
     * Same request pattern as renewVehicle, but against the archive endpoint. If status is "true"
     * the screen closes, since the vehicle is no longer an active listing to show.
     */
    private void archiveVehicle(String id){
        final ProgressDialog dialog = new ProgressDialog(SellingActiveVehicleDetailActivity.this);
        dialog.setMessage("Archiving Vehicle...");
        dialog.setCancelable(false);
        dialog.show();

        String url = ApiURLs.VEHICLE_ARCHIVED + id + "/";

        JsonObjectRequest request = new JsonObjectRequest (Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {
                        dialog.dismiss();
                        try {
                            // A status other than "true" keeps the screen open and shows the
                            // server's message.
                            if(responseObject.getString("status").equals("true")) {
                                Toast.makeText(getApplicationContext(), "Vehicle Archived Successfully!!!", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), responseObject.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {


            /*
             * Callback method that an error has been occurred with the
             * provided error code and optional user-readable message.
             */
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures use a modal alert rather than a toast, so the user must
                // acknowledge it.
                dialog.dismiss();
                Utilities.showAlertMessage(SellingActiveVehicleDetailActivity.this, "Something went wrong. Please try again.");
            }
        }) {

            /*
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return HttpRequestHeader.SetHeader(
                        TelmeVik.sharedPreferences.getString("business_id",""),
                        TelmeVik.sharedPreferences.getString("user_id",""),
                        "",
                        ""
                );
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);

    }

    /**
     * Runs at creation and after each successful child screen, and it rewrites every field from
     * currentActiveCar. For each side, a non-empty image URL loads that image, turns the play and
     * record buttons green and relabels record to Retake. An empty URL loads the placeholder and
     * turns both buttons gray. Both image URLs must be non-null because isEmpty is called on them.
     */
    private void fillCarData() {

        // For example, year 2012, make "A" and model "B" display as "2012 A B".
        tv_ymm.setText(currentActiveCar.getYear() + " " + currentActiveCar.getMake() + " " + currentActiveCar.getModel());
        tv_miles.setText(currentActiveCar.getOdometer());
        tv_notes.setText(currentActiveCar.getNotes());
        tv_vin.setText(currentActiveCar.getVin());
        updateTV.setText(currentActiveCar.getUpdatedDate());
        // The street address goes on the first line, and the city and state go on a second line
        // after a leading space.
        precitystateTV.setText(currentActiveCar.getPreAddress() + "\r\n " + currentActiveCar.getPreCity() + " " + currentActiveCar.getPreState());
        postcitystateTV.setText(currentActiveCar.getPostAddress() + "\r\n " + currentActiveCar.getPostCity() + " " + currentActiveCar.getPostState());

        tv_cr_number.setText(currentActiveCar.getCrNumber());


        // Each drawable is loaded once per call and set on both buttons of a side.
        Drawable grn = getResources().getDrawable(R.drawable.green_btn_bg);
        Drawable gry = getResources().getDrawable(R.drawable.gray_btn_bg);

        if (!currentActiveCar.getImagePreURL().isEmpty()) {
            Picasso.with(getApplicationContext()).load(currentActiveCar.getImagePreURL()).into(car_imageview_pre);

            btn_pre_play.setBackground(grn);
            btn_pre_record.setBackground(grn);
            btn_pre_record.setText("Retake");

        } else {
            Picasso.with(getApplicationContext()).load(R.drawable.no_image_available).into(car_imageview_pre);
            btn_pre_play.setBackground(gry);
            btn_pre_record.setBackground(gry);

        }


        if (!currentActiveCar.getImagePostURL().isEmpty()) {
            Picasso.with(getApplicationContext()).load(currentActiveCar.getImagePostURL()).into(car_imageview_post);

            btn_post_play.setBackground(grn);
            btn_post_record.setBackground(grn);
            btn_post_record.setText("Retake");

        } else {
            Picasso.with(getApplicationContext()).load(R.drawable.no_image_available).into(car_imageview_post);

            btn_post_play.setBackground(gry);
            btn_post_record.setBackground(gry);

        }



    }

    /**
     * Must run after setContentView in onCreate, because findViewById searches the inflated
     * layout. It also creates the first empty videoList.
     */
    private void initialiseAllViews() {
        car_imageview_pre = (ImageView) findViewById(R.id.car_imageview_pre);
        car_imageview_post = (ImageView) findViewById(R.id.car_imageview_post);
        bidDateTV = (TextView) findViewById(R.id.bid_date_tv);
        tv_ymm = (TextView) findViewById(R.id.tv_ymm);
        updateTV = (TextView) findViewById(R.id.tv_update);
        tv_vin = (TextView) findViewById(R.id.tv_vin);
        tv_miles = (TextView) findViewById(R.id.tv_miles);
        tv_cr_number = (TextView) findViewById(R.id.tv_cr_number);

        btn_pre_play = (Button) findViewById(R.id.btn_pre_play);
        btn_details = (Button) findViewById(R.id.btn_details);
        btn_post_play = (Button) findViewById(R.id.btn_post_play);
        btn_archive = (Button) findViewById(R.id.btn_archive);
        btn_post_record = (Button) findViewById(R.id.btn_post_record);
        btn_pre_record = (Button) findViewById(R.id.btn_pre_record);

        precitystateTV = (TextView) findViewById(R.id.precitystate_tv);
        postcitystateTV = (TextView) findViewById(R.id.postcitystate_tv);
        tv_notes = (TextView) findViewById(R.id.tv_notes);


        videoList = new ArrayList<VideoSegment>();

    }

    /**
     * Puts the toolbar in place of the action bar with the title "Detail". The up arrow it enables
     * reaches onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Detail");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Requests the same endpoint as populateVehicleVideos but keeps every segment, whatever its
     * category or key. It uses the longer VideoSegment constructor, which stores the script, the
     * upload flag, the base URL and the key separately, plus a false flag. The results go to the
     * retake screen with request 102. This progress dialog is cancelable, and a response that
     * arrives after cancelling still opens the retake screen.
     */
    private void getVideoSegment(final String category) {

        final ProgressDialog progressDialog = new ProgressDialog(SellingActiveVehicleDetailActivity.this);
        progressDialog.setMessage("Getting Video Segments...");
        progressDialog.show();

        String url = ApiURLs.VEHICLE_VIDEO_SEGMENTS + currentActiveCar.getId() + "/";

        final JsonObjectRequest  videoSegmentRequest = new JsonObjectRequest (Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        progressDialog.dismiss();
                        Log.d("AddVehicle Response", jsonObject.toString());

                        try {
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            // on success open the retake screen with all segments
                            if (status.equals("true")) {
                                // No key or category filter is applied here; category is only
                                // passed to the retake screen as an extra.
                                JSONArray record = jsonObject.getJSONArray("record");

                                List<VideoSegment> videoSegments = new ArrayList<VideoSegment>();

                                for (int i = 0; i < record.length(); i++) {

                                    JSONObject currentSegmentJson = record.getJSONObject(i);
                                    // base_url and key stay as separate arguments here, whereas
                                    // populateVehicleVideos joins them into one playback URL.
                                    videoSegments.add(new VideoSegment(currentSegmentJson.getString("video_id"),
                                            currentSegmentJson.getString("segment_name"),
                                            currentSegmentJson.getString("segment_script"),
                                            currentSegmentJson.getString("length"),
                                            currentSegmentJson.getString("size"),
                                            jsonObject.getString("base_url"),
                                            currentSegmentJson.getString("uploaded"),
                                            currentSegmentJson.getString("key"),
                                            false,
                                            currentSegmentJson.getString("category")
                                    ));
                                }

                                Intent intent = new Intent(getBaseContext(), RetakeVehicleVideoActivity.class);
                                // Rebuilds the vehicle from the listing's fields, among them its
                                // id, owner, prices, odometer and unit, sale hours and notes. The
                                // retake screen receives this VehicleToAdd, not the
                                // SellingActiveCar itself.
                                VehicleToAdd vehicleToAdd = new VehicleToAdd();
                                vehicleToAdd.setOdometer(currentActiveCar.getOdometer());
                                vehicleToAdd.setType(currentActiveCar.getSellingType());
                                vehicleToAdd.setUserId(currentActiveCar.getUserId());
                                vehicleToAdd.setVehicleId(currentActiveCar.getId());
                                vehicleToAdd.setBuyNowPrice(currentActiveCar.getBuyNow());
                                vehicleToAdd.setMake(currentActiveCar.getMake());
                                vehicleToAdd.setModel(currentActiveCar.getModel());
                                vehicleToAdd.setNoOfHours(currentActiveCar.getSalesHour());
                                vehicleToAdd.setOdometerUnit(currentActiveCar.getOdometerUnit());
                                vehicleToAdd.setReservePrice(currentActiveCar.getReserve());
                                vehicleToAdd.setVinNumber(currentActiveCar.getVin());
                                vehicleToAdd.setYear(currentActiveCar.getYear());
                                vehicleToAdd.setNotes(currentActiveCar.getNotes());

                                intent.putExtra("vehicle_to_add", vehicleToAdd);
                                intent.putExtra("category", category);
                                // The cast holds because videoSegments is created as an ArrayList.
                                intent.putExtra("video_segment", (Serializable) videoSegments);
                                // On RESULT_OK, onActivityResult only redraws with the vehicle
                                // already held.
                                startActivityForResult(intent, 102);

                            }
                            // on failure notify user
                            else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            /*
             * Callback method that an error has been occurred with the
             * provided error code and optional user-readable message.
             */
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error.Response", volleyError.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
            }
        }) {

            /*
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return HttpRequestHeader.SetHeader(
                        TelmeVik.sharedPreferences.getString("business_id",""),
                        TelmeVik.sharedPreferences.getString("user_id",""),
                        "",
                        ""
                );
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(videoSegmentRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, after onActivityResult; the car that the share or
        // edit screen returned stays in currentActiveCar.
        // A fresh empty list replaces videoList here; populateVehicleVideos refills it on its next
        // successful response.
        videoList = new ArrayList<VideoSegment>();

    }


    /**
     * Reads the vehicle passed under "car". With no extras at all the user is told and the screen
     * is closed, and onCreate goes no further.
     */
    public void getCurrentActiveCar() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Any non-null extras bundle takes this branch, and the vehicle is then read from the
        // "car" key.
        if (extras != null) {
            currentActiveCar = (SellingActiveCar) intent.getSerializableExtra("car");
        } else {
            Toast.makeText(getApplicationContext(), "No Vehicle Details found", Toast.LENGTH_LONG).show();
            finish();
        }
    }




}
