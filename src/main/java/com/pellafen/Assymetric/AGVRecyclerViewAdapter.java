/*
 * Abstract RecyclerView adapter that adds a getItem lookup returning each position's
 * AsymmetricItem.
 */
package com.pellafen.Assymetric;

import android.support.v7.widget.RecyclerView;

/**
 * 类型安全的 RecyclerViewAdapter
 *
 */
public abstract class AGVRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract AsymmetricItem getItem(int position);

}
