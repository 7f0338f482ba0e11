/*
 * Fragment that lists the user's archived selling vehicles in a RecyclerView and loads them from
 * the server with a Volley GET. The view is built first, with the adapter over an empty list, then
 * populateArchiveCarData starts a request; swipe-to-refresh and every resume start it again. A
 * reply with status "true" goes to setList, which lets VehicleListing build the adapter's cars
 * from the JSON. Whether the server was reached is recorded as the shared "offline" preference,
 * which is false after any reply and true after an unknown-host error.
 */
package com.telmevik.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.telmevik.android.adapters.UserListArchiveAdapter;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VehicleListing;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the views and the adapter that the request callbacks update once replies arrive.
 */
public class UserListArchiveFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeLayout;
    UserListArchiveAdapter archiveAdapter;
    /**
     * List first handed to the adapter; later loads read and replace the cars through
     * archiveAdapter.getCars() and setCars(), not through this field.
     */
    List<SellingActiveCar> list;
    ProgressBar progressBar;
    CircleProgressBar loadMoreProgressBar;

    /**
     * Creates the fragment with an empty argument Bundle; the load reads nothing from its
     * arguments.
     */
    public static UserListArchiveFragment newInstance() {
        UserListArchiveFragment fragment = new UserListArchiveFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_selling_archive, container, false);

        RecyclerView carList = (RecyclerView) rootView.findViewById(R.id.archive_car_list);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        carList.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        carList.setLayoutManager(layoutManager);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        loadMoreProgressBar = (CircleProgressBar)rootView.findViewById(R.id.loadmore_progressbar);
        swipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.primary_color, R.color.primary_color_dark, R.color.primary_color, R.color.primary_color_dark);
        loadMoreProgressBar.setColorSchemeResources(R.color.primary_color, R.color.primary_color_dark, R.color.primary_color, R.color.primary_color_dark);

        // The adapter starts on an empty list so the RecyclerView has data to bind before any
        // reply arrives.
        list = new ArrayList<>();
        archiveAdapter = new UserListArchiveAdapter(list);
        carList.setAdapter(archiveAdapter);

        // Posted to the view's queue so the spinner is switched on once the layout is attached,
        // not while the view is still being built.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        // First load; onResume also calls it once the fragment is shown.
        populateArchiveCarData();

        return rootView;
    }

    /**
     * Builds a GET to SELLING_VEHICLE_ARCHIVE followed by "1", with headers from the stored ids,
     * and queues it on the shared Volley queue. The callbacks hide the indicators and either fill
     * the list or show a toast.
     */
    private void populateArchiveCarData() {
                final String url = ApiURLs.SELLING_VEHICLE_ARCHIVE + "1";
                // The replies may come after the user has left the screen, when getActivity() is null.
                final Context appContext = getActivity().getApplicationContext();
                // Turns the spinner on for every load, including ones started by onResume or a
                // swipe.
                swipeLayout.setRefreshing(true);

                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Every reply, good or bad, hides all three loading indicators
                                // before it is parsed.
                                swipeLayout.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                                loadMoreProgressBar.setVisibility(View.GONE);
                                // commit() writes synchronously; any reply shows the server was
                                // reached, so offline mode is turned off.
                                TelmeVik.sharedPreferences.edit().putBoolean("offline", false).commit();
                                Log.d(url + " Response", response);
                                JSONObject jsonObject = null;
                                try {
                                    // A body that is not JSON, or lacks "status" or "message",
                                    // throws and goes to the catch block below.
                                    jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");
                                    String message = jsonObject.getString("message");

                                    // Status is compared as the text "true". A "not found" message
                                    // counts as an empty archive: no toast, and the list is
                                    // emptied.
                                    if (status.equals("true"))
                                        setList(jsonObject.toString());
                                    else if (!message.equals("not found")) {
                                        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                                    } else {
                                        // Clears the adapter's current list in place so the
                                        // RecyclerView shows no cars.
                                        archiveAdapter.getCars().clear();
                                        archiveAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception ex) {
                                    // Parse errors are shown as a toast unless their message is
                                    // exactly "not found".
                                    if (!ex.getMessage().equals("not found")) {
                                        Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        loadMoreProgressBar.setVisibility(View.GONE);
                        // An unknown host is detected from the error text; it turns offline mode
                        // on and shows a fixed notice, while other errors show their own message.
                        if (error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {
                            TelmeVik.sharedPreferences.edit().putBoolean("offline", true).commit();
                            Toast.makeText(appContext, "OFFLINE MODE...", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(appContext, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                ) {
                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Headers come from the stored business_id and user_id, each empty if
                        // never saved, with the last two arguments left empty.
                        return HttpRequestHeader.SetHeader(TelmeVik.sharedPreferences.getString("business_id", ""),
                                TelmeVik.sharedPreferences.getString("user_id", ""), "", "");
                    }
                };
                // Add the request to the RequestQueue.
                VolleySingleton.getInstance(getActivity()).

                        getRequestQueue().

                        add(stringRequest);

    }

    @Override
    public void onRefresh() {
        // Called by the SwipeRefreshLayout when the user pulls down, and reloads the archive.
        populateArchiveCarData();
    }

    /**
     * Parses the listing JSON into the adapter's cars and refreshes the list.
     */
    private boolean setList(String response) {
        Log.d("Active Cars", response);

        VehicleListing vehicleListing = new VehicleListing();
        // setListing receives the adapter's current cars and the raw JSON, and its result becomes
        // the adapter's list, so whether older entries are kept depends on setListing.
        archiveAdapter.setCars(vehicleListing.setListing(archiveAdapter.getCars(), response));
        archiveAdapter.notifyDataSetChanged();
        // Always returns true; the only caller ignores the result.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is refreshed whenever the fragment returns to the
        // foreground.
        populateArchiveCarData();
    }

}
