/*
 * Lets the user edit a vehicle already listed for sale and send the changes to the server.
 * onCreate reads the car from the launching intent and sets up the views. It fills the form from
 * the car and attaches the Save handler. It then asks the server for the car's video segments.
 * Save checks the form, copies the values back onto the same SellingActiveCar object and sends it
 * in a PUT request; on a "true" status the edited car goes back to the caller as the activity
 * result. Every request sends headers built from the stored business and user ids, through the
 * shared Volley queue.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.SessionPreferences;
import com.telmevik.android.utilities.ThousandDecimalTextWatcher;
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

public class EditVehicleDetailActivity extends ActionBarActivity {
    EditText makeEt, modelEt, yearEt,odometerEt,et_cr,et_notes;
    Spinner odometerSpinner;
    TextView tv_vin;
    /**
     * Sale type copied into the car and sent as "sale_type" when Save is pressed.
     */
    String radioString="Speculation";
    Button finishButton;
    /**
     * Set by the spinner listener: position 0 gives "miles", position 1 gives "kilometers". The
     * values sent to the server are read from the spinner itself, not from this field.
     */
    String odometerUnit = "miles";
    /**
     * Shared dialog created in initialiseAllViews and shown while the PUT request runs; the user
     * cannot cancel it.
     */
    ProgressDialog progressDialog;
    /**
     * The car being edited. It comes from the intent, and Save writes the edited values into this
     * same object before sending it.
     */
    SellingActiveCar sellingActiveCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_detail);
        sellingActiveCar = getVehicleInfoFromIntent();
        setupToolBar();
        initialiseAllViews();
        prePopulateData();
        addVehicleIfDataAvailable();
        getVideoSegment(sellingActiveCar,true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_selling_edit_vehicle, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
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
     * Asks the server to archive the vehicle with the given id, using a GET to the archive URL
     * with the id and a trailing slash. A non-cancellable dialog blocks the screen until a
     * response or error arrives, and both callbacks dismiss it first. On a "true" status the
     * screen closes. Otherwise the server's message is shown. A response without "status" or
     * "message" only prints the stack trace and leaves the screen open.
     */
    private void archiveVehicle(String id) {
        final ProgressDialog dialog = new ProgressDialog(EditVehicleDetailActivity.this);
        dialog.setMessage("Archiving Vehicle...");
        dialog.setCancelable(false);

        dialog.show();

        String vehicleUrl = ApiURLs.VEHICLE_ARCHIVED+id+"/";

        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET,
                vehicleUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();



                        try {
                            // The status is compared as text, so only the exact value "true"
                            // counts as success.
                            String status = response.getString("status");
                            if(status.equals("true")){
                                Toast.makeText(getApplicationContext(), "Vehicle Archived Successfully!!!", Toast.LENGTH_LONG).show();

                                finish();
                            }
                            else{
                                Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();

                        // Network and HTTP errors show a generic alert, and the screen stays open.
                        Utilities.showAlertMessage(EditVehicleDetailActivity.this, "Something went wrong. Please try again.");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The stored business and user ids are passed. Missing preferences give
                // empty strings, not null.
                String businessId = TelmeVik.sharedPreferences.getString("business_id","");

                String userid = TelmeVik.sharedPreferences.getString("user_id", "");
                return HttpRequestHeader.SetHeader(businessId, userid, "","");
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(myReq);

    }


    /**
     * Fetches the car's video segments and builds what the retake screen needs. The URL is the
     * segments endpoint plus the car id and a slash. Each record becomes a VideoSegment that
     * carries the response-level "base_url", with its boolean flag set to false. If a record lacks
     * one of the keys read, a JSONException ends the loop and no screen opens. With autoCheck
     * false, the retake screen opens on every "true" status.
     */
    private void getVideoSegment(final SellingActiveCar sellingActiveCar, final boolean autoCheck) {

        // This local dialog shadows the shared field, so this lookup leaves the save dialog alone.
        // It is not made non-cancellable.
        final ProgressDialog progressDialog = new ProgressDialog(EditVehicleDetailActivity.this);
        progressDialog.setMessage("Getting Video Segments...");
        progressDialog.show();
        String vehicleUrl = ApiURLs.VEHICLE_VIDEO_SEGMENTS+sellingActiveCar.getId()+"/";

        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET,
                vehicleUrl,

                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();
                        // Stays false unless at least one segment reports a recorded length.
                        boolean existVideo = false;
                        Log.d("AddVehicle Response", response.toString());
                        try {
                            String status = response.getString("status");
                            String message = response.getString("message");

                            if(status.equals("true")){
                                JSONArray jsonArray = response.getJSONArray("record");
                                List<VideoSegment> videoSegments = new ArrayList<VideoSegment>();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject singleJsonSegment = jsonArray.getJSONObject(i);
                                    videoSegments.add(new VideoSegment(
                                                      singleJsonSegment.getString("video_id"),
                                                      singleJsonSegment.getString("segment_name"),
                                                      singleJsonSegment.getString("segment_script"),
                                                      singleJsonSegment.getString("length"),
                                                      singleJsonSegment.getString("size"),
                                                      response.getString("base_url"),
                                                      singleJsonSegment.getString("uploaded"),
                                                      singleJsonSegment.getString("key"),
                                                      false,
                                                      singleJsonSegment.getString("category")));

                                    // For example, a length of "12" sets existVideo, while "" or
                                    // "0" leave it as it was.
                                    if(singleJsonSegment.getString("length").length()>0 &&
                                       !singleJsonSegment.getString("length").equals("0")){
                                        existVideo = true;
                                    }

                                }

                                // The VehicleToAdd is filled from the car as it was received, not
                                // from the form fields, except for the odometer unit below.
                                Intent intent = new Intent(getApplicationContext(), RetakeVehicleVideoActivity.class);
                                VehicleToAdd vehicleToAdd = new VehicleToAdd();
                                vehicleToAdd.setOdometer(sellingActiveCar.getOdometer());
                                vehicleToAdd.setType(sellingActiveCar.getSellingType());
                                vehicleToAdd.setUserId(sellingActiveCar.getUserId());
                                vehicleToAdd.setVehicleId(sellingActiveCar.getId());
                                vehicleToAdd.setBuyNowPrice(sellingActiveCar.getBuyNow());
                                vehicleToAdd.setMake(sellingActiveCar.getMake());
                                vehicleToAdd.setModel(sellingActiveCar.getModel());
                                vehicleToAdd.setNoOfHours(sellingActiveCar.getSalesHour());
                                vehicleToAdd.setOdometerUnit(sellingActiveCar.getOdometerUnit());
                                vehicleToAdd.setReservePrice(sellingActiveCar.getReserve());
                                vehicleToAdd.setVinNumber(sellingActiveCar.getVin());
                                vehicleToAdd.setYear(sellingActiveCar.getYear());
                                vehicleToAdd.setNotes(sellingActiveCar.getNotes());

                                // Overrides the unit copied from the car above, so the
                                // spinner choice is what the retake screen receives.
                                vehicleToAdd.setOdometerUnit(odometerSpinner.getSelectedItem().toString());
                                // Open the retake screen automatically only when no segment has a recorded video
                                if(autoCheck && !existVideo){
                                    // The retake screen reads the vehicle and the segment list
                                    // from these two extras.
                                    intent.putExtra("vehicle_to_add", vehicleToAdd);
                                    // The cast works because the list is an ArrayList, which
                                    // implements Serializable.
                                    intent.putExtra("video_segment", (Serializable)videoSegments);
                                    startActivity(intent);
                                }else if(!autoCheck){
                                    intent.putExtra("vehicle_to_add", vehicleToAdd);
                                    intent.putExtra("video_segment", (Serializable)videoSegments);
                                    startActivity(intent);
                                }


                            }

                            else{
                                // A false status shows the server's message and opens nothing.
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        progressDialog.dismiss();

                        Toast.makeText(getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String businessId = TelmeVik.sharedPreferences.getString("business_id","");

                String userid = TelmeVik.sharedPreferences.getString("user_id", "");
                return HttpRequestHeader.SetHeader(businessId, userid, "","");
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(myReq);

    }

    /**
     * Only attaches the Save handler; nothing is sent until the button is clicked. On click, the
     * car is updated and sent only if the user id, VIN, type, make, model, year and odometer text
     * are all non-empty; otherwise an alert asks for the details. Make, model and year are checked
     * here but are not copied into the car or the request.
     */
    private void addVehicleIfDataAvailable() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = TelmeVik.sharedPreferences.getString("user_id", "");
                // The VIN comes from the car rather than a field, since the screen only displays
                // it in a TextView.
                String vin = sellingActiveCar.getVin();
                String type = radioString;
                String make = makeEt.getText().toString();
                String model = modelEt.getText().toString();
                String year =  yearEt.getText().toString();
                // Odometer text such as "12,345" from the formatted field is passed through
                // Utilities.convertPriceToInteger and turned back into a string for the car.
                String odometer =String.valueOf(Utilities.convertPriceToInteger(odometerEt.getText().toString()));

                String notes =  et_notes.getText().toString();
                String CRnumber =  et_cr.getText().toString();
                // The odometer check uses the raw text, because the converted value from
                // String.valueOf is never empty.
                if (!userId.isEmpty() && !vin.isEmpty() && !type.isEmpty() && !make.isEmpty() && !model.isEmpty() && !year.isEmpty() && !odometerEt.getText().toString().equals("")) {

                    sellingActiveCar.setSellingType(radioString);
                    sellingActiveCar.setUserId(userId);
                    sellingActiveCar.setSellingType(type);
                    sellingActiveCar.setOdometer(odometer);
                    // Square brackets are removed from the spinner text before it is stored as the
                    // unit.
                    sellingActiveCar.setOdometerUnit(odometerSpinner.getSelectedItem().toString().replace("[","").replace("]",""));
                    // Sale hours, buy-now and reserve are fixed values here, so they overwrite
                    // whatever the car held before they are sent.
                    sellingActiveCar.setSalesHourNumber("16777215");
                    sellingActiveCar.setBuyNow("0");
                    sellingActiveCar.setReserve("0");
                    sellingActiveCar.setCrNumber(CRnumber);
                    sellingActiveCar.setNotes(notes);
                    postEditedVehicleToServer(sellingActiveCar);
                } else {
                    Utilities.showAlertMessage(EditVehicleDetailActivity.this, "Please fill all the Details.");
                }
            }
        });
    }

    /**
     * Sends the edited fields as JSON in a PUT to the vehicle URL with the car id and a trailing
     * slash. The shared non-cancellable dialog is shown first and dismissed in both callbacks. On
     * a "true" status the server's message is shown, and the edited car is returned in the
     * "edit_car" extra with RESULT_OK before the screen closes. On a false status or a network
     * error the screen stays open, so Save can be pressed again.
     */
    private void postEditedVehicleToServer(final SellingActiveCar editedCar) {

        progressDialog.show();

        String vehicleUrl = ApiURLs.VEHICLE_PUT+editedCar.getId()+"/";
        JSONObject jsonRequest = new JSONObject();
        try {
            // Key names such as "odometr_type" are sent exactly as written.
            jsonRequest.put("sale_type", editedCar.getSellingType());
            // getOdometerUnit must not be null here, because replace is called on it.
            jsonRequest.put("odometr_type", editedCar.getOdometerUnit().replace("[","").replace("]",""));
            jsonRequest.put("number_of_hours", editedCar.getSalesHourNumber());
            jsonRequest.put("buy_now_price", editedCar.getBuyNow());
            jsonRequest.put("reserve_price", editedCar.getReserve());
            jsonRequest.put("cr_number", editedCar.getCrNumber());
            // Commas are removed again, so a stored "12,345" is sent as "12345".
            jsonRequest.put("odometer", editedCar.getOdometer().replace(",",""));
            jsonRequest.put("notes", editedCar.getNotes());
            Log.d("JSON POST", jsonRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.PUT,
                vehicleUrl,

                jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();

                        Log.d("AddVehicle Response", response.toString());
                        try {
                            String status = response.getString("status");
                            String message = response.getString("message");

                            if(status.equals("true")){
                                Log.d("AddVehicle Response", response.toString());
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                                Intent data = new Intent();
                                // The caller gets the same object that was edited, including the
                                // fixed hours, buy-now and reserve values.
                                data.putExtra("edit_car",editedCar);
                                setResult(RESULT_OK,data);
                                finish();

                            }

                            else{
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        progressDialog.dismiss();

                        Toast.makeText(getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String businessId = TelmeVik.sharedPreferences.getString("business_id","");
                String userid = TelmeVik.sharedPreferences.getString("user_id", "");
                return HttpRequestHeader.SetHeader(businessId, userid, "","");
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(myReq);

    }


    /**
     * Copies the car into the form, labels the button "Save" and prepares the odometer spinner. A
     * stored CR number is shown as it is. When it is empty and the VIN has more than 6 characters,
     * a default is built from the preference prefix and postfix. In any other case the CR field
     * keeps its layout content.
     */
    private void prePopulateData() {
        makeEt.setText(sellingActiveCar.getMake());
        modelEt.setText(sellingActiveCar.getModel());
        yearEt.setText(sellingActiveCar.getYear());
        tv_vin.setText(sellingActiveCar.getVin());
        finishButton.setText("Save");

        et_notes.setText(sellingActiveCar.getNotes());

        // getCrNumber must not be null, because equals is called on it.
        if(sellingActiveCar.getCrNumber().equals("")){
           if(sellingActiveCar.getVin()!=null){
            String vin = sellingActiveCar.getVin();
            if(vin.length()>6){

                // CR number defaults to prefix-<last 6 VIN chars>-postfix
                String vinPrefix = SessionPreferences.getCrPrefix(TelmeVik.sharedPreferences.getString("User_Preference", ""));
                // For a 17-character VIN, the substring starts at index 11 and takes the
                // characters at indexes 11 to 16.
                String vinMiddle = vin.substring(vin.length() - 6);
                String vinPostfix = SessionPreferences.getCrPostfix(TelmeVik.sharedPreferences.getString("User_Preference", ""));
                // The prefix and postfix both come from the same "User_Preference" string; when
                // that preference is missing, the empty default is passed instead.
                String crNum = vinPrefix+"-"+vinMiddle+"-"+vinPostfix;
                et_cr.setText(crNum);
            }
           }
        }
        else{
            et_cr.setText(sellingActiveCar.getCrNumber());
        }

        // Commas are removed before the text is set. The text watcher attached in
        // initialiseAllViews receives this change.
        odometerEt.setText(sellingActiveCar.getOdometer().replace(",", ""));

        // The spinner starts on the car's unit, or on the first entry when the car has none.
        // Failures while setting up the adapters are only logged. The spinner is then left without
        // an adapter.
        try {
            ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(
                    this, R.array.odometer_types, android.R.layout.simple_spinner_item);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            odometerSpinner.setAdapter(dataAdapter);
            // If the car's unit matches no entry, getIndex returns 0 and the first entry is
            // selected.
            odometerSpinner.setSelection(getIndex(odometerSpinner, sellingActiveCar.getOdometerUnit()));

            ArrayAdapter<CharSequence> dataVehicleState = ArrayAdapter.createFromResource(
                    this, R.array.vehicle_states, android.R.layout.simple_spinner_item);
            dataVehicleState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        odometerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions other than 0 and 1 leave odometerUnit as it was.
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
     * Must run after setContentView and before prePopulateData and the Save handler, which both
     * use these fields.
     */
    private void initialiseAllViews() {
        makeEt = (EditText) findViewById(R.id.et_make);
        modelEt = (EditText) findViewById(R.id.et_model);
        yearEt = (EditText) findViewById(R.id.et_year);
        et_cr = (EditText) findViewById(R.id.et_cr);
        odometerEt = (EditText) findViewById(R.id.et_odometer);
        et_notes = (EditText) findViewById(R.id.et_notes);
        tv_vin = (TextView) findViewById(R.id.tv_vin);
        finishButton = (Button) findViewById(R.id.btn_finish);
        // One dialog is reused for every save, so showing it again after an error needs no new
        // instance.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Posting data to server...");
        odometerSpinner = (Spinner) findViewById(R.id.spinner);
        // The watcher formats the odometer text as it changes, which is why commas are removed
        // again before sending.
        odometerEt.addTextChangedListener(new ThousandDecimalTextWatcher());
    }

    private void setupToolBar() {

        // The layout must contain a Toolbar with this id; it then acts as the action bar for the
        // menu and up button.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Vehicle Detail");
        setSupportActionBar(toolbar);
        // Shows the up arrow, which reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns the car passed in the "car" extra. With no extras at all, a new empty
     * SellingActiveCar is used. With extras but no "car" key, the result is null.
     */
    public SellingActiveCar getVehicleInfoFromIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        SellingActiveCar vehicle = null;
        if (extras != null) {
            vehicle = (SellingActiveCar) extras.getSerializable("car");
        } else {
            vehicle = new SellingActiveCar();
        }
        return vehicle;
    }
    /**
     * Returns the first position whose text matches myString, ignoring case, or 0 when none
     * matches. A null myString never matches, because equalsIgnoreCase(null) is false, so it also
     * gives 0.
     */
    private int getIndex(Spinner spinner, String myString){

        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }
}
