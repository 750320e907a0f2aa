/*
 * Supplies a four-page pager in which each position maps to a fragment class, built through that
 * class's newInstance with the position, and the page title comes from the same class's static
 * getTitle. getCount, getItem and getPageTitle must stay in step whenever a page is added or
 * reordered.
 */
package com.pellafen.nicecar.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pellafen.nicecar.fragments.frag_Inx_ALL;
import com.pellafen.nicecar.fragments.frag_Inx_Buy;
import com.pellafen.nicecar.fragments.frag_Inx_FDLS;
import com.pellafen.nicecar.fragments.frag_Inx_New;

public class IndexAdapter extends FragmentPagerAdapter {

    Context ctxt = null;
    public IndexAdapter(Context ctxt, FragmentManager mgr) {
        super(mgr);
        this.ctxt = ctxt;
    }

    @Override
    public int getCount() {
        return(4);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0, 1 and 2 are tested explicitly; every other value, 3 included, falls through
        // to the last class, and getPageTitle follows the same mapping.
        return position==0 ? frag_Inx_ALL.newInstance(position) : position==1 ? frag_Inx_Buy.newInstance(position): position==2 ? frag_Inx_New.newInstance(position) : frag_Inx_FDLS.newInstance(position);
    }

    @Override
    public String getPageTitle(int position) {
        return position==0 ? frag_Inx_ALL.getTitle() : position==1 ? frag_Inx_Buy.getTitle(): position==2 ? frag_Inx_New.getTitle() : frag_Inx_FDLS.getTitle();
    }
}
