package com.pellafen.nicecar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.pellafen.nicecar.fragments.frag_Car_Edit;

/**
 * Hosts frag_Car_Edit, the form that edits the post Main.INX_CAR_DT/NO; its send action runs send_evn().
 */
public class Car_Edit_Activity extends HostActivity {
    public static frag_Car_Edit of = null;
    public static Activity tmpavity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tmpavity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment makeFragment() {
        of = new frag_Car_Edit();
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
