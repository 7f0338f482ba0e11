/*
 * Settings screen for the seller's video quality (240, 360, 480 or 720), wifi-only video transfer
 * and two text fields, cr_prefix and cr_postfix. onCreate builds the toolbar and views, then
 * populateSellerPreferencesData checks default buttons and fetches the saved values with a GET,
 * which then overwrite the form. The validate button runs setUserSettings, which reads the checked
 * buttons again, PUTs the values as JSON to the same URL and opens UserListActivity on success.
 * Radio listeners keep videoQuality and videoTrfrWifi in step with the checked buttons between
 * these steps.
 */
package com.telmevik.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsActivity extends ActionBarActivity {

    Toolbar toolbar;
    RadioGroup videoQualityRG;
    RadioGroup videoTrfrWifiRG;
    Button validateButton;
    /**
     * Quality in lines (240, 360, 480 or 720), set by the radio listener, by a loaded value and
     * again when saving.
     */
    int videoQuality;
    /**
     * A boxed Boolean that stays null until a wifi button is checked or a value is loaded.
     */
    Boolean videoTrfrWifi;
    Context appContext = null;
    EditText et_cr_prefix;
    EditText et_cr_postfix;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be found before populateSellerPreferencesData checks buttons
        // in them, and setContentView must come before any findViewById.
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_user_settings);
        setupToolBar();
        initialiseAllViews();
        initialiseOnClicks();
        populateSellerPreferencesData();
    }

    /**
     * Checks Low quality and wifi Yes first, so the form has a valid choice if the request fails,
     * then fetches saved values that override them.
     */
    private void populateSellerPreferencesData() {
        videoQualityRG.check(R.id.rdo_VQLow);
        videoTrfrWifiRG.check(R.id.rdo_VTWifiYes);

        // Same URL as the save request, user id followed by a slash.
        final String url = ApiURLs.PREFERENCE_SELLER + TelmeVik.sharedPreferences.getString("user_id", "") + "/";

        JsonObjectRequest sellerPreferenceRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Seller Pref Response", response.toString());
                        try {
                            String status = response.getString("status");
                            String message = response.getString("message");

                            if (status.equals("true")) {
                                if (response.has("record")) {

                                    Log.d("Data Received", response.getString("record"));
                                    String preference = response.getString("record");
                                    // "record" holds a JSON object read as text; if it is not an
                                    // object, parsing throws and is caught below.
                                    JSONObject seller = new JSONObject(preference);

                                    // isNull is true for a missing key and for JSON null, so
                                    // either case keeps the default button.
                                    if (!seller.isNull("video_transfer_wifi")) {
                                        // getBoolean also accepts the strings "true" and "false",
                                        // which is the form setUserSettings sends.
                                        videoTrfrWifi = seller.getBoolean("video_transfer_wifi");

                                        if (videoTrfrWifi) {
                                            videoTrfrWifiRG.check(R.id.rdo_VTWifiYes);
                                        } else {
                                            videoTrfrWifiRG.check(R.id.rdo_VTWifiNo);
                                        }
                                    }
                                    if (!seller.isNull("video_quality")) {
                                        videoQuality = seller.getInt("video_quality");
                                        // Maps the loaded number to a button, for example 360
                                        // checks Medium; any other value, such as 1080, checks
                                        // Normal, so the next save sends 480.
                                        switch (videoQuality) {
                                            case 240:
                                                videoQualityRG.check(R.id.rdo_VQLow);
                                                break;
                                            case 360:
                                                videoQualityRG.check(R.id.rdo_VQMedium);
                                                break;
                                            case 480:
                                                videoQualityRG.check(R.id.rdo_VQNormal);
                                                break;
                                            case 720:
                                                videoQualityRG.check(R.id.rdo_VQHigh);
                                                break;
                                            default:
                                                videoQualityRG.check(R.id.rdo_VQNormal);
                                                break;
                                        }
                                    }
                                    // A missing or null value, never set, leaves the field empty.
                                    if (!seller.isNull("cr_postfix"))
                                        et_cr_postfix.setText(seller.getString("cr_postfix"));
                                    if (!seller.isNull("cr_prefix"))
                                        et_cr_prefix.setText(seller.getString("cr_prefix"));
                                }
                            } else {
                                // A status other than "true" only shows the server message; the
                                // defaults stay checked.
                                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error User Pref", error.toString());
                // Any network error shows a generic toast and keeps the default choices.
                Toast.makeText(appContext, "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
            }
        }) {
            // This GET sends only a JSON Content-Type header, not the business and user headers
            // that the save request builds with HttpRequestHeader.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(appContext).

                getRequestQueue().

                add(sellerPreferenceRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Reuses the add-vehicle menu, which includes the mQuestion item.
        inflater.inflate(R.menu.menu_add_vehicle, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is called first and its result ignored; the switch below decides the return value.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Home finishes the activity and then falls into the mQuestion case to return true;
            // mQuestion is consumed with no action.
            case android.R.id.home:
                finish();
                // falls through
            case R.id.mQuestion:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void initialiseOnClicks() {
        // Saving happens only when the validate button is pressed; changing a radio button updates
        // fields but sends nothing.
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserSettings();
            }
        });
    }

    private void initialiseAllViews() {
        videoQualityRG = (RadioGroup) findViewById(R.id.rg_VideoQuality);
        // Each listener mirrors the checked button into its field; an id that matches no known
        // button leaves the field unchanged.
        videoQualityRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdo_VQLow) {
                    videoQuality = 240;
                } else if (checkedId == R.id.rdo_VQMedium) {
                    videoQuality = 360;
                } else if (checkedId == R.id.rdo_VQNormal) {
                    videoQuality = 480;
                } else if (checkedId == R.id.rdo_VQHigh) {
                    videoQuality = 720;
                }
            }
        });
        videoTrfrWifiRG = (RadioGroup) findViewById(R.id.rg_VideoTransferWifi);
        videoTrfrWifiRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdo_VTWifiYes) {
                    videoTrfrWifi = true;
                } else if (checkedId == R.id.rdo_VTWifiNo) {
                    videoTrfrWifi = false;
                }
            }
        });

        validateButton = (Button) findViewById(R.id.btn_validate);
        et_cr_postfix = (EditText) findViewById(R.id.et_cr_postfix);
        et_cr_prefix = (EditText) findViewById(R.id.et_cr_prefix);
    }

    /**
     * Sets "Settings" as the title and shows the up arrow, whose android.R.id.home click finishes
     * this screen.
     */
    private void setupToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Recomputes both values from the checked buttons, reaching the same groups through local
     * lookups that shadow the fields.
     */
    private void setUserSettings() {
        RadioGroup videoQualityRG = (RadioGroup) findViewById(R.id.rg_VideoQuality);
        int videoQualityId = videoQualityRG.getCheckedRadioButtonId();
        // Any id other than Low, Medium or Normal, including -1 when nothing is checked, gives
        // 720.
        if (videoQualityId == R.id.rdo_VQLow) {
            videoQuality = 240;
        } else if (videoQualityId == R.id.rdo_VQMedium) {
            videoQuality = 360;
        } else if (videoQualityId == R.id.rdo_VQNormal) {
            videoQuality = 480;
        } else {
            videoQuality = 720;
        }

        RadioGroup videoTrfrWifiRG = (RadioGroup) findViewById(R.id.rg_VideoTransferWifi);
        int videoTrfrWifiId = videoTrfrWifiRG.getCheckedRadioButtonId();
        // Only the Yes button gives true; No or no selection gives false.
        if (videoTrfrWifiId == R.id.rdo_VTWifiYes) {
            videoTrfrWifi = true;
        } else {
            videoTrfrWifi = false;
        }
        final String userId = TelmeVik.sharedPreferences.getString("user_id", "");
        final String url = ApiURLs.PREFERENCE_SELLER + userId + "/";

        JSONObject settingRequest = new JSONObject();
        try {
            // Quality and wifi are sent as strings, for example "480" and "true", which the
            // loader's getInt and getBoolean also accept.
            settingRequest.put("video_quality", String.valueOf(videoQuality));
            settingRequest.put("video_transfer_wifi", String.valueOf(videoTrfrWifi));
            settingRequest.put("cr_postfix", et_cr_postfix.getText());
            settingRequest.put("cr_prefix", et_cr_prefix.getText());

            Log.d("Save User Pref.", settingRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest saveSettingsRequest = new JsonObjectRequest(Request.Method.PUT, url, settingRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("Save User Response.", jsonObject.toString());
                        try {
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            // On success UserListActivity is started while this activity stays on
                            // the back stack; a false status only shows the server message.
                            if (status.equals("true")) {
                                Intent intent = new Intent(getApplicationContext(), UserListActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Save User Pref err", error.toString());
                Toast.makeText(getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
            }
        }
        ) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from the stored business_id and user_id, each empty if never saved.
                return HttpRequestHeader.SetHeader(TelmeVik.sharedPreferences.getString("business_id", ""),
                        TelmeVik.sharedPreferences.getString("user_id", ""), "", "");
            }
        };
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(getApplicationContext()).

                getRequestQueue().

                add(saveSettingsRequest);
    }
}
