/*
 * Binds a list of BottomItem to rows of the item_bottom layout. A row whose item id equals the id
 * given at construction shows the item's selected icon, and every other row shows its plain icon.
 * A row shows its dot only when its item has one. A tap looks up the item now bound to that row
 * and passes its id to the listener. The selected id is final, so a new selection needs a new
 * adapter, as InstagramBottomBar.apply builds one.
 */
package com.ralnenex.plantswapp.BottomBar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnenex.plantswapp.R;

import java.util.ArrayList;

/**
 * Adapter of the bottom navigation bar. The selected item shows its second icon, and a tap reports
 * the id of the item that was tapped.
 */
public class BottomAdapter extends RecyclerView.Adapter<BottomAdapter.BottomViewHolder> {

    public interface BottomItemClickInterface {
        void itemSelect(int id);
    }

    private final ArrayList<BottomItem> mItems;
    /**
     * This is compared with each item's id, not its position, so an id that matches no item leaves
     * every row plain.
     */
    private final int mSelectedId;
    private final BottomItemClickInterface mOnClickListener;

    public BottomAdapter(ArrayList<BottomItem> items, int selectedId, BottomItemClickInterface listener) {
        mItems = items;
        mSelectedId = selectedId;
        mOnClickListener = listener;
    }

    @Override
    public BottomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bottom, viewGroup, false);
        return new BottomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BottomViewHolder holder, int position) {
        BottomItem item = mItems.get(position);
        // With item ids 0 to 4 and a selected id of 3, only the fourth row gets its selected icon.
        holder.icon.setImageResource(item.getId() == mSelectedId ? item.getSelectedIcon() : item.getIcon());
        // Holders are reused across rows, so both branches must set the visibility or a dot would
        // carry over.
        holder.dot.setVisibility(item.hasDot() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class BottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        View dot;

        public BottomViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.bottom_icon);
            dot = itemView.findViewById(R.id.bottom_dot);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so the id is that of the item currently bound to
            // this holder.
            mOnClickListener.itemSelect(mItems.get(getAdapterPosition()).getId());
        }
    }
}
