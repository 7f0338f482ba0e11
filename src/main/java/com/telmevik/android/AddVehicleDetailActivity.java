/*
 * Collects the remaining details for a vehicle whose VIN, make, model and year arrive in the
 * launching intent, then registers it and forwards it to AddVehicleVideoScriptActivity. onCreate
 * reads the VehicleToAdd, binds the views, pre-fills the fields and a CR number, and wires the
 * finish button. Tapping finish validates the fields, stamps fixed prices and the stored location
 * onto the vehicle, and posts it. Online, a POST returns a vehicle id, a GET then fetches that
 * vehicle's video segments, and only then does nextPage run. Offline, a local database row and the
 * locally stored segments take the place of both requests. Every step changes the single
 * vehicleToAdd field that nextPage serializes.
 */
package com.telmevik.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.SessionPreferences;
import com.telmevik.android.utilities.ThousandDecimalTextWatcher;
import com.telmevik.android.utilities.Utilities;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleDetailActivity extends ActionBarActivity {

    EditText makeEt, modelEt, yearEt, odometerEt, et_notes,et_cr;
    /**
     * odometerUnit starts as "miles" to match spinner position 0, and only the spinner listener
     * changes it.
     */
    String odometerUnit = "miles", vehicleState = "Pickup";
    RadioGroup radioGroup;
    Button finishButton;
    TextView tv_vin;
    ProgressDialog progressDialog;
    Spinner odometerSpinner;
    /**
     * Single vehicle record shared by every step: it arrives from the intent, the click handler
     * and the network callbacks fill it in, and it is the object handed to the next screen.
     */
    VehicleToAdd vehicleToAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_detail);
        // The vehicle must be read before the views are filled, and the views must be bound before
        // prePopulateData and the click handler run, because both use vehicleToAdd and the view
        // fields, so these calls must stay in this order.
        vehicleToAdd = getVehicleInfoFromIntent();
        setupToolBar();
        initialiseAllViews();
        prePopulateData();
        addVehicleIfDataAvailable();
        // GPS is checked here and again inside startGPSIntent, which also requires offline mode
        // and a stored longitude of "0".
        if(Utilities.isGpsOn(this,false)){
            startGPSIntent();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_vehicle_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // For home, finish() runs and execution continues into the mQuestion case, so both return
        // true. Other items go back to the superclass, which is also called once above for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            case R.id.mQuestion:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only installs the finish button's listener; nothing is posted until the user taps it.
     */
    private void addVehicleIfDataAvailable() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = TelmeVik.sharedPreferences.getString("user_id", "");
                String vin = vehicleToAdd.getVinNumber();
                String make = makeEt.getText().toString();
                String model = modelEt.getText().toString();
                String year = yearEt.getText().toString();
                String notes = et_notes.getText().toString();
                String CRnumber = et_cr.getText().toString();
                // The value sent is the odometer text passed through
                // Utilities.convertPriceToInteger, while the emptiness check below looks at the
                // raw text.
                String odometer = String.valueOf(Utilities.convertPriceToInteger(odometerEt.getText().toString()));

                // All six checked values must be non-empty, while CR number and notes may be
                // blank. user_id defaults to "", so a missing login also lands in the alert
                // branch, whose message mentions only the odometer.
                if (!userId.isEmpty() && !vin.isEmpty() && !make.isEmpty()
                        && !model.isEmpty() && !year.isEmpty() && !odometerEt.getText().toString().equals("")) {
                    vehicleToAdd.setUserId(userId);
                    vehicleToAdd.setOdometer(odometer);
                    vehicleToAdd.setOdometerUnit(odometerUnit);
                    // These fixed values overwrite anything set from the user preference in
                    // getVehicleInfoFromIntent, including the sale length that was read into the
                    // number of hours.
                    vehicleToAdd.setNoOfHours("16777215");
                    vehicleToAdd.setBuyNowPrice("0");
                    vehicleToAdd.setReservePrice("0");
                    vehicleToAdd.setCrNumber(CRnumber);
                    vehicleToAdd.setVehicleState("");
                    vehicleToAdd.setNotes(notes);
                    // Location comes from shared preferences and falls back to "0" when nothing
                    // has been stored.
                    vehicleToAdd.setLatitude(TelmeVik.sharedPreferences.getString("latitude", "0"));
                    vehicleToAdd.setLongitude(TelmeVik.sharedPreferences.getString("longitude", "0"));
                    // The field itself is passed, so the callbacks that set the vehicle id and
                    // video list update the same object that nextPage sends.
                    postVehicleToServer(vehicleToAdd);

                } else {
                    Utilities.showAlertMessage(AddVehicleDetailActivity.this, "Please fill odometer.");
                }
            }
        });
    }

    /**
     * The stored "offline" flag picks the path. Both paths end in nextPage, but the online one
     * gets there only after two successful requests.
     */
    private void postVehicleToServer(final VehicleToAdd vehicleToAdd) {
        // Shown before either branch. Each callback and the offline branch dismiss it, and
        // getVideoSegment reuses it with a new message that stays set afterwards.
        progressDialog.show();
        final String url = ApiURLs.VEHICLE_SET;

        if (!TelmeVik.sharedPreferences.getBoolean("offline", false)) {
            JSONObject jsonRequest = new JSONObject();
            try {
                // The body repeats the constants set in the click handler instead of reading them
                // from vehicleToAdd, and it sends an empty vehicle_state. A JSONException here is
                // only printed, and whatever part of the body was built is still posted.
                jsonRequest.put("vin", vehicleToAdd.getVinNumber());
                jsonRequest.put("sale_type", "Speculation");
                jsonRequest.put("year_make_model_id", vehicleToAdd.getYearMakeModelId());
                jsonRequest.put("odometer", vehicleToAdd.getOdometer());
                jsonRequest.put("odometr_type", vehicleToAdd.getOdometerUnit());
                jsonRequest.put("number_of_hours", "16777215");
                jsonRequest.put("buy_now_price", "0");
                jsonRequest.put("reserve_price", "0");
                jsonRequest.put("cr_number", vehicleToAdd.getCrNumber());
                jsonRequest.put("latitude", vehicleToAdd.getLatitude());
                jsonRequest.put("longitude", vehicleToAdd.getLongitude());
                jsonRequest.put("vehicle_state","");
                jsonRequest.put("notes", vehicleToAdd.getNotes());
                Log.d("JSON POST", jsonRequest.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest addVehicleRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            progressDialog.dismiss();
                            Log.d("AddVehicle Response", jsonObject.toString());
                            try {
                                // status is compared as the string "true". A missing status,
                                // message or vehicle_id raises JSONException, which is shown as a
                                // toast and stops the flow on this screen.
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                if (status.equals("true")) {
                                    String vehicle_id = jsonObject.getString("vehicle_id");
                                    vehicleToAdd.setVehicleId(vehicle_id);
                                    // Chains the second request, which needs the server-assigned
                                    // id in its URL.
                                    getVideoSegment(vehicleToAdd);
                                } else {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d("Error.Response", volleyError.toString());
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are built from the business and user ids stored in preferences at
                    // the moment the request is sent.
                    return HttpRequestHeader.SetHeader(TelmeVik.sharedPreferences.getString("business_id", ""), TelmeVik.sharedPreferences.getString("user_id", ""), "", "");
                }

            };

            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(addVehicleRequest);
        } else {
            // Offline, the local row id stands in as the vehicle id, and the video segments come
            // from the business's segments stored locally, keyed "0", "1", ... as online.
            progressDialog.dismiss();
            DbHelper dbHelper = new DbHelper(getApplicationContext());
            // The row stores the same fixed number of hours and zero prices as the online body.
            long rowid = dbHelper.addVehicleToDatabase(vehicleToAdd.getVinNumber(), "Speculation", vehicleToAdd.getYearMakeModelId(), vehicleToAdd.getOdometer(),
                    vehicleToAdd.getOdometerUnit(), vehicleToAdd.getLatitude(), vehicleToAdd.getLongitude(), "16777215", "0", "0", vehicleToAdd.getCrNumber(),vehicleToAdd.getVehicleState(), vehicleToAdd.getNotes());
            vehicleToAdd.setVehicleId(String.valueOf(rowid));
            List<VideoSegment> segments = dbHelper.getVehicleSegmentsFromDb();
            LinkedHashMap<String, VideoVehicle> videoMap = new LinkedHashMap<>();
            // Example: three stored segments become keys "0", "1" and "2" with segment orders "1",
            // "2" and "3". Their key, size, length and location fields start as "" or "0".
            for (int i = 0; i < segments.size(); i++) {
                VideoSegment segment = segments.get(i);
                videoMap.put(String.valueOf(i), new VideoVehicle(segment.getVideoId(), TelmeVik.sharedPreferences.getString("user_id", ""),
                        vehicleToAdd.getVehicleId(), "", "0", "0", "", "", segment.getVideoCategory(), segment.getSegmentId(),
                        TelmeVik.sharedPreferences.getString("business_id", ""), segment.getName(), segment.getScript(), String.valueOf(i + 1)));
            }
            vehicleToAdd.setVideoList(videoMap);
            nextPage();
        }
    }

    /**
     * Starts the script screen with the whole vehicle serialized under "vehicle_to_add"; this
     * activity is not finished, so it stays behind the new one.
     */
    private void nextPage() {
        Intent intent = new Intent(getApplicationContext(), AddVehicleVideoScriptActivity.class);
        intent.putExtra("vehicle_to_add", vehicleToAdd);
        startActivity(intent);
    }

    private void prePopulateData() {
        makeEt.setText(vehicleToAdd.getMake());
        modelEt.setText(vehicleToAdd.getModel());
        yearEt.setText(vehicleToAdd.getYear());
        tv_vin.setText(vehicleToAdd.getVinNumber());

        // A VIN of six characters or fewer leaves et_cr empty. Example: a VIN ending in 004352,
        // with a stored prefix AB and postfix CD, gives AB-004352-CD.
        if (vehicleToAdd.getVinNumber() != null) {
            String cr = vehicleToAdd.getVinNumber();
            if ((cr.length()) > 6){
                // CR number is built as prefix-last six VIN characters-postfix
                String crPrefix = SessionPreferences.getCrPrefix(TelmeVik.sharedPreferences.getString("User_Preference",""));
                cr = crPrefix+ "-"+ cr.substring(cr.length()-6);
                cr = cr  + "-"+ SessionPreferences.getCrPostfix(TelmeVik.sharedPreferences.getString("User_Preference",""));
                et_cr.setText(cr);
            }
        }
        try {

            // Entries come from R.array.odometer_types, and the listener below maps the first
            // entry to miles and the second to kilometers.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.odometer_types, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            odometerSpinner.setAdapter(adapter);
            ArrayAdapter.createFromResource(this, R.array.vehicle_states, android.R.layout.simple_spinner_item).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        odometerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions other than 0 and 1 leave the previous unit in place.
                if (position == 0) {
                    odometerUnit = "miles";
                } else if (position == 1) {
                    odometerUnit = "kilometers";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Must run before prePopulateData and the click handler, which use these fields without null
     * checks.
     */
    private void initialiseAllViews() {
        radioGroup = (RadioGroup) findViewById(R.id.radio_grp);
        makeEt = (EditText) findViewById(R.id.et_make);
        modelEt = (EditText) findViewById(R.id.et_model);
        yearEt = (EditText) findViewById(R.id.et_year);
        et_cr = (EditText) findViewById(R.id.et_cr);
        odometerEt = (EditText) findViewById(R.id.et_odometer);
        tv_vin = (TextView) findViewById(R.id.tv_vin);
        et_notes = (EditText) findViewById(R.id.et_notes);
        finishButton = (Button) findViewById(R.id.btn_finish);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the screen stays blocked until a callback or the offline branch
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Posting data to server...");
        odometerSpinner = (Spinner) findViewById(R.id.spinner);
        odometerEt.addTextChangedListener(new ThousandDecimalTextWatcher());

    }

    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Vehicle Detail");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns a fresh VehicleToAdd when the intent has no extras. With extras, sale_type and
     * sale_length from the stored User_Preference JSON override the type and number of hours, and
     * null keys are skipped. A parse error is printed and leaves the vehicle as it was read from
     * the intent.
     */
    public VehicleToAdd getVehicleInfoFromIntent() {
        VehicleToAdd vehicleToAdd;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            vehicleToAdd = (VehicleToAdd) bundle.getSerializable("vehicle_to_add");

            try {
                String user_preferences = TelmeVik.sharedPreferences.getString("User_Preference","");
                if(user_preferences!=null && user_preferences!=""){
                    JSONObject jsonRecord = new JSONObject(user_preferences);

                    if(!jsonRecord.isNull("sale_type")) vehicleToAdd.setType(jsonRecord.getString("sale_type"));
                    if(!jsonRecord.isNull("sale_length")) vehicleToAdd.setNoOfHours(jsonRecord.getString("sale_length"));
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            vehicleToAdd = new VehicleToAdd();
        }
        return vehicleToAdd;
    }

    private void startGPSIntent() {
        // Starts GPSService only when the app is offline, no longitude has been stored yet (the
        // default "0" counts as none) and GPS is on.
        if(TelmeVik.sharedPreferences.getBoolean("offline", false) && TelmeVik.sharedPreferences.getString("longitude", "0").equals("0") && Utilities.isGpsOn(this, false)) {
            Intent msgIntent = new Intent(this, GPSService.class);
            startService(msgIntent);
        }
    }

    /**
     * Linear scan that returns the first position whose item text matches ignoring case, or 0 when
     * none does, so no match looks the same as a match at position 0.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }
    private void getVideoSegment(final VehicleToAdd vehicleToAdd) {
        progressDialog.setMessage("Getting Video Segments...");
        progressDialog.show();
        // The URL is the segments endpoint with the vehicle id and a trailing slash appended.
        String url = ApiURLs.VEHICLE_VIDEO_SEGMENTS + vehicleToAdd.getVehicleId() + "/";
        JsonObjectRequest videoSegmentRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        progressDialog.dismiss();
                        Log.d("AddVehicle Response", jsonObject.toString());
                        try {
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            if (status.equals("true")) {
                                JSONArray record = jsonObject.getJSONArray("record");
                                int segment_order = 1;
                                DbHelper dbHelper = new DbHelper(getApplicationContext());
                                LinkedHashMap<String, VideoVehicle> videoMap = new LinkedHashMap<>();
                                // Only records whose category is "pre" are kept, and segment_order
                                // counts just the kept records, so the keys stay contiguous.
                                // Example: records [pre, post, pre] give keys "0" and "1" with
                                // orders 1 and 2.
                                for (int i = 0; i < record.length(); i++) {
                                    JSONObject currentSegmentJson = record.getJSONObject(i);
                                    if (currentSegmentJson.getString("category").equals("pre")) {
                                        // Each kept segment is stored twice locally, once as a
                                        // video row for this vehicle and once as a segment row for
                                        // the business.
                                        dbHelper.addVideoToDatabase(currentSegmentJson.getString("video_id"), TelmeVik.sharedPreferences.getString("user_id", ""), vehicleToAdd.getVehicleId(),
                                                currentSegmentJson.getString("key"), currentSegmentJson.getString("size"), currentSegmentJson.getString("length"),
                                                "", currentSegmentJson.getString("longitude"), currentSegmentJson.getString("latitude"),
                                                currentSegmentJson.getString("category"), currentSegmentJson.getString("segment_id"),
                                                TelmeVik.sharedPreferences.getString("business_id", ""), currentSegmentJson.getString("segment_name"),
                                                currentSegmentJson.getString("segment_script"), String.valueOf(segment_order));

                                        dbHelper.addVideoSegmentToDatabase(currentSegmentJson.getString("segment_id"), TelmeVik.sharedPreferences.getString("business_id", ""),
                                                currentSegmentJson.getString("segment_name"),
                                                currentSegmentJson.getString("segment_script"), String.valueOf(segment_order));

                                        videoMap.put(String.valueOf(segment_order-1), new VideoVehicle(currentSegmentJson.getString("video_id"), TelmeVik.sharedPreferences.getString("user_id", ""), vehicleToAdd.getVehicleId(),
                                                currentSegmentJson.getString("key"), currentSegmentJson.getString("size"), currentSegmentJson.getString("length"),
                                                currentSegmentJson.getString("longitude"), currentSegmentJson.getString("latitude"),
                                                currentSegmentJson.getString("category"), currentSegmentJson.getString("segment_id"),
                                                TelmeVik.sharedPreferences.getString("business_id", ""), currentSegmentJson.getString("segment_name"),
                                                currentSegmentJson.getString("segment_script"), String.valueOf(segment_order)));
                                        segment_order += 1;
                                    }
                                }
                                // With no "pre" records, segment_order stays 1, the vehicle keeps
                                // whatever video list it already had, and the next screen still
                                // opens.
                                if(segment_order>1) vehicleToAdd.setVideoList(videoMap);
                                nextPage();

                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error.Response", volleyError.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return HttpRequestHeader.SetHeader(TelmeVik.sharedPreferences.getString("business_id", ""), TelmeVik.sharedPreferences.getString("user_id", ""), "", "");
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(videoSegmentRequest);
    }

}
