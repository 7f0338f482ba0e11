/*
 * Shows the signed-in seller's active vehicles in a pull-to-refresh list and reloads them from the
 * server. The view setup creates the adapter over an empty list and starts a load, and pulling
 * down and every resume start the same load again. Each load sends a GET with business and user id
 * headers and records in shared preferences whether the server was reachable. On success it hands
 * the reply to VehicleListing to rebuild the adapter's cars.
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
import com.telmevik.android.adapters.UserListActiveAdapter;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VehicleListing;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserListActiveFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView activeVehicleList;
    UserListActiveAdapter activeAdapter;
    List<SellingActiveCar> list;
    SwipeRefreshLayout swipeLayout;
    ProgressBar progressBar;
    CircleProgressBar loadMoreProgressBar;
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    private boolean loading = false;
    private boolean moreDataAvailable = true;

    public static UserListActiveFragment newInstance( ) {
        UserListActiveFragment fragment = new UserListActiveFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public UserListActiveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_active, container, false);

        RecyclerView activeVehicleList = (RecyclerView) view.findViewById(R.id.active_car_list);
        // Fixed size tells the RecyclerView that item changes do not alter its own size, so it can
        // skip re-measuring itself.
        activeVehicleList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        activeVehicleList.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        loadMoreProgressBar = (CircleProgressBar) view.findViewById(R.id.loadmore_progressbar);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);

        swipeLayout.setColorSchemeResources(R.color.primary_color, R.color.primary_color_dark,
                R.color.primary_color,R.color.primary_color_dark);

        loadMoreProgressBar.setColorSchemeResources(R.color.primary_color, R.color.primary_color_dark,
                R.color.primary_color,R.color.primary_color_dark);

        list = new ArrayList<SellingActiveCar>();
        // The adapter starts on this empty list; later loads replace its cars through setCars or
        // clear them in place.
        activeAdapter = new UserListActiveAdapter(list, TelmeVik.sharedPreferences.getString("business_id", ""), TelmeVik.sharedPreferences.getString("user_id", ""));
        activeVehicleList.setAdapter(activeAdapter);

        // Posted so the spinner is switched on once the view is attached, in addition to the
        // direct call in populateActiveCarData.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        // onResume also loads, so on first display two requests go out, one from here and one from
        // onResume.
        populateActiveCarData();

        return view;
    }

    /**
     * Starts one GET for the active list; both callbacks hide both progress bars and stop the
     * refresh spinner, whatever the outcome.
     */
    private void populateActiveCarData() {
        swipeLayout.setRefreshing(true);

        String businessId=TelmeVik.sharedPreferences.getString("business_id", "");
        String userId = TelmeVik.sharedPreferences.getString("user_id", "");
        // The replies may come after the user has left the screen, when getActivity() is null.
        final Context appContext = getActivity().getApplicationContext();

        // The URL always ends with "1"; this class sends no other value there.
        final String url= ApiURLs.SELLING_VEHICLE_ACTIVE+"1";
        StringRequest sellerRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressBar.setVisibility(View.GONE);
                        loadMoreProgressBar.setVisibility(View.GONE);

                        swipeLayout.setRefreshing(false);

                        // Any reply from the server clears the offline flag, which the user list
                        // activity's tab handler reads.
                        TelmeVik.sharedPreferences.edit().putBoolean("offline", false).commit();

                        Log.d(url + " Response", response);

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String status=jsonObj.getString("status") ;
                            String message= jsonObj.getString("message");
                            if(status.equals("true"))
                            {
                                // The reply is serialised again and passed on whole; setList and
                                // VehicleListing do the parsing.
                                setList(jsonObj.toString());
                            }
                            else{
                                // A "not found" message means no vehicles: the list is emptied
                                // and nothing is shown to the user.
                                if(!message.equals("not found")) {

                                    Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    activeAdapter.getCars().clear();
                                    activeAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        catch(Exception ex)
                        {
                            // Parse errors, such as a missing status or message key, land here and
                            // their text is shown unless it is exactly "not found".
                            if(!ex.getMessage().equals("not found")) {
                                Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressBar.setVisibility(View.GONE);
                        loadMoreProgressBar.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);

                        // Only an unknown-host failure sets the offline flag; other failures show
                        // their message and leave the flag as it was.
                        if(error.getMessage() != null && error.getMessage().contains("UnknownHostException")){

                            TelmeVik.sharedPreferences.edit().putBoolean("offline", true).commit();
                            Toast.makeText(appContext, "OFFLINE MODE...",
                                    Toast.LENGTH_LONG).show();

                        }
                        else
                        {
                            Toast.makeText(appContext,error.getMessage(),Toast.LENGTH_LONG).show();
                        }



                    }

                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The third argument, which the share request fills with the stored user_token, is
                // empty here, so no token is sent.
                return HttpRequestHeader.SetHeader(TelmeVik.sharedPreferences.getString("business_id", ""), TelmeVik.sharedPreferences.getString("user_id", ""), "", "");
            }
        };

        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sellerRequest);

    }

    @Override
    public void onRefresh() {
        populateActiveCarData();
    }

    /**
     * VehicleListing builds a new car list from the adapter's current cars and the reply; the
     * adapter takes that list and redraws. Always returns true.
     */
    private boolean setList(String response) {

        Log.d("Active Cars",response);

        VehicleListing vehicleListing = new VehicleListing();
        activeAdapter.setCars(vehicleListing.setListing(activeAdapter.getCars(), response));
        activeAdapter.notifyDataSetChanged();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads each time the fragment returns to the foreground, including just after creation.
        populateActiveCarData();

    }

}
