package com.pellafen.nicecar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.pellafen.nicecar.fragments.frag_Car;

/**
 * Hosts frag_Car, the form that posts a car; its send action runs send_evn().
 */
public class Car_Activity extends HostActivity {
    public static frag_Car of = null;
    public static Activity tmpavity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tmpavity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment makeFragment() {
        of = new frag_Car();
        return of;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the album or the gallery: the photo grid shows what Bimp now holds.
        if (of.adapter != null) {
            of.adapter.update();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.car_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.car_send) {
            of.send_evn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
