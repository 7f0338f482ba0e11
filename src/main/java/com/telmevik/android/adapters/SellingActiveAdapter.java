/*
 * Shows the seller's vehicles currently up for auction as rows with picture, year-make-model, high
 * bid, dot counts, time left and reserve, and opens a detail screen when a row is tapped. The
 * adapter owns the current list. onBindViewHolder fills a reused holder from it and hands the
 * holder that same list reference, which the holder's click handler then indexes by adapter
 * position. setCars swaps the list without notifying RecyclerView, so callers must call a notify
 * method afterwards.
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
import com.telmevik.android.utilities.Utilities;
import com.telmevik.android.utilities.util.DotStrings;

import java.util.ArrayList;
import java.util.List;

public class SellingActiveAdapter extends RecyclerView.Adapter<SellingActiveAdapter.ActiveViewHolder> {

    private List<SellingActiveCar> activeCars;

    public SellingActiveAdapter(List<SellingActiveCar> cars){
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        if (cars == null){
            activeCars = new ArrayList<>();
        }else{
            activeCars = cars;
        }

    }

    @Override
    public SellingActiveAdapter.ActiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.each_active_selling_car_layout, viewGroup, false);
        // Each holder resolves click positions in the list it was last bound with.
        return new ActiveViewHolder(itemView,viewGroup.getContext(), activeCars);
    }

    @Override
    public void onBindViewHolder(ActiveViewHolder activeViewHolder, int position) {

        SellingActiveCar currentCar = activeCars.get(position);
        // setCars may have replaced the list since the holder was made; its taps use this one.
        activeViewHolder.activeCars = activeCars;

        activeViewHolder.bidDateTV.setText(currentCar.getAuctionDate());
        // For example, year 2015, make Ford and model Focus give "2015 Ford Focus".
        String ymm = currentCar.getYear() + " " +currentCar.getMake() + " " + currentCar.getModel();
        activeViewHolder.tv_ymm.setText(ymm);
        // The high bid is followed by the bid count in parentheses, e.g. "12500 (4)".
        String highBidNoOfBids = currentCar.getHighBid() + " ("+currentCar.getNumberOfBids()+")";
        activeViewHolder.highBidTV.setText(highBidNoOfBids);
        // Green is shown as given, while yellow and black go through setDefaultToZero.
        activeViewHolder.dot_green.setText(currentCar.getGreenDot());
        activeViewHolder.dot_yellow.setText(new Utilities().setDefaultToZero(currentCar.getYellowDot()));
        activeViewHolder.dot_black.setText(new Utilities().setDefaultToZero(currentCar.getBlackDot()));
        activeViewHolder.model_odometer.setText(currentCar.getOdometer());
        activeViewHolder.tv_timeleft.setText(currentCar.getSalesHour());
        activeViewHolder.reserve_price.setText(currentCar.getReserve());

        // Rows without a preview URL skip image loading and show no image, not the one a reused
        // holder had. getImagePreURL must not return null, or isEmpty throws.
        if (!currentCar.getImagePreURL().isEmpty()) {
            Picasso.with(activeViewHolder.context)
                    .load(currentCar.getImagePreURL())
                    .into(activeViewHolder.imageView);
        } else {
            Picasso.with(activeViewHolder.context).cancelRequest(activeViewHolder.imageView);
            activeViewHolder.imageView.setImageDrawable(null);
        }
    }

    public List<SellingActiveCar> getCars() {
        return activeCars;
    }

    /**
     * This only replaces the reference: rows already bound keep their old data until a notify call
     * rebinds them, and a null list makes getItemCount throw.
     */
    public void setCars(List<SellingActiveCar> listOfCars){
        activeCars = listOfCars;
    }

    @Override
    public int getItemCount() {
        return activeCars.size();
    }

    /**
     * Holds the views of one row and handles the row tap itself; long-presses on the three dots
     * show explanatory toasts.
     */
    public static class ActiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        protected ImageView imageView;
        protected TextView model_odometer, bidDateTV, tv_ymm, highBidTV,
                dot_green, dot_yellow, dot_black, tv_timeleft, reserve_price;

        protected Context context;
        /**
         * Refreshed on each bind, so a tap indexes the list this row was drawn from.
         */
        protected List<SellingActiveCar> activeCars;


        public ActiveViewHolder(View v, Context context, List<SellingActiveCar> activeCars) {
            super(v);
            v.setOnClickListener(this);
            imageView = (ImageView) v.findViewById(R.id.car_imageview);
            model_odometer = (TextView) v.findViewById(R.id.tv_miles);
            bidDateTV = (TextView) v.findViewById(R.id.bid_date_tv);
            tv_ymm = (TextView) v.findViewById(R.id.tv_ymm);
            highBidTV = (TextView) v.findViewById(R.id.high_bid_tv);
            dot_green = (TextView) v.findViewById(R.id.dot_green);
            dot_yellow = (TextView) v.findViewById(R.id.dot_yellow);
            dot_black = (TextView) v.findViewById(R.id.dot_black);
            tv_timeleft = (TextView) v.findViewById(R.id.tv_timeleft);
            reserve_price = (TextView) v.findViewById(R.id.reserve_price);

            this.context = context;
            this.activeCars = activeCars;

            dot_green.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), DotStrings.seller_active_green_dot , Toast.LENGTH_LONG).show();
                    // Returning true marks the long-press as handled.
                    return true;
                }
            });

            dot_yellow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), DotStrings.seller_active_yellow_dot, Toast.LENGTH_LONG).show();
                    return true;
                }
            });

            dot_black.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), DotStrings.seller_active_black_dot, Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's current adapter position, which must be a valid index
            // in activeCars or get throws.
            SellingActiveCar currentCar = this.activeCars.get(getPosition());
            Intent intent = new Intent(context, SellingActiveVehicleDetailActivity.class);
            // The car object itself is passed under the key "car" for the detail screen to read.
            intent.putExtra("car", currentCar);
            context.startActivity(intent);
        }
    }
}
