package com.ralnenex.plantswapp.BottomBar;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The bottom navigation bar, shown in the RecyclerView that the screen hands in. Items are added
 * one by one; apply shows them in one row, the item with the given id selected.
 */
public class InstagramBottomBar {

    private final RecyclerView mBar;
    private final Context mContext;
    private final BottomAdapter.BottomItemClickInterface mListener;
    private final ArrayList<BottomItem> mItems = new ArrayList<>();

    public InstagramBottomBar(View bar, Context context, BottomAdapter.BottomItemClickInterface listener) {
        mBar = (RecyclerView) bar;
        mContext = context;
        mListener = listener;
    }

    public void addBottomItem(BottomItem item) {
        mItems.add(item);
    }

    public void apply(int selectedId) {
        // As many columns as items, so the row is shared out evenly
        mBar.setLayoutManager(new GridLayoutManager(mContext, mItems.size()));
        mBar.setAdapter(new BottomAdapter(mItems, selectedId, mListener));
    }
}
