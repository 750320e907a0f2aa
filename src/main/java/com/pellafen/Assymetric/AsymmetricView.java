/*
 * Contract the grid host provides: column count and width, divider and horizontal spacing,
 * reordering and debug flags, and click dispatch.
 */
package com.pellafen.Assymetric;

import android.view.View;

/**
 * 不对称的视图
 */
interface AsymmetricView {

    public boolean isDebugging();

    public int getNumColumns();

    public int getDividerHeight();

    public int getColumnWidth();

    public boolean isAllowReordering();

    public void fireOnItemClick(int itemPosition, View view);

    public boolean fireOnItemLongClick(int itemPosition, View view);

    public int getRequestedHorizontalSpacing();
}
