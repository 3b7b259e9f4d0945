/*
 * Shows a list of Plants as item_plant rows. Each holder finds its image and three text views
 * once. onBindViewHolder fills the text and gives Glide either the bundled logo or the plant's
 * image URL. onViewRecycled clears Glide before a holder is reused. Row taps reach the
 * ListItemClickListener only as the adapter position.
 */
package com.ralnenex.plantswapp.Plants;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralnenex.plantswapp.R;

import java.util.ArrayList;

public class PlantAdapter extends RecyclerView.Adapter<PlantAdapter.PlantViewHolder> {

    private static final String TAG = PlantAdapter.class.getSimpleName();

    private ArrayList<Plants> mPlants;
    private Context context;

    private int mNumberItems;
    // Define a field for the listener
    private final ListItemClickListener mOnClickListener;


    public interface ListItemClickListener {
        void onListItemClicked(int clickedItemIndex);
    }


    public PlantAdapter(int NumberOfItems, ArrayList Plants, ListItemClickListener listener) {
        // Stable ids let RecyclerView match rows across changes by getItemId. Here that id is the
        // position, so row 3 keeps id 3 whatever plant it shows.
        setHasStableIds(true);
        mNumberItems = NumberOfItems;
        // Kept by reference, not copied, and as a raw type it must contain only Plants.
        mPlants = Plants;
        mOnClickListener = listener;
    }

    @Override
    public PlantViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_plant, viewGroup, false);
        return new PlantViewHolder(view);
    }

    /**
     Binding data to the views to be displayed within the RecyclerView.
     **/
    @Override
    public void onBindViewHolder(PlantViewHolder holder, int position) {
        Log.d(TAG, "#" + position);
        // Null text fields show as "null" because String.valueOf renders a null object that way.
        holder.myPlantsSpecies.setText(String.valueOf(mPlants.get(position).getPlantSpecies()));
        holder.myLocation.setText(String.valueOf(mPlants.get(position).getLocation()));
        holder.myExtraInfo.setText(String.valueOf(mPlants.get(position).getExtraInfo()));

        // "default" means the plant has no uploaded image, so the app logo is shown
        String plants = mPlants.get(position).getPlantImageUrl();
        // Both branches size the image to 300 by 300 pixels and center-crop it, so the logo and
        // real images fill the view the same way.
        if (plants.equals("default"))
            Glide.with(holder.itemView.getContext()).load(R.drawable.small_logo)
                    .apply(new RequestOptions().override(300, 300))
                    .centerCrop().into(holder.myPlantsImage);
        else{
            // error shows the logo when loading the URL fails, and fallback shows it when the URL
            // is null.
            Glide.with(holder.itemView.getContext()).
                    load(mPlants.get(position).getPlantImageUrl()).error(R.drawable.small_logo)
                    .fallback(R.drawable.small_logo)
                    .apply(new RequestOptions().override(300, 300))
                    .centerCrop()
                    .into(holder.myPlantsImage);
        }

    }


    @Override
    public void onViewRecycled(PlantAdapter.PlantViewHolder holder) {
        super.onViewRecycled(holder);
        Context context = holder.itemView.getContext();
        // Clearing cancels any pending load for this ImageView, so a slow download for the old row
        // cannot land in the holder after it is reused.
        Glide.with(context).clear(holder.myPlantsImage);
    }

    @Override
    public int getItemCount() {
        return mPlants.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so onCreateViewHolder runs for
        // each position instead of reusing holders across positions.
        return position;
    }

    // Inner class for creating ViewHolders
    class PlantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView myPlantsImage;
        TextView myPlantsSpecies;
        TextView myLocation;
        TextView myExtraInfo;

        public PlantViewHolder(View itemView) {
            super(itemView);

            myPlantsImage = itemView.findViewById(R.id.plant_image);
            myPlantsSpecies = itemView.findViewById(R.id.plant_species);
            myLocation = itemView.findViewById(R.id.location);
            myExtraInfo = itemView.findViewById(R.id.extra_info);

            // Attach a click listener to the entire row view
            itemView.setOnClickListener(this);
        }

        /**
         * Called whenever a user clicks on an item in the list.
         * @param v The View that was clicked
         */
        @Override
        public void onClick(View v) {
            // NO_POSITION (-1) can come back while the row is being removed, and it is passed to
            // the listener as is.
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClicked(clickedPosition);
        }
    }

}
