/*
 * Lists a user's archived cars using the same row layout as the active list, and opens
 * SellingActiveVehicleDetailActivity for the tapped row. The adapter owns archiveCars and gives it
 * to each holder at creation and again at every bind, so a tap indexes the list the row was last
 * drawn from. onBindViewHolder fills the text fields and checks the pre and post boxes depending
 * on whether the car has pre and post image URLs.
 */
package com.telmevik.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevik.android.R;
import com.telmevik.android.SellingActiveVehicleDetailActivity;
import com.telmevik.android.models.SellingActiveCar;

import java.util.ArrayList;
import java.util.List;

public class UserListArchiveAdapter extends RecyclerView.Adapter<UserListArchiveAdapter.ActiveViewHolder>{

    /**
     * Backing list, shared by reference with the holders and with callers of getCars; the adapter
     * never copies it.
     */
    private List<SellingActiveCar> archiveCars;

    public UserListArchiveAdapter(List<SellingActiveCar> archiveCars) {
        // A null argument becomes an empty list, so getItemCount returns 0 instead of throwing.
        this.archiveCars = archiveCars != null ? archiveCars : new ArrayList<SellingActiveCar>();
    }

    @Override
    public ActiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Uses each_active_user_car_layout, the same row as UserListActiveAdapter, so both holders
        // look up the same view ids.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.each_active_user_car_layout, viewGroup, false);

        return new ActiveViewHolder(view, viewGroup.getContext(), archiveCars);
    }

    @Override
    public void onBindViewHolder(ActiveViewHolder activeViewHolder, int position) {

        // The RecyclerView passes a position below getItemCount, so it indexes the current list.
        SellingActiveCar currentCar = archiveCars.get(position);
        // setCars may have replaced the list since the holder was made; its taps use this one.
        activeViewHolder.archiveCars = archiveCars;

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
        return this.archiveCars;
    }

    /**
     * Only swaps the reference, so visible rows keep the old data until a notify method is called.
     * The new list must not be null, because getItemCount calls size on it.
     */
    public void setCars(List<SellingActiveCar> listOfCars) {
        this.archiveCars = listOfCars;
    }

    @Override
    public int getItemCount() {
        return archiveCars.size();
    }

    /**
     *
     * ViewHolder for archived cars
     */
    public static class ActiveViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        protected ImageView imageView;
        protected TextView tv_vehicle_state;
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
         * Context of the RecyclerView; it supplies the checkbox colors and starts the detail
         * activity.
         */
        protected Context context;
        /**
         * List that onClick indexes; onBindViewHolder replaces it on every bind.
         */
        protected List<SellingActiveCar> archiveCars;

        public ActiveViewHolder(View itemView, Context context, List<SellingActiveCar> archiveCars) {

            super(itemView);
            itemView.setOnClickListener(this);

            imageView = (ImageView) itemView.findViewById(R.id.car_imageview);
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
            this.archiveCars = archiveCars;
        }

        @Override
        public void onClick(View v) {

            // getPosition gives the row's current place in the list, which selects the car to
            // open.
            SellingActiveCar currentCar = archiveCars.get(getPosition());

            Intent intent = new Intent(this.context, SellingActiveVehicleDetailActivity.class);
            // The car is sent to the detail screen under the "car" extra key.
            intent.putExtra("car", currentCar);

            this.context.startActivity(intent);
        }
    }
}
