/*
 * Lists a user's active cars in a RecyclerView and opens SellingActiveVehicleDetailActivity for
 * the tapped row. The adapter owns the list and passes it to each holder at creation and again at
 * every bind, so taps index the list the row was last drawn from. onBindViewHolder writes the text
 * fields and sets the pre and post checkboxes on or off, depending on whether the car has pre and
 * post image URLs. The holder also has getVideoSegment, which fetches a car's video segments with
 * Volley and, when the server reports success, starts RetakeVehicleVideoActivity for a result.
 */
package com.telmevik.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmevik.android.R;
import com.telmevik.android.RetakeVehicleVideoActivity;
import com.telmevik.android.SellingActiveVehicleDetailActivity;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.models.VehicleToAdd;
import com.telmevik.android.models.VideoSegment;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActiveAdapter extends RecyclerView.Adapter<UserListActiveAdapter.ActiveViewHolder> {

    /**
     * Backing list, shared by reference with the holders and with callers of getCars; the adapter
     * never copies it.
     */
    private List<SellingActiveCar> activeCars;
    /**
     * Business and user ids, handed to each new holder in onCreateViewHolder.
     */
    private String businessid;
    private String userid;

    public UserListActiveAdapter(List<SellingActiveCar> activeCars, String businessid, String userid) {
        // A null argument becomes an empty list, so getItemCount returns 0 instead of throwing.
        this.activeCars = activeCars != null ? activeCars : new ArrayList<SellingActiveCar>();
        this.businessid = businessid;
        this.userid = userid;
    }

    @Override
    public ActiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.each_active_user_car_layout, viewGroup, false);

        return new ActiveViewHolder(view, viewGroup.getContext(), activeCars, this.businessid, this.userid);
    }

    @Override
    public void onBindViewHolder(ActiveViewHolder activeViewHolder, int position) {

        // The RecyclerView passes a position below getItemCount, so it indexes the current list.
        SellingActiveCar currentCar = activeCars.get(position);
        // setCars may have replaced the list since the holder was made; its taps use this one.
        activeViewHolder.activeCars = activeCars;

        // Joins year, make and model with single spaces, e.g. 2015, Ford and Focus give "2015 Ford
        // Focus".
        activeViewHolder.tv_ymm.setText(currentCar.getYear()+" "+ currentCar.getMake()+" "+currentCar.getModel());
        activeViewHolder.tv_vin.setText(currentCar.getVin());

        // Joins address, city and state with single spaces, e.g. "12 Main St", "Austin" and "TX"
        // give "12 Main St Austin TX"; the post line follows the same pattern.
        activeViewHolder.precitystateTV.setText(currentCar.getPreAddress() + " " + currentCar.getPreCity() + " " + currentCar.getPreState());
        activeViewHolder.postcitystateTV.setText(currentCar.getPostAddress() + " " + currentCar.getPostCity() + " " + currentCar.getPostState());
        activeViewHolder.updateTV.setText(currentCar.getUpdatedDate());

        activeViewHolder.tv_miles.setText(currentCar.getOdometer());
        activeViewHolder.tv_cr_number.setText(currentCar.getCrNumber());

        // A non-empty pre-image URL marks the pre checkbox done: checked, full scale and darker
        // green; an empty one sets it back, as the holder may be reused. getImagePreURL must not
        // return null.
        if(!currentCar.getImagePreURL().isEmpty()) {
            activeViewHolder.checkbox_pre.setChecked(true);
            activeViewHolder.checkbox_pre.setScaleX(1f);
            activeViewHolder.checkbox_pre.setScaleY(1f);
            activeViewHolder.checkbox_pre.setTextColor(activeViewHolder.context.getResources().getColor(R.color.green_button_color_darker));
        } else {
            activeViewHolder.checkbox_pre.setChecked(false);
            activeViewHolder.checkbox_pre.setTextColor(activeViewHolder.context.getResources().getColor(R.color.row_text_color));
        }

        // The post checkbox follows the same rule, driven by the post-image URL, which must not be
        // null either.
        if(!currentCar.getImagePostURL().isEmpty()) {
            activeViewHolder.checkbox_post.setChecked(true);
            activeViewHolder.checkbox_post.setScaleX(1f);
            activeViewHolder.checkbox_post.setScaleY(1f);
            activeViewHolder.checkbox_post.setTextColor(activeViewHolder.context.getResources().getColor(R.color.green_button_color_darker));
        } else {
            activeViewHolder.checkbox_post.setChecked(false);
            activeViewHolder.checkbox_post.setTextColor(activeViewHolder.context.getResources().getColor(R.color.row_text_color));
        }
    }

    /**
     * Returns the live list, so changes made through it appear on screen only after the
     * RecyclerView is notified.
     */
    public List<SellingActiveCar> getCars() {
        return this.activeCars;
    }

    /**
     * Only swaps the reference, so visible rows keep the old data until a notify method is called.
     * The new list must not be null, because getItemCount calls size on it.
     */
    public void setCars(List<SellingActiveCar> listOfCars) {
        this.activeCars = listOfCars;
    }

    @Override
    public int getItemCount() {
        return activeCars.size();
    }

    /**
     *
     * ActiveViewHolder for Active Cars
     */
    public static class ActiveViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        protected TextView bidDateTV;
        protected TextView tv_ymm;
        protected TextView precitystateTV;
        protected TextView postcitystateTV;
        protected TextView updateTV;
        protected TextView tv_vin;
        protected TextView tv_miles;
        protected TextView tv_cr_number;

        protected CheckedTextView checkbox_pre;
        protected CheckedTextView checkbox_post;

        /**
         * Context of the RecyclerView; it supplies colors in onBindViewHolder and starts
         * activities, and getVideoSegment casts it to Activity.
         */
        protected Context context;
        /**
         * List that onClick indexes; onBindViewHolder replaces it on every bind.
         */
        protected List<SellingActiveCar> activeCars;

        public ActiveViewHolder(View itemView, Context context, List<SellingActiveCar> activeCars, String businessid, String userid) {

            super(itemView);
            itemView.setOnClickListener(this);

            bidDateTV = (TextView) itemView.findViewById(R.id.bid_date_tv);
            tv_ymm = (TextView) itemView.findViewById(R.id.tv_ymm);
            precitystateTV = (TextView) itemView.findViewById(R.id.precitystate_tv);
            postcitystateTV = (TextView) itemView.findViewById(R.id.postcitystate_tv);
            updateTV = (TextView) itemView.findViewById(R.id.tv_update);
            tv_vin = (TextView) itemView.findViewById(R.id.tv_vin);
            tv_miles = (TextView) itemView.findViewById(R.id.tv_miles);
            tv_cr_number = (TextView) itemView.findViewById(R.id.tv_cr_number);
            checkbox_pre = (CheckedTextView) itemView.findViewById(R.id.checkbox_pre);
            checkbox_post = (CheckedTextView) itemView.findViewById(R.id.checkbox_post);

            this.context = context;
            this.activeCars = activeCars;
        }

        @Override
        public void onClick(View v) {

            // getPosition gives the row's current place in the list, which selects the car sent as
            // the "car" extra.
            SellingActiveCar currentCar = activeCars.get(getPosition());

            Intent intent = new Intent(this.context, SellingActiveVehicleDetailActivity.class);
            intent.putExtra("car", currentCar);

            this.context.startActivity(intent);
        }

        /**
         * Queues a GET for the segments of activeCar's video and returns at once. Volley later
         * runs one of the listeners on the main thread. On success the listener opens
         * RecycleVehicleVideoActivity with the car, the category and the segments; on failure it
         * only shows a toast.
         */
        private void getVideoSegment(final SellingActiveCar activeCar, final String category, final String businessid, final String userid,
                                     final Context itemContext) {

            // The URL is the segments endpoint plus the car id and a slash, e.g. id 57 gives
            // VEHICLE_VIDEO_SEGMENTS followed by "57/".
            String url = ApiURLs.VEHICLE_VIDEO_SEGMENTS + activeCar.getId() + "/";

            JsonObjectRequest videoSegmentRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Log.d("AddVehicle Response", jsonObject.toString());

                            try {
                                // Both status and message are read before the check, so a reply
                                // missing either one throws JSONException and reaches the catch
                                // without any toast. getString converts a JSON boolean to text, so
                                // both true and "true" pass.
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");

                                if (status.equals("true")) {
                                    JSONArray record = jsonObject.getJSONArray("record");
                                    List<VideoSegment> videoSegments = new ArrayList<>();

                                    for(int i=0; i < record.length(); i++) {
                                        JSONObject currentSegmentJson = record.getJSONObject(i);

                                        // Each record entry becomes a VideoSegment. Every segment
                                        // takes base_url from the top-level reply, and the boolean
                                        // argument always starts as false. A single missing field
                                        // throws and abandons the whole list.
                                        videoSegments.add(new VideoSegment(
                                                currentSegmentJson.getString("video_id"),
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

                                    // The result returns to the hosting activity's
                                    // onActivityResult with request code 102; the context must be
                                    // an Activity, or the cast throws ClassCastException.
                                    Intent intent = new Intent(ActiveViewHolder.this.context, RetakeVehicleVideoActivity.class);

                                    // Copies the car's listing fields into a VehicleToAdd, which
                                    // RetakeVehicleVideoActivity receives under "vehicle_to_add".
                                    VehicleToAdd vehicleToAdd = new VehicleToAdd();
                                    vehicleToAdd.setOdometer(activeCar.getOdometer());
                                    vehicleToAdd.setType(activeCar.getSellingType());
                                    vehicleToAdd.setUserId(activeCar.getUserId());
                                    vehicleToAdd.setVehicleId(activeCar.getId());
                                    vehicleToAdd.setBuyNowPrice(activeCar.getBuyNow());
                                    vehicleToAdd.setMake(activeCar.getMake());
                                    vehicleToAdd.setModel(activeCar.getModel());
                                    vehicleToAdd.setNoOfHours(activeCar.getSalesHour());
                                    vehicleToAdd.setOdometerUnit(activeCar.getOdometerUnit());
                                    vehicleToAdd.setReservePrice(activeCar.getReserve());
                                    vehicleToAdd.setVinNumber(activeCar.getVin());
                                    vehicleToAdd.setYear(activeCar.getYear());

                                    intent.putExtra("vehicle_to_add", vehicleToAdd);
                                    intent.putExtra("category", category);
                                    // The cast stores the ArrayList as a single Serializable
                                    // extra, so each VideoSegment must also be serializable for
                                    // the intent to be written.
                                    intent.putExtra("video_segment", (Serializable) videoSegments);

                                    ((Activity) ActiveViewHolder.this.context).startActivityForResult(intent, 102);

                                }
                                else {
                                    // A false status shows the server's own message in a long
                                    // toast.
                                    Toast.makeText(ActiveViewHolder.this.context, message, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // A malformed reply is only logged, and the user sees nothing.
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.d("Error.Response", volleyError.toString());
                            // Any network or HTTP failure shows the same generic retry toast.
                            Toast.makeText(ActiveViewHolder.this.context, "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Request headers are built from the business and user ids passed into
                    // getVideoSegment.
                    return HttpRequestHeader.SetHeader(businessid, userid, "", "");
                }
            };

            // Adding request to request queue
            VolleySingleton.getInstance(context).getRequestQueue().add(videoSegmentRequest);
        }

    }
}
