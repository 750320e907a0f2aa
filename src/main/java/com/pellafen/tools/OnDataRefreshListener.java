/*
 * Abstract callback with one no-argument method for callers to implement.
 */
package com.pellafen.tools;

public abstract class OnDataRefreshListener {
    public abstract void OnRefresh();

}
