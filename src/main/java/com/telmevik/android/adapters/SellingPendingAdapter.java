/*
 * Shows a seller's pending cars in a RecyclerView, one row per SellingActiveCar, and opens
 * SellingActiveVehicleDetailActivity for the tapped row. The adapter owns the list reference.
 * onCreateViewHolder hands that list to each new holder, and onBindViewHolder hands it again on
 * every bind, so a tap indexes the list the row was last drawn from. onBindViewHolder fills the
 * text views from the car's getters and loads the preview image with Picasso. The holder handles
 * row taps and shows a hint when one of the three dot labels is long-pressed.
 */
package com.telmevik.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.telmevik.android.R;
import com.telmevik.android.SellingActiveVehicleDetailActivity;
import com.telmevik.android.models.SellingActiveCar;
import com.telmevik.android.utilities.util.DotStrings;

import java.util.ArrayList;
import java.util.List;

public class SellingPendingAdapter extends RecyclerView.Adapter<SellingPendingAdapter.ActiveViewHolder>{

    /**
     * Backing list, shared by reference with the holders and with callers of getCars; the adapter
     * never copies it.
     */
    private List<SellingActiveCar> activeCars;

    public SellingPendingAdapter(List<SellingActiveCar> activeCars) {
        // A null argument becomes an empty list, so getItemCount returns 0 instead of throwing.
        this.activeCars = activeCars != null ? activeCars : new ArrayList<SellingActiveCar>();
    }

    @Override
    public ActiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflates with attachToRoot false, since the RecyclerView attaches the row itself; the
        // parent is still passed so the layout's width and height params take effect.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.each_selling_pending_deal, viewGroup, false);

        // The holder looks up the tapped car by position in the list it was last bound with.
        return new ActiveViewHolder(view, viewGroup.getContext(), activeCars);
    }

    @Override
    public void onBindViewHolder(ActiveViewHolder activeViewHolder, int position) {

        // The RecyclerView passes a position below getItemCount, so it is a valid index into the
        // current list.
        SellingActiveCar currentCar = activeCars.get(position);
        // setCars may have replaced the list since the holder was made; its taps use this one.
        activeViewHolder.activeCars = activeCars;

        activeViewHolder.bidDateTV.setText(currentCar.getAuctionDate());
        // Joins year, make and model with single spaces, e.g. 2015, Ford and Focus give "2015 Ford
        // Focus".
        activeViewHolder.tv_ymm.setText(currentCar.getYear()+" "+ currentCar.getMake()+" "+currentCar.getModel());
        // Shows the high bid followed by the bid count in parentheses, e.g. a high bid of 5000
        // with 3 bids shows "5000 (3)".
        activeViewHolder.highBidTV.setText(currentCar.getHighBid()+ " ("+currentCar.getNumberOfBids()+")");

        // The three dot labels show the car's green, yellow and black dot values; long-pressing
        // one shows what it means (see the holder constructor).
        activeViewHolder.dot_green.setText(currentCar.getGreenDot());
        activeViewHolder.dot_yellow.setText(currentCar.getYellowDot());
        activeViewHolder.dot_black.setText(currentCar.getBlackDot());

        activeViewHolder.tv_miles.setText(currentCar.getOdometer());
        activeViewHolder.reserve_price.setText(currentCar.getReserve());

        // The image is loaded only for a non-empty URL; an empty one shows no image, not the one a
        // reused holder had. getImagePreURL must not return null, or isEmpty throws.
        if(!currentCar.getImagePreURL().isEmpty()) {
            // Picasso loads asynchronously, and on a reused holder it replaces any earlier request
            // aimed at the same ImageView.
            Picasso.with(activeViewHolder.context).
                    load(currentCar.getImagePreURL()).into(activeViewHolder.imageView);
        } else {
            // Cancelling first stops a load started by an earlier bind of this holder from
            // arriving after the view has been cleared.
            Picasso.with(activeViewHolder.context).cancelRequest(activeViewHolder.imageView);
            activeViewHolder.imageView.setImageDrawable(null);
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
     * Only swaps the reference, so rows already on screen keep the old data until a notify method
     * is called. The new list must not be null, because getItemCount calls size on it.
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
     * ViewHolder for pending cars
     */
    public static class ActiveViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        protected ImageView imageView;
        protected TextView bidDateTV;
        protected TextView tv_ymm;
        protected TextView highBidTV;
        protected TextView dot_green;
        protected TextView dot_yellow;
        protected TextView dot_black;
        protected TextView tv_miles;
        protected TextView reserve_price;

        /**
         * Context of the RecyclerView that inflated the row; it starts the detail activity and is
         * passed to Picasso.
         */
        protected Context context;
        /**
         * List that onClick indexes; onBindViewHolder replaces it on every bind.
         */
        protected List<SellingActiveCar> activeCars;

        public ActiveViewHolder(View itemView, Context context, List<SellingActiveCar> activeCars) {

            super(itemView);
            // The whole row is the tap target, handled by onClick below.
            itemView.setOnClickListener(this);

            imageView = (ImageView) itemView.findViewById(R.id.car_imageview);
            bidDateTV = (TextView) itemView.findViewById(R.id.bid_date_tv);
            tv_ymm = (TextView) itemView.findViewById(R.id.tv_ymm);
            highBidTV = (TextView) itemView.findViewById(R.id.high_bid_tv);

            dot_green = (TextView) itemView.findViewById(R.id.dot_green);
            dot_yellow = (TextView) itemView.findViewById(R.id.dot_yellow);
            dot_black = (TextView) itemView.findViewById(R.id.dot_black);

            tv_miles = (TextView) itemView.findViewById(R.id.tv_miles);
            reserve_price = (TextView) itemView.findViewById(R.id.reserve_price);

            this.context = context;
            this.activeCars = activeCars;

            // Each dot label shows its explanation from DotStrings in a long toast; returning true
            // marks the long press as handled.
            dot_green.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), DotStrings.seller_pending_green_dot, Toast.LENGTH_LONG).show();
                    return true;
                }
            });
            dot_yellow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), DotStrings.seller_pending_yellow_dot, Toast.LENGTH_LONG).show();
                    return true;
                }
            });
            dot_black.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), DotStrings.seller_pending_black_dot, Toast.LENGTH_LONG).show();
                    return true;
                }
            });

        }

        @Override
        public void onClick(View v) {

            // getPosition gives the row's current place in the list, which selects the car to
            // open.
            SellingActiveCar currentCar = activeCars.get(getPosition());

            Intent intent = new Intent(this.context, SellingActiveVehicleDetailActivity.class);
            // The car is sent to the detail screen under the "car" extra key.
            intent.putExtra("car", currentCar);

            this.context.startActivity(intent);
        }
    }
}
