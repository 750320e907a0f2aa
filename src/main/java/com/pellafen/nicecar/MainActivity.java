/*
 * Provides the main screen on BaseActivity's activity_main layout. It registers itself in Main's
 * static context fields and offers a swipe refresh that loads nothing.
 */
package com.pellafen.nicecar;

import android.os.Bundle;
import android.os.Handler;

import com.pellafen.Main;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

public class MainActivity extends BaseActivity  {

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Bundle arguments = new Bundle();
        arguments.putString("Title", "MainActivity");
        Main.ApplicationContext = getApplicationContext();
        Main.tmpavity = MainActivity.this;

    }



    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull only keeps the spinner up for two seconds. The reset goes through Main.tmpavity,
        // which onPostCreate set to this activity.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                Main.tmpavity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }, 2000);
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
