/*
 * Hosts a frag_Friends list inside the BaseActivity layout. Pull-from-top refresh posts the
 * fragment's MBL_PF_FRIENDS_QRY runnable, and the fragment's refresh callback hides the spinner
 * again. It also registers itself as Main.tmpavity and intercepts the back and home keys.
 */
package com.pellafen.nicecar;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.pellafen.Main;
import com.pellafen.nicecar.fragments.frag_Friends;
import com.pellafen.tools.OnDataRefreshListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

public class FriendsActivity extends BaseActivity {
    frag_Friends of;
    /**
     * Static, so a listener set through setOnBack stays in effect for later instances until it is
     * replaced.
     */
    private static OnDataRefreshListener m_OnBack = null;

    public static void setOnBack(OnDataRefreshListener l) {
        m_OnBack = l;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Bundle b = new Bundle();
        b.putString("Title","FriendsActivity");
        Main.ApplicationContext= getApplicationContext();
        // Set before the fragment is committed, so runOnUiThread calls made through Main.tmpavity
        // target this activity.
        Main.tmpavity = FriendsActivity.this;
        of = new frag_Friends();
        of.setArguments(b);
        of.setOnRefresh(new OnDataRefreshListener() {
            @Override
            public void OnRefresh() {
                Main.tmpavity.runOnUiThread(new Runnable() {
                    public void run() {
                        onRefreshingStateChanged(false);
                    }
                });
            }
        });
        this.getSupportFragmentManager().beginTransaction().replace(R.id.sessions_fragment,of).commit();
        mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_FriendsActivity;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_HOME)) {
            boolean ret = true;
            // Back or home is always consumed: when a listener is registered it is notified
            // instead of exiting, otherwise Main.exit() runs.
            if(m_OnBack!=null){
                m_OnBack.OnRefresh();
            } else{
                Main.exit();
            }
            return ret;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection d) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(of.MBL_PF_FRIENDS_QRY, 0);
    }
    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Pull-to-refresh from the top only engages when the fragment's scroll view sits at scroll
        // position 0.
        return of.NestScrollView.getScrollY() != 0;
    }

    @Override
    public boolean canSwipeRefreshChildScrollDown() {
        return false;
    }
}
