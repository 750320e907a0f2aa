/*
 * Hosts the settings fragment in BaseActivity's activity_main layout with swipe refresh disabled.
 * Other code can take over Back and Home through a static listener.
 */
package com.pellafen.nicecar;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.pellafen.Main;
import com.pellafen.nicecar.fragments.frag_Setting;
import com.pellafen.tools.OnDataRefreshListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

public class SettingActivity extends BaseActivity {
    frag_Setting of;
    /**
     * Static, so a listener set through setOnBack outlives any single instance and stays until
     * replaced. When it is null, Back and Home call Main.exit.
     */
    private static OnDataRefreshListener m_OnBack = null;

    public static void setOnBack(OnDataRefreshListener listener) {
        m_OnBack = listener;
    }


    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Bundle arguments = new Bundle();
        arguments.putString("Title", "SettingActivity");
        Main.ApplicationContext = getApplicationContext();
        Main.tmpavity = SettingActivity.this;
        of=new frag_Setting();
        of.setArguments(arguments);
        // Puts frag_Setting, carrying the Title argument, into the sessions_fragment container
        // after super.onPostCreate has run BaseActivity's setup.
        getSupportFragmentManager().beginTransaction().replace( R.id.sessions_fragment,  of).commit();
        mSwipeRefreshLayout.setEnabled(false);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // Tells BaseActivity which navigation-drawer item belongs to this screen.
        return NAVDRAWER_ITEM_SettingActivity;
    }

    //擋住鍵盤動作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (m_OnBack != null) {
                // Both keys are consumed in either case, so the default back handling is never
                // reached.
                m_OnBack.OnRefresh();
            } else {
                Main.exit();
            }
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Clears the refreshing state one second after a refresh request; no data is reloaded.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                onRefreshingStateChanged(false);
            }
        }, 1000);
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    @Override
    public boolean canSwipeRefreshChildScrollDown() {
        return false;
    }

}
