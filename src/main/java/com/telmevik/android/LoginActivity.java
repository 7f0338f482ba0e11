/*
 * Logs a user in and routes to the user list. onCreate checks the stored loggedIn flag first and,
 * when it is set, skips the layout and forwards at once; otherwise it builds the toolbar, the
 * views and the click handler, in that order, since the handler uses the button found by
 * initialiseAllViews. A click checks the fields and calls login, which posts a JSON body through
 * the shared Volley queue. The success listener stores the returned record in
 * TelmeVik.sharedPreferences before setNextPage, so the next screen can read the ids.
 */
package com.telmevik.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.Utilities;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A user still logged in goes straight to the user list; otherwise the e-mail and
 * password are posted to the login endpoint and the returned ids are stored for every request.
 */
public class LoginActivity extends ActionBarActivity {

    EditText emailEt, passwordEt;
    Button loginButton;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNextPage finishes the activity, so this path needs no layout and the view fields stay
        // null.
        if (TelmeVik.sharedPreferences.getBoolean("loggedIn", false)) {
            setNextPage();
            return;
        }
        setContentView(R.layout.activity_login);
        setupToolBar();
        initialiseAllViews();
        initialiseOnClicks();
    }

    private void initialiseAllViews() {
        emailEt = (EditText) findViewById(R.id.et_email);
        passwordEt = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        progressDialog = new ProgressDialog(this);
        // Not cancelable: the dialog stays up until one of the two response listeners dismisses
        // it, so Back cannot hide it while the request is pending.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Logging in...");
    }

    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Login");
        setSupportActionBar(toolbar);
    }

    private void initialiseOnClicks() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The e-mail is trimmed but the password is not. An e-mail of only spaces becomes
                // empty and shows the alert, while spaces in a password are sent as typed and pass
                // the check.
                String email = emailEt.getText().toString().trim();
                String password = passwordEt.getText().toString();
                if (email.isEmpty() || password.isEmpty())
                    Utilities.showAlertMessage(LoginActivity.this, "Please enter the E-mail and Password.");
                else
                    login(email, password);
            }
        });
    }

    private void login(String email, String password) {
        JSONObject jsonRequest = new JSONObject();
        // put throws only for a null name or a non-finite number, so with these keys the catch is
        // not expected to run; the request is sent either way.
        try {
            jsonRequest.put("email", email);
            jsonRequest.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the request is queued so that it covers the whole round trip; each listener
        // dismisses it first.
        progressDialog.show();

        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, ApiURLs.LOGIN, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        Log.d("Login Response", response.toString());
                        try {
                            // getString turns a JSON boolean into "true", so a boolean or a string
                            // status both match. Both keys are read before the branch, so a
                            // response without message goes to the catch even on success, with the
                            // dialog already gone and no toast.
                            String status = response.getString("status");
                            String message = response.getString("message");
                            if (status.equals("true")) {
                                JSONObject record = response.getJSONObject("record");
                                // commit writes at once, so the ids are stored before setNextPage
                                // opens the next screen. A record missing any of the four keys
                                // throws while the chain is being built, before commit, so nothing
                                // at all is stored.
                                TelmeVik.sharedPreferences.edit()
                                        .putBoolean("loggedIn", true)
                                        .putString("user_id", record.getString("user_id"))
                                        .putString("business_id", record.getString("business_id"))
                                        .putString("user_token", record.getString("user_token"))
                                        .putString("user_role", record.getString("user_role"))
                                        .commit();
                                setNextPage();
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
                Log.d("Error.Response", error.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return HttpRequestHeader.SetHeader("", "", "", "");
            }
        };

        // Volley delivers both listeners on the main thread, which is why they can dismiss the
        // dialog and show toasts directly.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(loginRequest);
    }

    /**
     * CLEAR_TOP replaces a user list left below by Switch User, so it shows the new user's
     * vehicles.
     */
    private void setNextPage() {
        Intent intent = new Intent(getApplicationContext(), UserListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from the user list does
        // not come back here.
        finish();
    }
}
