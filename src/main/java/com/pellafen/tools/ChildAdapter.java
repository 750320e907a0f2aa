package com.pellafen.tools;

import android.view.ViewGroup;

import com.pellafen.Assymetric.AGVRecyclerViewAdapter;
import com.pellafen.model.ItemImage;

import java.util.List;

/**
 * The tiles of a post's image grid: at most mDisplay shown, the last with "+N" when mTotal is
 * larger; a tap opens all the post's images.
 */
public class ChildAdapter extends AGVRecyclerViewAdapter<ViewHolder> {
    /**
     * The lists are kept as passed, not copied, so later changes by the caller show on the next
     * bind.
     */
    private final List<ItemImage> items;
    private final int mDisplay;
    private final int mTotal;
    private final List<String> allUrls;

    public ChildAdapter(List<ItemImage> items, int mDisplay, int mTotal, List<String> allUrls) {
        this.items = items;
        this.mDisplay = mDisplay;
        this.mTotal = mTotal;
        this.allUrls = allUrls;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, viewType, items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items, position, mDisplay, mTotal, allUrls);
    }

    @Override
    public int getItemCount() {
        // The count follows the list, not mDisplay, so the caller's list decides how many tiles
        // appear.
        return items.size();
    }

    @Override
    public ItemImage getItem(int position) {
        return items.get(position);
    }
}
