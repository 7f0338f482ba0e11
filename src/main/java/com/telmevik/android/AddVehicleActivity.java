/*
 * Lets the user type or scan a VIN, checks it against a server and then opens a detail screen for
 * the vehicle that was found. onCreate sets up the toolbar, views and click listeners, then
 * creates the VehicleToAdd object that the network callbacks fill in. Validating shows a modal
 * progress dialog and sends a GET request with the stored business and user ids as headers. On
 * success the make, model and year are copied into the vehicle; an unknown-host error instead
 * turns on offline mode and uses placeholder values. The shared "offline" flag also decides
 * whether the video upload button is shown, and that button starts VideoSegmentService.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.SessionPreferences;
import com.telmevik.android.utilities.Utilities;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleActivity extends ActionBarActivity{

    Toolbar toolbar;
    Button scanVinButton, validateButton;
    Button videoUploadButton;
    EditText vinEditText;
    ProgressDialog progressDialog;

    /**
     * Filled in by the VIN-check callbacks and then handed to the next screen as the
     * "vehicle_to_add" extra. The same instance is reused on each attempt, so its fields are
     * overwritten every time.
     */
    VehicleToAdd vehicleToAdd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_vehicle);

        setupToolBar();
        initialiseAllViews();
        initialiseOnClicks();

        vehicleToAdd = new VehicleToAdd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_vehicle, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean isValueReturned = false;

        switch (item.getItemId()) {

            // This case has no break, so it falls through to the mQuestion case. Both items
            // therefore return true, and the home item also finishes the screen.
            case android.R.id.home:
                finish();
            case R.id.mQuestion:
                isValueReturned = true;
                break;

            // Any other item is passed to the superclass, and its answer is returned.
            default:
                isValueReturned = super.onOptionsItemSelected(item);
                break;
        }

        return isValueReturned;
    }


    private void initialiseOnClicks(){

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming makes whitespace-only input count as empty, which shows the alert
                // instead of sending a request.
                String vinNumber = vinEditText.getText().toString().trim();

                if(vinNumber.isEmpty())
                    Utilities.showAlertMessage(AddVehicleActivity.this, "Please Enter/Scan the VIN Number.");
                else
                    validateVinNumber(vinNumber);
            }
        });

        scanVinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), VinScannerActivity.class));
            }
        });


        // The offline flag left by the last VIN check hides the upload button. Otherwise the
        // button is visible only while the local database holds at least one pending video. The
        // count is read once here and read again on each click.
        if(TelmeVik.sharedPreferences.getBoolean("offline", false)){
            videoUploadButton.setVisibility(View.GONE);
        }
        else{
            DbHelper dbHelper = new DbHelper(getApplicationContext());
            int fileCount = dbHelper.getVideoListFromDb().size();

            if(fileCount == 0)
                videoUploadButton.setVisibility(View.GONE);
            else
                videoUploadButton.setVisibility(View.VISIBLE);


            videoUploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DbHelper dbHelper = new DbHelper(getApplicationContext());
                    int fileCount = dbHelper.getVideoListFromDb().size();

                    if(fileCount > 0){

                        // The Wi-Fi requirement is read from the stored "User_Preference" string.
                        // When it is set and the device is not on Wi-Fi, a message is shown and no
                        // upload starts.
                        boolean wifiRequiredInSettings = SessionPreferences.getWifiRequired(TelmeVik.sharedPreferences.getString("User_Preference", ""));

                        if(wifiRequiredInSettings){

                            if (Utilities.isConnectedToWifi(AddVehicleActivity.this)) {
                                startServiceIntent();
                            }
                            else {
                                Utilities.showNoWifiMessage(AddVehicleActivity.this);
                            }
                        }
                        else
                            startServiceIntent();
                    }
                }
            });
        }
    }

    /**
     * Starts the upload service and then returns to UserListActivity. FLAG_ACTIVITY_CLEAR_TOP
     * removes any activities above an existing UserListActivity in the task, and "afterUpload" is
     * set to true for that screen.
     */
    private void startServiceIntent(){
        Intent msgIntent = new Intent(this, VideoSegmentService.class);
        startService(msgIntent);

        Intent intent = new Intent(this, UserListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("afterUpload", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 is handled here. A RESULT_OK result puts the "vin" extra into the
        // text field, and any other result code shows the invalid-scan alert.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                String vinNumber = data.getExtras().getString("vin");
                vinEditText.setText(vinNumber);
            }
            else {
                Utilities.showAlertMessage(this, "Scanned Number is invalid.");
            }
        }
    }

    private void validateVinNumber(String vinNumber){
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays up until one of the request callbacks
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Checking VIN Number...");
        progressDialog.show();

        setVehicleInfo(vinNumber);
    }


    private void initialiseAllViews(){
        vinEditText = (EditText) findViewById(R.id.et_vin_number);
        scanVinButton = (Button) findViewById(R.id.btn_scan_vin);
        validateButton = (Button) findViewById(R.id.btn_validate);
        videoUploadButton = (Button) findViewById(R.id.btn_video_segment);
    }

    private void setupToolBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Add Vehicle");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setVehicleInfo(final String vinNumber){
        // Clearing the offline flag before each check means only a fresh unknown-host failure
        // turns offline mode back on.
        TelmeVik.sharedPreferences.edit().putBoolean("offline", false).commit();

        // The VIN is appended to the base URL, followed by a slash. For example, the VIN "ABC123"
        // becomes CHECK_VIN + "ABC123/".
        final String url = ApiURLs.CHECK_VIN + vinNumber + "/";

        JsonObjectRequest checkVinRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The dialog is dismissed before parsing starts, so it also closes when
                        // the JSON turns out to be malformed.
                        progressDialog.dismiss();
                        Log.d("GetVIN Response", jsonObject.toString());

                        try {

                            String status = "";
                            String message = "";

                            // A missing "status" or "message" key defaults to an empty string.
                            // Only the exact string "true" counts as success, so a reply without a
                            // status shows a toast with an empty message.
                            if(jsonObject.has("status"))
                                status = jsonObject.getString("status");

                            if(jsonObject.has("message"))
                                message = jsonObject.getString("message");

                            if(status.equals("true")){

                                // The "record" value is read as a string and parsed again as a
                                // JSON object. A missing record, make, model, year or
                                // year_make_model_id key throws JSONException, whose message is
                                // shown as a toast, and the screen does not change.
                                String record = jsonObject.getString("record");

                                JSONObject jsonRecord = new JSONObject(record);

                                String make = jsonRecord.getString("make");
                                String model = jsonRecord.getString("model");
                                String year = jsonRecord.getString("year");

                                String year_make_model_id = jsonRecord.getString("year_make_model_id");

                                vehicleToAdd.setVinNumber(vinNumber);
                                vehicleToAdd.setMake(make);
                                vehicleToAdd.setModel(model);
                                vehicleToAdd.setYear(year);
                                vehicleToAdd.setYearMakeModelId(year_make_model_id);

                                setNextPage();
                            }
                            else
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        }
                        catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("Error.Response", volleyError.toString());

                        progressDialog.dismiss();

                        String errorMessage = volleyError.getMessage();

                        // Only an error whose message contains "UnknownHostException" switches to
                        // offline mode. The vehicle then gets "Unknown" for make, model and year
                        // and "0" as its id, and the flow still moves on to the detail screen.
                        // Timeouts, server errors and errors without a message only show the retry
                        // toast.
                        if (errorMessage != null && errorMessage.contains("UnknownHostException")){

                            TelmeVik.sharedPreferences.edit().putBoolean("offline", true).commit();
                            Toast.makeText(getApplicationContext(), "OFFLINE MODE...", Toast.LENGTH_LONG).show();

                            vehicleToAdd.setVinNumber(vinNumber);
                            vehicleToAdd.setMake("Unknown");
                            vehicleToAdd.setModel("Unknown");
                            vehicleToAdd.setYear("Unknown");
                            vehicleToAdd.setYearMakeModelId("0");

                            setNextPage();
                        }
                        else
                            Toast.makeText(getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();

                    }
                }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are built from the stored business_id and user_id, each of which is
                // an empty string if absent, and the two remaining arguments are always empty.
                return HttpRequestHeader.SetHeader(TelmeVik.sharedPreferences.getString("business_id", ""),
                        TelmeVik.sharedPreferences.getString("user_id", ""), "", "");
            }
        };

        // Adding the request to the shared queue sends it asynchronously. Volley delivers the
        // response and error listeners on the main thread, which is why they can touch the dialog
        // and views.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(checkVinRequest);
    }

    private void setNextPage(){
        // The vehicle is passed by value in the intent extras, so the detail screen receives a
        // copy. Later changes made there do not reach this activity's object.
        Intent intent = new Intent(getApplicationContext(), AddVehicleDetailActivity.class);
        intent.putExtra("vehicle_to_add", vehicleToAdd);
        startActivity(intent);
    }
}
