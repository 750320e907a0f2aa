package com.pellafen.nicecar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pellafen.utils.widgets.MultiSwipeRefreshLayout;

/**
 * A screen that hosts one fragment under a toolbar with Up, as Car_Dtl_Activity does. Subclasses
 * set their static tmpavity before calling onCreate, since the fragment reaches them through it.
 */
abstract class HostActivity extends AppCompatActivity {

    /** The fragment to host, made after tmpavity is set. */
    protected abstract Fragment makeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Made here, after the subclass's onCreate has set tmpavity, so the fragment can read it.
        Fragment fragment = makeFragment();
        // The saved state, null on a first start, becomes the fragment's arguments.
        fragment.setArguments(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(R.id.sessions_fragment, fragment).commit();
        MultiSwipeRefreshLayout swipe = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh stays off on these screens.
        swipe.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back, returning to whichever screen opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
