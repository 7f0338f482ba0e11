/*
 * Shows the seller's archived vehicles as rows with picture, year-make-model, green and black dot
 * counts, listing date and odometer. Tapping a row opens the same detail screen the active list
 * uses. Data moves as in the active list: the adapter owns the list, each bind copies its
 * reference into the holder, and the holder's click handler indexes it by adapter position.
 * setCars does not notify RecyclerView, so callers must.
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

public class SellingArchiveAdapter extends RecyclerView.Adapter<SellingArchiveAdapter.ArchiveViewHolder> {

    private List<SellingActiveCar> archiveCars;

    public SellingArchiveAdapter(List<SellingActiveCar> cars){

        // A null list becomes an empty one, so the row count is 0 rather than a crash.
        if (cars == null){
            archiveCars = new ArrayList<>();
        }else{
            archiveCars = cars;
        }

    }

    @Override
    public SellingArchiveAdapter.ArchiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.each_archive_selling_car_layout, viewGroup, false);
        return new ArchiveViewHolder(itemView,viewGroup.getContext(), archiveCars);
    }

    @Override
    public void onBindViewHolder(ArchiveViewHolder archiveViewHolder, int position) {

        SellingActiveCar currentCar = archiveCars.get(position);
        // setCars may have replaced the list since the holder was made; its taps use this one.
        archiveViewHolder.archiveCars = archiveCars;
        // For example, 2009, Honda and Civic give "2009 Honda Civic".
        String ymm = currentCar.getYear() + " " +currentCar.getMake() + " " + currentCar.getModel();
        archiveViewHolder.tv_ymm.setText(ymm);
        // Both dot counts go through setDefaultToZero, and the auction date fills the date-listed
        // field.
        archiveViewHolder.dot_green.setText(new Utilities().setDefaultToZero(currentCar.getGreenDot()));
        archiveViewHolder.dot_black.setText(new Utilities().setDefaultToZero(currentCar.getBlackDot()));
        archiveViewHolder.dateListedTV.setText(currentCar.getAuctionDate());
        archiveViewHolder.model_odometer.setText(currentCar.getOdometer());


        // The preview URL must not be null. An empty URL skips image loading and shows no image,
        // not the one a reused holder had.
        if (!currentCar.getImagePreURL().isEmpty()) {
            Picasso.with(archiveViewHolder.context)
                    .load(currentCar.getImagePreURL())
                    .into(archiveViewHolder.imageView);
        } else {
            Picasso.with(archiveViewHolder.context).cancelRequest(archiveViewHolder.imageView);
            archiveViewHolder.imageView.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return archiveCars.size();
    }

    public List<SellingActiveCar> getArchiveCars() {
        return archiveCars;
    }

    /**
     * This swaps the reference only; a notify call is needed to redraw, and a null list breaks
     * getItemCount.
     */
    public void setCars(List<SellingActiveCar> listOfCars){
        archiveCars = listOfCars;
    }


    /**
     * Only green and black dots exist here, each with a long-press explanation.
     */
    public static class ArchiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        protected ImageView imageView;
        protected TextView dateListedTV, tv_ymm,
                dot_green, dot_black, model_odometer;

        protected Context context;
        /**
         * Updated on each bind, so taps follow the list last bound to this row.
         */
        protected List<SellingActiveCar> archiveCars;


        public ArchiveViewHolder(View v, Context context, List<SellingActiveCar> archiveCars) {
            super(v);
            v.setOnClickListener(this);
            imageView = (ImageView) v.findViewById(R.id.car_imageview);
            dateListedTV = (TextView) v.findViewById(R.id.bid_date_tv);
            tv_ymm = (TextView) v.findViewById(R.id.tv_ymm);
            dot_green = (TextView) v.findViewById(R.id.dot_green);
            dot_black = (TextView) v.findViewById(R.id.dot_black);
            model_odometer = (TextView) v.findViewById(R.id.tv_miles);

            this.context = context;
            this.archiveCars = archiveCars;

            dot_green.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), DotStrings.seller_archive_green_dot , Toast.LENGTH_LONG).show();
                    // Returning true marks the long-press as handled.
                    return true;
                }
            });

            dot_black.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), DotStrings.seller_archive_black_dot, Toast.LENGTH_LONG).show();
                    return true;
                }
            });

        }

        @Override
        public void onClick(View v) {
            // The car at the tap-time position goes as "car" to the detail activity that also
            // serves active listings.
            SellingActiveCar currentCar = this.archiveCars.get(getPosition());
            Intent intent = new Intent(context, SellingActiveVehicleDetailActivity.class);
            intent.putExtra("car", currentCar);
            context.startActivity(intent);
        }
    }
}
