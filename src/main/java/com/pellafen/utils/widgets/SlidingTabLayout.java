/*
 * Builds one tab view per page of a ViewPager's adapter inside a horizontally scrolling
 * LinearLayout, titles each with its page title, and draws a bar under the selected tab.
 * setCustomTabView must come before setViewPager, because the tabs are inflated from that layout
 * and text view id. A tap calls setCurrentItem, and the pager's page listener then calls select,
 * which marks the tab and moves the bar.
 */
package com.pellafen.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one for each page of a ViewPager, titled by the adapter's page titles. A tap
 * selects the page, and the selected tab is underlined in the indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Only colors[0] is used; with no colours at all this throws ArrayIndexOutOfBoundsException.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.paint.setColor(colors[0]);
        mTabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Removes the old tabs first, so a second call rebuilds the strip; a null pager leaves the
     * strip empty.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            ((TextView) tab.findViewById(mTabViewTextViewId)).setText(adapter.getPageTitle(i));
            // Width 0 with weight 1 splits the strip's width equally among the tabs. The cast
            // holds because the tab was inflated with mTabStrip as parent, which gives it
            // LinearLayout params.
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            // A final copy, so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Marks the page already current, since no page-selected event fires for it.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        mTabStrip.selected = position;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.invalidate();
    }

    private static class TabStrip extends LinearLayout {
        final Paint paint = new Paint();
        int selected;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the indicator bar is never drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // getChildAt returns null when selected is out of range, for example with no tabs, and
            // then no bar is drawn.
            View tab = getChildAt(selected);
            if (tab != null) {
                // The bar is 3 dp high: at density 2.0 that is 6 px, drawn up from the bottom edge
                // between the selected tab's left and right.
                int thickness = (int) (3 * getResources().getDisplayMetrics().density);
                canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), paint);
            }
        }
    }
}
