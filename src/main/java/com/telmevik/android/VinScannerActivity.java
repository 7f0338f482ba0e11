/*
 * Scans a barcode with the camera, shows the scanned VIN, and on Validate asks the server to check
 * it. A positive reply is turned into a VehicleToAdd and passed to AddVehicleDetailActivity;
 * otherwise a toast shows the server message, the JSON error or a connection error. The camera
 * starts in onResume and stops in onPause, and after a scan Rescan registers the handler again and
 * restarts the camera. Both buttons stay disabled until a result arrives and are disabled again by
 * Rescan.
 */
package com.telmevik.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.Result;
import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scanner's result handler, so decoded barcodes arrive in handleResult.
 */
public class VinScannerActivity extends ActionBarActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    protected TextView scannedVinTV;
    private Button rescanButton;
    private Button validateButton;
    String TAG = "ScannerTag";
    /**
     * Replaced on each validation, so a new check never reuses fields from an earlier one.
     */
    VehicleToAdd vehicleToAdd;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_vin_scanner);
        mScannerView = (ZXingScannerView) findViewById(R.id.vin_scanner);
        scannedVinTV = (TextView) findViewById(R.id.vin_tv);
        validateButton = (Button) findViewById(R.id.vin_validate);
        rescanButton = (Button) findViewById(R.id.rescan_btn);
        // Nothing can be validated or rescanned before the first result.
        validateButton.setEnabled(false);
        rescanButton.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on each resume, before the camera starts.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(final Result rawResult) {
        String result = rawResult.getText();
        // Text longer than 17 characters loses only its first character, so 18 characters become
        // 17 while 19 become 18; shorter text is kept as it is.
        if(result.length() > 17){
            result = result.substring(1);
        }
        // Logs the raw text, not the trimmed value shown to the user.
        Log.v(TAG, rawResult.getText()); // Prints scan results
        Log.v(TAG, rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.
        scannedVinTV.setText("Scanned Vin Code: " + result);
        validateButton.setEnabled(true);
        // The listener is replaced on each scan and recomputes the trimmed value with the same
        // rule from the result captured here.
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = rawResult.getText();
                if(result.length() > 17){
                    result = result.substring(1);
                }
                validateVinNumber(result);
            }
        });
        rescanButton.setEnabled(true);
        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-registers this activity as the handler before restarting, the same order
                // onResume uses.
                mScannerView.setResultHandler(VinScannerActivity.this);
                mScannerView.startCamera();          // Restart camera for a new scan
                rescanButton.setEnabled(false);
                validateButton.setEnabled(false);
                scannedVinTV.setText("Point your camera toward the VIN code");
            }
        });
    }

    /**
     * The dialog cannot be cancelled by the user and is dismissed in both the success and error
     * callbacks.
     */
    private void validateVinNumber(final String vinNumber) {

        // Showing progress
        final ProgressDialog progressDialog = new ProgressDialog(VinScannerActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Checking VIN Number...");
        progressDialog.show();

        // Start fetching vehicle year make model information
        String url = ApiURLs.CHECK_VIN + vinNumber + "/";
        vehicleToAdd = new VehicleToAdd();

        JsonObjectRequest checkVinRequest = new JsonObjectRequest(
                Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                progressDialog.dismiss();
                Log.d("GetVIN Response", jsonObject.toString());
                try {
                    String status = "";
                    String message = "";
                    // A missing status stays empty and is treated as a failure, so the toast shows
                    // the message, which may itself be empty.
                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status");
                    }
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (status.equals("true")) {
                        // The record is read as a string and parsed again; any missing make,
                        // model, year or id throws JSONException and is shown as a toast.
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

                        Intent intent = new Intent(getApplicationContext(), AddVehicleDetailActivity.class);
                        // Passed as an extra, so VehicleToAdd must be Serializable or Parcelable.
                        intent.putExtra("vehicle_to_add", vehicleToAdd);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error.Response", volleyError.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error in Connection!!! " +
                        "Try Again...", Toast.LENGTH_LONG).show();
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same header values as the upload requests: stored business and user ids, or
                // empty strings if absent.
                return HttpRequestHeader.SetHeader(
                        TelmeVik.sharedPreferences.getString("business_id", ""),
                        TelmeVik.sharedPreferences.getString("user_id", ""),
                        "",
                        "");
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(checkVinRequest);
    }
}
