/*
 * Shows a list of Plants as item_my_plants rows. Each holder finds its image and three text views
 * once, then onBindViewHolder fills them with species, location and extra info and has Glide load
 * the image URL. A tap reaches the ListItemClickListener only as the row's adapter position, which
 * the caller maps back to its list.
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
import com.ralnenex.plantswapp.R;

import java.util.ArrayList;

public class MyPlantsAdapter extends RecyclerView.Adapter<MyPlantsAdapter.MyPlantViewHolder> {

    private static final String TAG = MyPlantsAdapter.class.getSimpleName();

    /**
     * The caller's list is kept, not copied, so the item count and binding read its current
     * contents.
     */
    private ArrayList<Plants> mPlants;
    private Context context;



    private int mNumberItems;
    // Define a field for the listener
    private final ListItemClickListener mOnClickListener;


    public interface ListItemClickListener {
        void onListItemClicked(int clickedItemIndex);
    }


    /**
     * Plants is a raw ArrayList and must hold only Plants objects, since binding reads each
     * element as one.
     */
    public MyPlantsAdapter(int NumberOfItems, ArrayList Plants, ListItemClickListener listener) {
        mNumberItems = NumberOfItems;
        mPlants = Plants;
        mOnClickListener = listener;
    }

    @Override
    public MyPlantViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_my_plants, viewGroup, false);
        return new MyPlantViewHolder(view);
    }

    /**
     Binding data to the views to be displayed within the RecyclerView.
     **/
    @Override
    public void onBindViewHolder(MyPlantViewHolder holder, int position) {
        Log.d(TAG, "#" + position);
        // String.valueOf shows a null field as the text "null" rather than throwing.
        holder.myPlantsSpecies.setText(String.valueOf(mPlants.get(position).getPlantSpecies()));
        holder.myLocation.setText(String.valueOf(mPlants.get(position).getLocation()));
        holder.myExtraInfo.setText(String.valueOf(mPlants.get(position).getExtraInfo()));

        // When the URL fails to load, small_logo is shown instead.
        Glide.with(holder.myPlantsImage.getContext()).
                load(mPlants.get(position).getPlantImageUrl()).error(R.drawable.small_logo)
                .into(holder.myPlantsImage);

    }

    @Override
    public int getItemCount() {
        return mPlants.size();
    }

    @Override
    public long getItemId(int position) {
        // The id of a row is its position, so row 3 has id 3.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    // Inner class for creating ViewHolders
    class MyPlantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        ImageView myPlantsImage;
        TextView listItemNumberView;
        TextView plantIdView;
        TextView myPlantsSpecies;
        TextView myLocation;
        TextView myExtraInfo;

        public MyPlantViewHolder(View itemView) {
            super(itemView);

            myPlantsImage = itemView.findViewById(R.id.my_plant_image);
            myPlantsSpecies = itemView.findViewById(R.id.my_plant_species);
            myLocation = itemView.findViewById(R.id.my_location);
            myExtraInfo = itemView.findViewById(R.id.my_extra_info);

            // Attach a click listener to the entire row view
            itemView.setOnClickListener(this);
        }

        /**
         * Called whenever a user clicks on an item in the list.
         * @param v The View that was clicked
         */
        @Override
        public void onClick(View v) {
            // While the row is being removed this is RecyclerView.NO_POSITION (-1), and it is
            // passed on unchanged.
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClicked(clickedPosition);
        }
    }

}
