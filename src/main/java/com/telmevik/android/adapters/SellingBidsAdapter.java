/*
 * Lists the bids on one of the seller's vehicles and, when the adapter is built with the accept
 * flag set, lets the seller award a bid. Tapping a row's accept button opens a PIN dialog.
 * Submitting a non-empty PIN closes it and posts the PIN and bid id to the award endpoint through
 * the shared Volley queue. A response whose status is "true" clears the accept flag and rebinds
 * every row, which hides all accept buttons. The constructor's context serves for dialogs, toasts,
 * colour resources and the request queue, so it must be able to show dialogs, as an activity can.
 */
package com.telmevik.android.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmevik.android.R;
import com.telmevik.android.TelmeVik;
import com.telmevik.android.models.VehicleBid;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.Utilities;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellingBidsAdapter extends RecyclerView.Adapter<SellingBidsAdapter.ActiveViewHolder> {

    private List<VehicleBid> allBids;
    /**
     * Read on every bind; awardBid sets it to false after a successful award.
     */
    private boolean enableAcceptButton;
    private String vehicleId;
    /**
     * Dialogs, toasts and colour lookups all use this context.
     */
    private Context context;

    public SellingBidsAdapter(Context context, List<VehicleBid> bids, boolean displayAcceptButton, String vehicleId) {
        this.allBids = bids;
        this.enableAcceptButton = displayAcceptButton;
        this.context = context;
    }

    @Override
    public SellingBidsAdapter.ActiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.each_selling_bid, viewGroup, false);
        return new SellingBidsAdapter.ActiveViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SellingBidsAdapter.ActiveViewHolder activeViewHolder, int position) {

        final VehicleBid currentBid = allBids.get(position);

        activeViewHolder.bidValue.setText(currentBid.getBidValue());
        activeViewHolder.city.setText(currentBid.getCity() + ", " + currentBid.getState());
        try {
            // A rating that isn't a number prints a stack trace and leaves the bar unchanged; a
            // null rating throws NullPointerException, which this catch doesn't cover.
            activeViewHolder.ratingBar.setRating(Float.parseFloat(currentBid.getBidRating()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The user flag is checked before the in-company flag, so a bid with both set shows green;
        // a plain bid gets the plain colour back, as holders are reused. Neither flag may be null.
        if (currentBid.getUserFlag().equals("1")){
            // The eight-digit colour is ARGB with full alpha; the six-digit one below is read as
            // opaque RGB.
            activeViewHolder.bidValue.setTextColor(Color.parseColor("#ff00af64"));
            activeViewHolder.city.setTextColor(Color.parseColor("#ff00af64"));
        }else if (currentBid.getInCompanyFlag().equals("1")){
            activeViewHolder.bidValue.setTextColor(Color.parseColor("#277cb7"));
            activeViewHolder.city.setTextColor(Color.parseColor("#277cb7"));
        }else {
            activeViewHolder.bidValue.setTextColor(context.getResources().getColor(R.color.row_text_color));
            activeViewHolder.city.setTextColor(context.getResources().getColor(R.color.row_text_color));
        }

        // The listener is set on every bind, so a reused holder's button always targets the bid
        // now shown; currentBid is final so the listener can capture it.
        if (this.enableAcceptButton){
            activeViewHolder.acceptBidButton.setVisibility(View.VISIBLE);

            activeViewHolder.acceptBidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPinDialog(currentBid.getId());
                }
            });
        }else{
            // A hidden button keeps its last listener, but while it is GONE it cannot be tapped.
            activeViewHolder.acceptBidButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return allBids.size();
    }

    /**
     * Row taps go to an empty onClick, so only the accept button reacts.
     */
    public static class ActiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView bidValue, city;
        protected RatingBar ratingBar;
        protected Button acceptBidButton;

        public ActiveViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            bidValue = (TextView) v.findViewById(R.id.bid_value);
            city = (TextView) v.findViewById(R.id.bid_city);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingbar);
            acceptBidButton = (Button) v.findViewById(R.id.accept_bid);

        }

        @Override
        public void onClick(View v) {
        }
    }

    public void showPinDialog(final String bidID){
        final Dialog dialog = new Dialog(context);
        //setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.dialog_buyer_pin, null);
        dialog.setContentView(customView);

        final EditText pinEditText = (EditText) customView.findViewById(R.id.pin_edittext);
        Button submitButton = (Button) customView.findViewById(R.id.submit_button);

        //adding button click event
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pinCode = pinEditText.getText().toString().trim();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden in both outcomes.
                imm.hideSoftInputFromWindow(pinEditText.getWindowToken(), 0);
                // An empty or all-space PIN keeps the dialog open with a toast, and nothing is
                // sent.
                if (pinCode.isEmpty()){
                    Toast.makeText(context, "Please enter the PIN Code.", Toast.LENGTH_LONG).show();
                }else {
                    // The dialog closes before the request starts, so a second tap cannot submit
                    // the same PIN again.
                    dialog.dismiss();
                    awardBid(pinCode, bidID);
                }
            }
        });

        dialog.show();
    }

    private void awardBid(final String pinCode, String bidID){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Accepting Bid...");
        // Not cancelable, so the user waits until one of the two Volley callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The body is {"pin": <entered PIN>, "bid_id": <bid id>}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pin", pinCode);
            jsonObject.put("bid_id", bidID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ApiURLs.VEHICLE_BID_AWARDED,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("AcceptBid Log", response.toString());
                progressDialog.dismiss();
                try {
                    // Both keys are required: if either is missing, getString throws, the catch
                    // prints it and no toast appears, although the progress dialog is already
                    // gone.
                    String status = response.getString("status");
                    String message = response.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    // The status is compared as the string "true". On success, the cleared flag
                    // plus notifyDataSetChanged hides every accept button; any other status only
                    // shows the server's message.
                    if (status.equals("true")){
                        enableAcceptButton = false;
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors end here with a generic alert, and the accept buttons
                // stay as they were.
                progressDialog.dismiss();
                Utilities.showAlertMessage(context, "Something went wrong...");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header values come from saved preferences, with empty strings when a key is
                // absent; the last two arguments are always empty.
                return HttpRequestHeader.SetHeader(TelmeVik.getSharedPreferences().getString("business_id", ""),
                        TelmeVik.getSharedPreferences().getString("user_id", ""), "", "");
            }

        };

        // Volley runs the request off the main thread and delivers both callbacks on it, so they
        // can touch views and dialogs.
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);

    }

}
