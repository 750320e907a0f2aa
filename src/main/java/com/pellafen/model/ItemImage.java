/*
 * Holds one grid tile's id, image path, thumbnail and spans, and passes it through a Parcel field
 * by field. AsymmetricRecyclerViewAdapter reads the spans to pack tiles.
 */
package com.pellafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellafen.Assymetric.AsymmetricItem;

/**
 * One tile of a post's image grid: its URL and how many columns and rows it spans.
 */
public class ItemImage implements AsymmetricItem {
    private final int id;
    private final String imagePath;
    private final String thumbnail;
    /**
     * Tiles are 1 × 1 until a setter widens them. pack() treats spans as counts of columns and
     * rows.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    private int position;

    public ItemImage(int id, String imagePath, String thumbnail) {
        this.id = id;
        this.imagePath = imagePath;
        this.thumbnail = thumbnail;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads back in exactly this order, so a new field must go at the same
        // place in both.
        dest.writeInt(id);
        dest.writeString(imagePath);
        dest.writeString(thumbnail);
        dest.writeInt(columnSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(position);
    }

    public static final Parcelable.Creator<ItemImage> CREATOR = new Parcelable.Creator<ItemImage>() {
        @Override
        public ItemImage createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so id, path and thumbnail are read in the
            // order written.
            ItemImage item = new ItemImage(in.readInt(), in.readString(), in.readString());
            item.columnSpan = in.readInt();
            item.rowSpan = in.readInt();
            item.position = in.readInt();
            return item;
        }

        @Override
        public ItemImage[] newArray(int size) {
            return new ItemImage[size];
        }
    };
}
