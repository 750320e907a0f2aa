/*
 * Parcelable grid item reporting how many columns and rows it spans.
 */
package com.pellafen.Assymetric;

import android.os.Parcelable;

public interface AsymmetricItem extends Parcelable {

    public int getColumnSpan();

    public int getRowSpan();

}
