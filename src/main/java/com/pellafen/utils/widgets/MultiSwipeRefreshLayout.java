package com.pellafen.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

/**
 * A SwipyRefreshLayout whose child-scroll checks are asked of callbacks, so that a top pull
 * refreshes only at the top of the content and a bottom pull only at its end.
 */
public class MultiSwipeRefreshLayout extends SwipyRefreshLayout {
    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }

    public interface CanChildScrollDownCallback {
        boolean canSwipeRefreshChildScrollDown();
    }

    private CanChildScrollUpCallback mCanChildScrollUpCallback;
    private CanChildScrollDownCallback mCanChildScrollDownCallback;

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null goes back to the library's own check of the child.
     */
    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        mCanChildScrollUpCallback = callback;
    }

    public void setCanChildScrollDownCallback(CanChildScrollDownCallback callback) {
        mCanChildScrollDownCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        // With a callback set, only it decides: true means the content can still scroll up, so a
        // top pull does not refresh.
        if (mCanChildScrollUpCallback != null) {
            return mCanChildScrollUpCallback.canSwipeRefreshChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean canChildScrollDown() {
        // Likewise at the bottom: true means more content lies below, so a bottom pull does not
        // refresh.
        if (mCanChildScrollDownCallback != null) {
            return mCanChildScrollDownCallback.canSwipeRefreshChildScrollDown();
        }
        return super.canChildScrollDown();
    }
}
