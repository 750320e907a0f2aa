/*
 * Gives AsymmetricRecyclerViewAdapter the grid's settings: column count, spacing and the width of
 * one column. A vertical LinearLayoutManager stacks the adapter's packed rows one under another.
 * Set the column count and spacing before making the adapter, because it packs its rows once, in
 * its constructor, from the count it reads then. Reordering is always off.
 */
package com.pellafen.Assymetric;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView of tiles that span columns and rows, packed by AsymmetricRecyclerViewAdapter.
 */
public class AsymmetricRecyclerView extends RecyclerView implements AsymmetricView {
    /**
     * Two columns unless setRequestedColumnCount changes it. getColumnWidth divides by this count,
     * so it must stay above zero.
     */
    private int requestedColumnCount = 2;
    private int requestedHorizontalSpacing;
    private boolean debugging;

    public AsymmetricRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setNestedScrollingEnabled(false);
    }

    public void setRequestedColumnCount(int count) {
        requestedColumnCount = count;
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        requestedHorizontalSpacing = spacing;
    }

    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }

    @Override
    public boolean isDebugging() {
        return debugging;
    }

    @Override
    public int getNumColumns() {
        return requestedColumnCount;
    }

    @Override
    public int getDividerHeight() {
        return requestedHorizontalSpacing;
    }

    @Override
    public int getColumnWidth() {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Takes the gaps between columns out of the padded width, then splits the rest: 730 px, no
        // padding, spacing 10 and 3 columns give (730 - 20) / 3 = 236, rounded down.
        return (width - requestedHorizontalSpacing * (requestedColumnCount - 1)) / requestedColumnCount;
    }

    @Override
    public boolean isAllowReordering() {
        return false;
    }

    @Override
    public void fireOnItemClick(int itemPosition, View view) {
        // Runs the tile view's own click listener.
        view.performClick();
    }

    @Override
    public boolean fireOnItemLongClick(int itemPosition, View view) {
        return view.performLongClick();
    }

    @Override
    public int getRequestedHorizontalSpacing() {
        return requestedHorizontalSpacing;
    }
}
