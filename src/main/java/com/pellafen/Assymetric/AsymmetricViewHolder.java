package com.pellafen.Assymetric;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of tiles, or one tile wrapping the holder that the wrapped adapter made for it.
 */
public class AsymmetricViewHolder<VH extends RecyclerView.ViewHolder> extends RecyclerView.ViewHolder {
    final VH wrappedViewHolder;

    /**
     * Row holders carry no wrapped holder, so wrappedViewHolder is null for them.
     */
    AsymmetricViewHolder(View row) {
        super(row);
        wrappedViewHolder = null;
    }

    /**
     * It shares the wrapped holder's itemView, so both refer to the same tile view.
     */
    AsymmetricViewHolder(VH wrapped) {
        super(wrapped.itemView);
        wrappedViewHolder = wrapped;
    }
}
