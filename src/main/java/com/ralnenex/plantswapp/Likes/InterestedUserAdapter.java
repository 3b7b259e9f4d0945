package com.ralnenex.plantswapp.Likes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnenex.plantswapp.R;

import java.util.ArrayList;

/**
 * Adapter for the users who liked a plant: each row shows the liker's name, and a click reports
 * the row index in the list that was passed in.
 */
public class InterestedUserAdapter extends RecyclerView.Adapter<InterestedUserAdapter.InterestedUserViewHolder> {

    private ArrayList<InterestedUser> mLikes;
    private final ListItemClickListener mOnClickListener;

    public interface ListItemClickListener {
        void onListItemClicked(int clickedItemIndex);
    }

    /**
     * The list is kept by reference, so the rows follow it after a notify call; NumberOfItems is
     * not used.
     */
    public InterestedUserAdapter(int NumberOfItems, ArrayList Likes, ListItemClickListener listener) {
        mLikes = Likes;
        mOnClickListener = listener;
    }

    @Override
    public InterestedUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_interested_user, viewGroup, false);
        return new InterestedUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InterestedUserViewHolder holder, int position) {
        holder.likerName.setText(mLikes.get(position).getLikerName());
    }

    @Override
    public int getItemCount() {
        return mLikes.size();
    }

    class InterestedUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView likerName;

        public InterestedUserViewHolder(View itemView) {
            super(itemView);
            likerName = itemView.findViewById(R.id.liker_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mOnClickListener.onListItemClicked(getAdapterPosition());
        }
    }
}
