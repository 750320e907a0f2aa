/*
 * Contract the asymmetric grid uses to count items, pick view types, create and bind holders, read
 * each item's spans and signal data changes.
 */
package com.pellafen.Assymetric;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

interface AGVBaseAdapter<T extends RecyclerView.ViewHolder> {

	int getActualItemCount();

	int getItemViewType(int position);

	AsymmetricViewHolder<T> onCreateAsymmetricViewHolder(
			int position, ViewGroup parent, int viewType);
	
	void onBindAsymmetricViewHolder(
			AsymmetricViewHolder<T> holder, ViewGroup parent, int position);
	
	void notifyDataSetChanged();
	
	AsymmetricItem getItem(int position);

	
}
